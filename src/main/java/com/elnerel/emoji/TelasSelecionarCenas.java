/*
 * Lets the user pick a scene, a cover image with a color that themes the app, change its color, or
 * go create their own scene. Each onResume rebuilds the scene list from Scene.getScenes, adds the
 * user's custom scene and installs a fresh SceneAdapter. The custom scene is either taken from the
 * session directly or fetched from Firebase Storage and appended later. Selecting a row or saving
 * a color writes the scene into the UserSession and re-themes the screen and the floating button
 * at once. Creating a scene needs storage write permission, requested with code 200 and handled
 * again in onRequestPermissionsResult.
 */
package com.elnerel.emoji;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.util.StringUtil;
import com.bumptech.glide.Glide;
import app.chat.ui.FabScrollListener;
import app.base.BaseThemedActivity;
import app.media.AvatarImageHelper;
import app.model.Scene;
import app.model.UserSession;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.storage.FirebaseStorage;
import com.rarepebble.colorpicker.ColorPickerView;

import java.util.ArrayList;

public class TelasSelecionarCenas extends BaseThemedActivity {

    /**
     * Backing list for SceneAdapter; onResume replaces it each time, and loadCustomScene can
     * append to it asynchronously.
     */
    public ArrayList<Scene> scenes;
    public FloatingActionButton fab;

    /**
     * Static accessor for the floating button of a given screen instance.
     */
    public static FloatingActionButton getFab(TelasSelecionarCenas cenas) {
        return cenas.fab;
    }

    public void adicionarPropriaScene(View view){
        // Request code 200 must match the check in onRequestPermissionsResult, which opens the
        // same screen once the permission is granted.
        if(hasStoragePermission()) startActivity(new Intent(this, TelaCriarPropriaScene.class));
        else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
    }

    public void loadCustomScene(){
        Scene scene = UserSession.getInstance(this).getScene();
        // With no saved scene, a new Scene with the default cover is used, so the code below never
        // reads a null scene.
        scene = scene == null ? new Scene(Scene.getDefaultCover()) : scene;

        // When the session's scene is already the custom one, it goes first in the list and no
        // download happens. This runs synchronously, before onResume sets the adapter, so no
        // notify call is needed.
        if(StringUtil.isNotEmpty(scene.getName()) && scene.getName().equals("custom")){
            scenes.add(0, scene);
            return;
        }

        // Carrega a imagem e adiciona a lista de scenes
        final Scene finalScene = scene;
        // Otherwise the user's uploaded image is looked up by user id at scenes/scene<id>.jpg.
        // Only a successful lookup adds a row, so without an upload the list keeps just the
        // built-in scenes.
        FirebaseStorage.getInstance().getReference()
                .child("scenes/scene"+UserSession.getInstance(this).getId()+".jpg")
                .getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    // The new scene starts with the current scene's color and is named "custom",
                    // which is the name the check above looks for.
                    Scene newScene = new Scene("custom", finalScene.getCor(), uri.toString());
                    // The image is decoded at full size only to compute its palette and is not
                    // displayed here.
                    Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // A cor da scene passa a ser a cor dominante da imagem
                            Palette.from(resource)
                                    .generate(palette -> {
                                        // Example: a mostly blue picture gives a blue dominant
                                        // color. If the palette has no dominant swatch,
                                        // getDominantColor returns the theme color passed as its
                                        // default, and a null palette also falls back to the theme
                                        // color.
                                        if(palette != null)
                                            newScene.setCor(palette.getDominantColor(getThemeColor()));
                                        else newScene.setCor(getThemeColor());

                                        // This callback runs after onResume has installed the
                                        // adapter, so the insertion is reported at the index where
                                        // the scene landed, normally the end.
                                        scenes.add(newScene);
                                        RecyclerView rv = findViewById(R.id.rcScene);
                                        if(rv.getAdapter() != null)
                                            rv.getAdapter().notifyItemInserted(scenes.indexOf(newScene));
                                    });
                        }
                        @Override public void onLoadCleared(@Nullable Drawable placeholder) { }
                    });
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar__cena);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tela_selecionar_cenas, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opAdd:
                adicionarPropriaScene(null);
                break;

            case R.id.opCor:
                showColorPicker();
                break;

            case R.id.opAjuda: {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(getString(R.string.the_people));
                adb.setPositiveButton(getString(R.string.ok), null);
                adb.show();
                break;
            }
        }
        // Handled items still go on to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 200 && hasStoragePermission()){
            startActivity(new Intent(this, TelaCriarPropriaScene.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        RecyclerView recyclerView = findViewById(R.id.rcScene);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // The list is rebuilt on every resume, so coming back from TelaCriarPropriaScene reloads
        // the custom scene.
        scenes = Scene.getScenes();
        loadCustomScene();
        // The adapter is set after loadCustomScene so a custom scene inserted synchronously is
        // already counted, while the asynchronous path notifies the adapter itself.
        recyclerView.setAdapter(new SceneAdapter());

        // Clearing first stops each resume from stacking another FabScrollListener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new FabScrollListener(this));

        Scene scene = UserSession.getInstance(this).getScene();
        applyCoverTheme(scene);
        fab.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
    }

    public class SceneAdapter extends RecyclerView.Adapter<TelasSelecionarCenas.SceneAdapter.SceneViewHolder> {

        /**
         * The selected scene, seeded from the session and replaced on each row click.
         */
        public Scene scene;
        public LayoutInflater inflater;

        SceneAdapter(){
            scene = UserSession.getInstance(TelasSelecionarCenas.this).getScene();
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getItemCount() {
            return scenes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TelasSelecionarCenas.SceneAdapter.SceneViewHolder holder, int position) {
           Scene scene = scenes.get(position);

           // The label shows only on rows equal to the selected scene, so Scene equality decides
           // which row is marked.
           holder.label.setVisibility(this.scene.equals(scenes.get(position)) ? View.VISIBLE : View.GONE);
           AvatarImageHelper.loadItemImage(TelasSelecionarCenas.this, holder.image, scene);
        }

        @NonNull
        @Override
        public TelasSelecionarCenas.SceneAdapter.SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_scene, parent, false);
            return new TelasSelecionarCenas.SceneAdapter.SceneViewHolder(v);
        }

        public class SceneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public ImageView image;
            public TextView label;

            public SceneViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                label = itemView.findViewById(R.id.txtEssa);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row so the label moves from the old selection
                // to the new one.
                scene = scenes.get(getAdapterPosition());
                notifyDataSetChanged();

                UserSession us = UserSession.getInstance(TelasSelecionarCenas.this);
                // The session is rewritten with all its current fields except the scene, which is
                // stored as scene.toString(). updateScene then saves the scene through the
                // application context.
                us.setNewUser(us.getId(), us.getUid(), us.getEmail(),
                        us.getNome(), us.getStatus(), us.getFoto(), us.getFrase(),
                        scene.toString(), us.getEnderecoId());
                us.updateScene(getApplicationContext(), scene);
                applyCoverTheme(scene);
                fab.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
            }
        }
    }

    /**
     * From Android 6.0 on, the result reflects the runtime grant for WRITE_EXTERNAL_STORAGE.
     */
    public final boolean hasStoragePermission(){
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; //permissões são dadas durante a instalação
        } else return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void showColorPicker() {
        // The picker edits this scene: each color change is applied to it and previewed at once,
        // and only the save button writes it back to the session.
        final Scene scene = UserSession.getInstance(this).getScene();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.salvar, (dialog, which) -> {
            UserSession userSession = UserSession.getInstance(this);
            userSession.setNewUser(userSession.getId(), userSession.getUid(), userSession.getEmail(),
                    userSession.getNome(), userSession.getStatus(), userSession.getFoto(), userSession.getFrase(),
                    scene.toString(), userSession.getEnderecoId());
            userSession.updateScene(getApplicationContext(), scene);
        });
        builder.setNegativeButton(R.string.cancelar, null);

        // The alpha slider, hex field and preview swatch are hidden, and the live re-theming below
        // acts as the preview.
        ColorPickerView cpv = new ColorPickerView(this, null);
        cpv.showAlpha(false);
        cpv.showHex(false);
        cpv.showPreview(false);
        cpv.setCurrentColor(scene.getCor());
        cpv.addColorObserver(color -> {
            // Example: dragging to red sets the scene color to red, re-themes the screen and tints
            // the fab red before anything is saved.
            scene.setCor(color.getColor());
            applyCoverTheme(scene);
            fab.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
        });
        builder.setView(cpv);
        builder.show();
    }
}
