// Stand-in for the file picker library's VideoPickActivity: picks videos from the MediaStore and
// returns them as VideoFile entities under "ResultPickVideo".
package com.elnerel.filepicker.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnerel.filepicker.filter.entity.BaseFile;
import com.elnerel.filepicker.filter.entity.VideoFile;

public class VideoPickActivity extends FilePickActivity {
    @Override
    Uri collection() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    String kindColumn() {
        return MediaStore.Video.Media.DURATION;
    }

    @Override
    BaseFile entity(String name, String path, long size, Cursor cursor) {
        return new VideoFile(name, path, size, cursor.getLong(2));
    }

    @Override
    String resultKey() {
        return "ResultPickVideo";
    }
}
