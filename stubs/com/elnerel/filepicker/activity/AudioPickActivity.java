// Stand-in for the file picker library's AudioPickActivity: picks audio files from the MediaStore
// and returns them as AudioFile entities under "ResultPickAudio". Recording is not offered.
package com.elnerel.filepicker.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnerel.filepicker.filter.entity.AudioFile;
import com.elnerel.filepicker.filter.entity.BaseFile;

public class AudioPickActivity extends FilePickActivity {
    @Override
    Uri collection() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    String kindColumn() {
        return MediaStore.Audio.Media.DURATION;
    }

    @Override
    BaseFile entity(String name, String path, long size, Cursor cursor) {
        return new AudioFile(name, path, size, cursor.getLong(2));
    }

    @Override
    String resultKey() {
        return "ResultPickAudio";
    }
}
