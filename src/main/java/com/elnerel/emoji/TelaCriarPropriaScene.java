/*
 * Builds a custom scene from a picked photo and a color. onCreate starts the photo request through
 * alterarFoto, which asks for the storage permission first; onActivityResult hands the chosen Uri
 * to showCropper. The save button's label decides what criarCena does: the crop label starts the
 * asynchronous crop, and the create label uploads the bitmap field as a JPEG to Firebase Storage.
 * It then fetches the download URL, stores a Scene with the current color in the session, and
 * shows the interstitial or finishes. The color field starts from the current scene, changes
 * through the picker or the palette, and applyColor repaints every tinted element from it.
 */
package com.elnerel.emoji;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import app.chat.ui.AdCloseListener;
import app.chat.ui.CropImageListener;
import app.base.BaseThemedActivity;
import app.model.Scene;
import app.model.UserSession;
import common.text.TextBuilder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;
import com.theartofdev.edmodo.cropper.CropImageView;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;

public class TelaCriarPropriaScene extends BaseThemedActivity {

    /**
     * Loaded in onCreate. After a successful save it is shown only if loading has finished;
     * otherwise the screen just closes.
     */
    public InterstitialAd interstitialAd;
    /**
     * Null until setBitmap assigns it. generatePalette reads it, and criarCena compresses it for
     * upload.
     */
    public Bitmap bitmap;

    public Uri imageUri;
    public int color;

    /**
     * Static accessors let code outside this class read or replace the bitmap field.
     */
    public static Bitmap getBitmap(TelaCriarPropriaScene scene)
    {
        return scene.bitmap;
    }

    /**
     * Returns the bitmap it stored, so a caller can assign and use it in one expression.
     */
    public static Bitmap setBitmap(TelaCriarPropriaScene scene, Bitmap bitmap)
    {
        scene.bitmap = bitmap;
        return bitmap;
    }

    /**
     * Does nothing while the bitmap is null. Palette generation runs asynchronously, so color
     * changes later, inside the callback. getDominantColor returns the theme color when the
     * palette has no dominant swatch, and a null palette falls back to the theme color too.
     */
    public static void generatePalette(TelaCriarPropriaScene scene)
    {
        Bitmap bitmap = getBitmap(scene);

        if (bitmap != null)
        {
            Palette.from( bitmap )
                .generate((Palette palette) -> {

                if (palette != null) {

                    scene.color = palette.getDominantColor(scene.getThemeColor());

                } else {

                    scene.color = scene.getThemeColor();
                }

                    /// Aqui a paleta ja foi preparada
                    scene.applyColor();
             });
        }
    }

    /**
     * The picker hides alpha, hex and preview and starts at the current color. Every change
     * assigns color and repaints at once, so there is no confirm step; closing the dialog keeps
     * the last color picked.
     */
    public void alterarCor(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ColorPickerView picker = new ColorPickerView(this, null);
        picker.showAlpha(false);
        picker.showHex(false);
        picker.showPreview(false);
        picker.setCurrentColor(color);
        picker.addColorObserver((ObservableColor oc) -> {
            this.color = oc.getColor();
            applyColor();
        });
        builder.setView(picker);
        builder.show();
    }


    public void alterarFoto(View view)
    {

        // Request code 32 is used both for this permission request and for the image pick result.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        boolean granted = true;
        // The results are combined with AND, so a single permission not granted makes granted
        // false.
        for ( String permission: permissions ) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            granted = granted && (result == PackageManager.PERMISSION_GRANTED);
        }

        // Returns without opening the gallery; onRequestPermissionsResult calls alterarFoto again
        // once the permission is granted.
        if ( !granted ) {
            ActivityCompat.requestPermissions(this, permissions, 32);
            return;

        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 32);
    }

    /**
     * Needs imageUri, which onActivityResult sets. The image loads asynchronously into the crop
     * view, the cover is hidden, and the button is relabelled so its next press crops instead of
     * uploading.
     */
    public void showCropper()
    {
        CropImageView cropped = findViewById(R.id.crop_view);
        cropped.setImageUriAsync( imageUri );

        ImageView imgCover = findViewById(R.id.imgCover);
        Button btnSalvar = findViewById(R.id.btnSalvar);
        btnSalvar.setText(R.string.cortar);

        imgCover.setVisibility(View.INVISIBLE);
        cropped.setVisibility(View.VISIBLE);

        // The completion listener receives the cover view and the crop view along with the
        // activity.
        cropped.setOnCropImageCompleteListener( new CropImageListener( this, imgCover, cropped ));
    }

    public void criarCena(View view)
    {
        Button button = (Button) view;

        // Acts on the localized label text. Any other label, such as "criando cena" while an
        // upload runs, matches neither branch, so extra taps during an upload do nothing.
        if ( button.getText().toString().equals(getString(R.string.cortar)) )
        {
            // Cropper instance and selection control
            CropImageView cropImageView = findViewById(R.id.crop_view);
            cropImageView.getCroppedImageAsync();
        }
        else if ( button.getText().toString().equals(getString(R.string.criar_cena)) )
        {
            findViewById( R.id.progress ).setVisibility( View.VISIBLE );
            button.setText(R.string.criando_cena);

            // The path holds only the user id: id 42 gives "scenes/scene42.jpg". Each user
            // therefore has a single file, and a new scene overwrites the previous upload.
            String id = String.valueOf(UserSession.getInstance(this).getId());
            FirebaseStorage instance = FirebaseStorage.getInstance();
            StorageReference storageReference = instance.getReference();
            StorageReference scenes = storageReference.child(
                    TextBuilder.builder("scenes/scene").append(id).append(".jpg").toString());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail. The bitmap must already be set here, or the
            // compress call has nothing to work on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();

            scenes.putBytes(bytes)
            .continueWithTask(task -> {
                // A failed upload shows an error and finishes the screen. Its failure is passed on,
                // so no earlier image under the same name is fetched and saved as the new scene.
                if (!task.isSuccessful()) {
                    Toasty.error(this, getString(R.string.algo_deu_errado)).show();

                    if ( task.getException() != null )
                    {
                        task.getException().printStackTrace();
                    }
                    finish();
                    throw task.getException();
                }
                // The download URL is requested only after the upload has finished, because it
                // belongs to the stored file.
                return scenes.getDownloadUrl();
            })
            .addOnCompleteListener((Task<Uri> task) -> {
                // On failure the label and progress bar are reset, so the user can press create
                // again.
                if (task.isSuccessful())
                {
                    String url = task.getResult().toString();
                    Scene scene = new Scene("custom", color, url);
                    UserSession sess = UserSession.getInstance(this);
                    // Rewrites the whole session with every field unchanged except the scene,
                    // which becomes the new Scene's string form.
                    sess.setNewUser(sess.getId(), sess.getUid(), sess.getEmail(), sess.getNome(), sess.getStatus(),
                            sess.getFoto(), sess.getFrase(), scene.toString(), sess.getEnderecoId() );

                    // updateScene runs on a background thread, and the screen goes on to close
                    // without waiting for it.
                    new Thread(() -> sess.updateScene(this, scene)).start();
                    findViewById( R.id.progress ).setVisibility( View.GONE );
                    if (interstitialAd.isLoaded())
                    {

                        interstitialAd.setAdListener(new AdCloseListener(this));
                        interstitialAd.show();

                    } else {

                        // When the interstitial has not loaded, the screen closes at once.
                        finish();

                    }
                } else {
                    button.setText(R.string.criar_cena);
                    findViewById( R.id.progress ).setVisibility( View.GONE );
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. getData gives the Uri of the chosen
        // image.
        if ( resultCode == Activity.RESULT_OK && requestCode  == 32 )
        {
            imageUri = data.getData();
            showCropper();
        }
    }

    /**
     * Swatch, save button, system bars, progress bar and action bar are all tinted from color, so
     * calling this once after color changes keeps them consistent. The progress bar and action bar
     * both use the same shade from ChatHelpers.darker with factor 0.8.
     */
    public void applyColor()
    {
        ImageView corSelected = findViewById(R.id.corSelected);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        corSelected.setColorFilter(filter);

        Drawable dr = getResources().getDrawable(R.drawable.scrool_view_bar);
        dr.setColorFilter(filter);

        Button btnSalvar = findViewById(R.id.btnSalvar);
        btnSalvar.setBackground(dr);

        applyWindowColors( color );

        ProgressBar progressBar = findViewById(R.id.progress);
        progressBar.setBackgroundColor(ChatHelpers.darker(color, 0.8f));
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        getSupportActionBar().setBackgroundDrawable( new ColorDrawable( ChatHelpers.darker( color, 0.8f ) ));
    }

    /**
     * Runs only on Lollipop and later. The translucent flags are cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because the bar colors set here take effect only
     * in that state.
     */
    public void applyWindowColors(int color)
    {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_criar_propria_scene);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The permission dialog and the gallery are asynchronous, so the ad and color setup below
        // still run right away.
        this.alterarFoto(null);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interscene));
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("37E50254B84CA31D2AD6BB4FEC7825A1")
                .addTestDevice("A8A134CADD89FE7B66421577D415D927")
                .build();

        interstitialAd.loadAd(request);
        // The starting color comes from the user's current scene until the picker or the palette
        // replaces it.
        Scene scene = UserSession.getInstance(this).getScene();
        this.color = scene.getCor();
        applyColor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.tela_criar_propria_scene, menu );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The menu option runs the photo flow again; the item is still passed on to super.
        if ( id == R.id.opAlterarFoto )
        {
            alterarFoto(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array is empty when the permission request was cancelled
        if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
        {
            // Runs alterarFoto again, which now finds the permission granted and opens the
            // gallery.
            alterarFoto(null);
        }
    }
}
