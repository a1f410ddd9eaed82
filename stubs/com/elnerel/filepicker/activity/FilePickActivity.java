// Stand-in for the file picker library's (com.elnerel.filepicker) common picker screen: lists the
// device's files of one kind from the MediaStore, newest first, lets the user tick any number of
// them and returns them as an ArrayList of entities under the kind's result key. The extra "color"
// tints the confirm button. Expects the storage permission that the calling screen asks for.
package com.elnerel.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnerel.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;

abstract class FilePickActivity extends Activity {
    private final ArrayList<BaseFile> files = new ArrayList<>();

    /** The MediaStore collection listed. */
    abstract Uri collection();

    /** The column read for the kind's own value (duration or MIME type). */
    abstract String kindColumn();

    /** Builds the entity; the kind's own value is column 2 of the cursor. */
    abstract BaseFile entity(String name, String path, long size, Cursor cursor);

    /** The result extra holding the picked entities. */
    abstract String resultKey();

    /** Whether a file of the collection is offered. */
    boolean accepts(String path) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, kindColumn()};
        ArrayList<String> names = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(collection(), projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && accepts(path)) {
                    String name = new File(path).getName();
                    files.add(entity(name, path, cursor.getLong(1), cursor));
                    names.add(name);
                }
            }
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        int color = getIntent().getIntExtra("color", 0);
        if (color != 0) {
            done.setBackgroundColor(color);
        }
        done.setOnClickListener(view -> {
            ArrayList<Parcelable> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int position = 0; position < files.size(); position++) {
                if (checked.get(position)) {
                    picked.add(files.get(position));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(resultKey(), picked));
            finish();
        });

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }
}
