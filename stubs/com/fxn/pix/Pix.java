// Stand-in for the Pix image picker's activity (com.fxn.pix.Pix): lists the pictures in the
// device's MediaStore, newest first, lets the user tick up to Options.count of them and returns
// their file paths as an ArrayList<String> in the result extra IMAGE_RESULTS. Expects the storage
// permission that the calling screen asks for.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class Pix extends Activity {
    public static final String IMAGE_RESULTS = "image_results";
    private static final String OPTIONS = "options";

    private final ArrayList<String> paths = new ArrayList<>();

    public static void start(Activity context, Options options) {
        Intent intent = new Intent(context, Pix.class);
        intent.putExtra(OPTIONS, options);
        context.startActivityForResult(intent, options.requestCode);
    }

    /**
     * Unlike the Pix library, which opens a camera preview above a strip of gallery pictures, this
     * stub only lists pictures already in the MediaStore. It takes no photos, so the front-facing,
     * image quality and path options are ignored; only count, screen orientation and request code
     * have any effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Options options = (Options) getIntent().getSerializableExtra(OPTIONS);
        if (options.screenOrientation != -1) {
            setRequestedOrientation(options.screenOrientation);
        }

        ArrayList<String> names = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                    names.add(new File(path).getName());
                }
            }
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A tick past the allowed count is undone.
            if (list.isItemChecked(position) && list.getCheckedItemCount() > options.count) {
                list.setItemChecked(position, false);
            }
        });

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(view -> {
            ArrayList<String> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int position = 0; position < paths.size(); position++) {
                if (checked.get(position)) {
                    picked.add(paths.get(position));
                }
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, picked));
            finish();
        });

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }
}
