// Stand-in for the file picker library's NormalFilePickActivity: picks files from the MediaStore
// whose suffix is one of the extra "Suffix" (any case, with or without the dot; all files when it
// is absent) and returns them as NormalFile entities under "ResultPickFILE".
package com.elnerel.filepicker.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnerel.filepicker.filter.entity.BaseFile;
import com.elnerel.filepicker.filter.entity.NormalFile;

import java.util.Locale;

public class NormalFilePickActivity extends FilePickActivity {
    @Override
    Uri collection() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    String kindColumn() {
        return MediaStore.Files.FileColumns.MIME_TYPE;
    }

    @Override
    boolean accepts(String path) {
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        if (suffixes == null) {
            return true;
        }
        String lowerPath = path.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            String lowerSuffix = suffix.toLowerCase(Locale.ROOT);
            if (lowerPath.endsWith(lowerSuffix.startsWith(".") ? lowerSuffix : "." + lowerSuffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    BaseFile entity(String name, String path, long size, Cursor cursor) {
        return new NormalFile(name, path, size, cursor.getString(2));
    }

    @Override
    String resultKey() {
        return "ResultPickFILE";
    }
}
