/*
 * A profile settings screen that shows the signed-in user's avatar, greeting, name, e-mail, phrase
 * and scene, all read from the UserSession held in userProfile. Edits go through dialogs. Name and
 * phrase changes go to UserSession.updateNome and updateFrase, and the password goes to Firebase
 * Auth. The avatar can be a bundled image chosen in a grid, or a camera or gallery photo. A photo
 * first passes a permission check; onRequestPermissionsResult retries the action once all
 * permissions are granted, and onActivityResult decodes the result for uploadPhoto, which stores
 * it in Firebase Storage before calling updateFoto. onResume and onPause pair a fresh ad banner
 * and the EventBus registration, and every UserChangedEvent redraws the screen through
 * refreshProfile.
 */
package com.elnerel.emoji;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.base.BaseThemedActivity;
import app.media.AvatarImageHelper;
import app.media.BitmapScaler;
import app.model.Scene;
import app.model.UserSession;
import app.events.UserChangedEvent;
import b.n.a.f_2;
import b.n.a.m;
import app.support.check.common.Preconditions;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.elnerel.emoji.Core.App;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Request codes used across this class: 1 and 12 are the camera and gallery permission requests,
 * 1337 the camera capture, 427 the gallery pick and 59 the scene picker.
 */
public class TelaMeuPerfil extends BaseThemedActivity implements View.OnClickListener {

    /**
     * Fills the avatar chooser grid built in trocarFoto. Each cell shows one bundled avatar, and
     * tapping it asks askConfirmPhoto to make that avatar the profile photo.
     */
    protected class PhotoGridAdapter
            extends BaseAdapter {

        public final LayoutInflater mInflater;
        public final List<Integer> mThumbIds;

        public PhotoGridAdapter(Context c) {
            this.mInflater= LayoutInflater.from(c);
            // The list size sets how many cells the grid has.
            mThumbIds= AvatarImageHelper.getAvatarResources();
        }

        @Override
        public int getCount() {
            return this.mThumbIds.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the image resource value stored in the list, but getView loads and
            // saves avatars by position instead.
            return this.mThumbIds.get(position).intValue();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView picture;
            String webpath;
            // A recycled row view is reused as it is, so inflation only happens for new cells.
            if (convertView == null) {
                convertView= this.mInflater.inflate(R.layout.item_foto_escolher, parent, false);
                convertView.setTag(R.id.imageView, convertView.findViewById(R.id.imageView));
            }
            picture= convertView.findViewById(R.id.imageView);
            // The avatar key is the cell index as text, so the third cell (position 2) loads and
            // later saves "2".
            webpath= String.valueOf(position);
           AvatarImageHelper.loadAvatar(TelaMeuPerfil.this,picture,webpath);

            // The listener is set again on every bind, so a recycled view always reports its
            // current position.
            picture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TelaMeuPerfil.this.askConfirmPhoto(position);
                }
            });

            return convertView;
        }
    }
    /**
     * Absolute path of the temp file the camera writes to. abrirCamera sets it and
     * onActivityResult reads it for request 1337.
     */
    public String photoPath;
    /**
     * Set in onCreate from UserSession.getInstance, and read by every display and update method
     * below.
     */
    public UserSession userProfile;
    /**
     * Holds either the FileProvider uri passed to the camera or the uri returned by the gallery
     * pick.
     */
    public Uri photoUri;
    public ImageView profileImage;

    /**
     * A new banner is built in each onResume and destroyed in the matching onPause.
     */
    public AdView adView;

    public TelaMeuPerfil() {
    }

    /**
     * This reads every displayed value from userProfile. It runs on each resume and on every
     * UserChangedEvent.
     */
    public void refreshProfile() {
        // The main avatar is drawn together with the user's status, so both change whenever the
        // profile changes.
        AvatarImageHelper.loadAvatarWithStatus(this,
                (ImageView)findViewById(R.id.img),
                userProfile.getFotoRight(),
                userProfile.getStatus()
               );

        String nome= userProfile.getNome();

        // Only the first word greets the user, e.g. "Ana Souza" gives "Ana" after the hello
        // string.
        String[] nameSplitted= nome.split(" ");
        ((TextView)findViewById(R.id.txtNome)).setText(getResources().getString(R.string.hello)+nameSplitted[0]);

        String emailAtual= userProfile.getEmail();

        ((TextInputLayout)findViewById(R.id.tilEmail)).getEditText().setText(emailAtual);
        TextInputLayout tilFrase= findViewById(R.id.tilFrase);
        // A phrase wrapped in note symbols is the "now listening" status; show the previously saved phrase instead
        if ((userProfile.getFrase().startsWith("♪♫")) && (userProfile.getFrase().endsWith("♫♪"))) {
            // The listening branch shows FRASEOLD, read from STATUSPREFERENCE, with an empty
            // default. The helper text carries the current phrase from UserSession.
            SharedPreferences userPreferences= getSharedPreferences("STATUSPREFERENCE", MODE_PRIVATE);
            String frase;
            frase= userPreferences.getString("FRASEOLD", "");
            tilFrase.getEditText().setText(frase);
            tilFrase.setHelperText(getString(R.string.voce_esta_ouvindo_no_momento)
                            +" "+
                            UserSession.getInstance(this)
                                    .getFrase()
            );
        }
        else{
            tilFrase.getEditText().setText(userProfile.getFrase());
            tilFrase.setHelperText("");
        }
        ((TextInputLayout)findViewById(R.id.tilNome)).getEditText().setText(userProfile.getNome());
        // TYPE_NULL keeps the keyboard from editing the phrase field in place, so changes go
        // through showPhraseDialog.
        tilFrase.getEditText().setInputType(InputType.TYPE_NULL);
        ImageView imageView64= findViewById(R.id.imageView64);
        // The scene's image fills imageView64, and the same scene drives applyCoverWithNavBar and
        // the reflection effect loaded just below.
        Scene scene=userProfile.getScene();

        imageView64.setImageResource(scene.getResourceImage());
        applyCoverWithNavBar(scene);

        AvatarImageHelper.loadItemWithReflection(this,
                imageView64,
                scene,
                false
               );

    }


    public void abrirCamera(View view) {
        // If either permission is missing, the request uses code 1, and onRequestPermissionsResult
        // calls this method again with a null view. That is fine, because the view argument is not
        // read.
        if (!hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                    1);
        }
        else {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = null;
            try {
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // The file is created in the app's own external Pictures directory. The timestamp
                // is only its name prefix, and createTempFile adds a unique suffix.
                imageFile = File.createTempFile(timeStamp, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                photoPath = timeStamp + ".jpg";
                // Only the absolute path is kept, and onActivityResult decodes the capture from
                // it.
                photoPath = imageFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // The camera app receives a content uri through this FileProvider authority, which
            // must match the provider declared for the app.
            photoUri = FileProvider.getUriForFile(this, "com.elnerel.emoji.provider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // With EXTRA_OUTPUT set, the full-size capture is written to imageFile instead of
            // being returned in the result Intent.
            startActivityForResult(intent, 1337);
        }
    }

    public void alterarScene(View view) {
        // The chosen scene is applied in onActivityResult under code 59.
        startActivityForResult(new Intent(this,TelasSelecionarCenas.class),59);
    }

    public void alterarSenha(View view) {
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The password form opens in a dialog using the app theme, and it stays open until the
        // update succeeds or cancel is pressed.
        final Dialog dialog= new Dialog(this, R.style.AppTheme);
        View dialogContent= ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alterar_senha, null);
        final TextInputLayout tilNovaSenha=dialogContent.findViewById(R.id.tilNovaSenha);
        final TextInputLayout tilRepitaNovaSenha=dialogContent.findViewById(R.id.tilRepitaNovaSenha);
        TextView updateTextView=dialogContent.findViewById(R.id.confirmar);
        TextView cancelTextView=dialogContent.findViewById(R.id.cancelar);

        updateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newPass= tilNovaSenha.getEditText().getText().toString();
                String confirmNewPass= tilRepitaNovaSenha.getEditText().getText().toString();
                // Empty fields stop the flow here with a toast, and no request is sent.
                if ((newPass.isEmpty()) || (confirmNewPass.isEmpty())) {
                    Toast.makeText(TelaMeuPerfil.this, R.string.campos_em_branco, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The update is sent only when both entries match exactly. The dialog is dismissed
                // in the completion callback and only on success.
                if (confirmNewPass.equals(newPass)) {
                    currentUser.updatePassword(newPass).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void>task) {
                            if (task.isSuccessful()) {
                                dialog.dismiss();
                                Toast.makeText(TelaMeuPerfil.this, getResources().getString(R.string.senha_alterada_sucesso), Toast.LENGTH_SHORT).show();
                            }else {
                                // The field error is set only when the exception text contains
                                // this exact length message. Every other failure only shows the
                                // generic error toast.
                                if (task.getException().toString().contains(" The given password is invalid. [ Password should be at least 6 characters ]"))
                                    tilNovaSenha.setError("Password should be at least 6 characters ");
                                Toasty.error(TelaMeuPerfil.this, R.string.algo_deu_errado).show();
                                task.getException().printStackTrace();
                            }
                        }
                    });
                    return;
                }
                // Reached only when the two non-empty entries differ.
                Toasty.error(TelaMeuPerfil.this, getResources().getString(R.string.senha_correta)).show();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogContent);
        dialog.show();

    }

    public void getImageFromGallery(View view) {
        String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 12);
        } else {
            // A PICK intent over external image media. The result comes back under code 427, and a
            // denied permission request goes back to this method through code 12.
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 427);
        }
    }

    /**
     * Runs on the main thread, so refreshProfile can touch views. Events arrive only between
     * onResume and onPause, while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myProfileChange(UserChangedEvent event) {
        refreshProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scene picker result is applied whatever the result code is, and the method returns
        // before the photo branches.
        if (requestCode == 59){
            applyCoverWithNavBar(UserSession.getInstance(this).getScene());
            return;

        }
        // The camera wrote to photoPath, so the file is decoded from there and 600 is passed to
        // BitmapScaler.decodeFile.
        if ((resultCode == RESULT_OK) && (requestCode == 1337)) {
            uploadPhoto(BitmapScaler.decodeFile(photoPath, 600));
        }

        // The picked content uri is resolved to a file path through the media DATA column before
        // decoding.
        if ((resultCode == RESULT_OK) && (requestCode == 427) && (data.getData() != null)) {
            photoUri= data.getData();

            String[] filePathColumn={MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
            if (cursor == null) return;
            // The first row is the picked image, and the cursor is closed right after reading its
            // path.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // If the bitmap cannot be decoded, uploadPhoto returns at once.
            uploadPhoto(BitmapScaler.decodeFile(picturePath, 600));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Handles clicks dispatched to this activity as listener. edtFrase opens the phrase sheet,
        // and edtNome builds a name editor sheet inline.
        switch (view.getId()) {
            case R.id.edtFrase:showPhraseDialog();break;
            case R.id.edtNome:
                View dialogContent= LayoutInflater.from(this).inflate(R.layout.alterar_nome, null);
                final BottomSheetDialog dialog= new BottomSheetDialog(this, 0);
                dialog.setContentView(dialogContent);
                // ADJUST_RESIZE lets the sheet move up above the soft keyboard.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                dialog.setCancelable(true);
                EditText input= dialogContent.findViewById(R.id.edtNomeR);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.SHOW_IMPLICIT |
                                        InputMethodManager.HIDE_IMPLICIT_ONLY
                        );
                    }
                });
                int corTexto= UserSession.getInstance(this)
                        .getScene()
                        .getCor();
                FloatingActionButton fab=dialogContent.findViewById(R.id.fab);
                fab.setBackgroundTintList(ColorStateList.valueOf(corTexto));
                // A dialog keeps a single dismiss listener, so this one replaces the listener set
                // above and only toggleSoftInput(SHOW_IMPLICIT, 0) runs on dismiss.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
                fab.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Empty input is ignored silently. Otherwise the trimmed text must contain
                        // a space, so "Ana" is rejected with nome_completo and "Ana Souza" is
                        // accepted.
                        if (input.getText().toString().isEmpty())return;
                        if (!input.getText().toString().trim().contains(" ")) {
                            input.setError(getString(R.string.nome_completo));
                            return;
                        }
                        // The untrimmed text is saved, and the sheet closes at once, without
                        // waiting for any result.
                        userProfile.updateNome(TelaMeuPerfil.this,input.getText().toString());
                        dialog.dismiss();
                    }
                });
                input.setText(userProfile.getNome());
                dialog.show();
                // Focus is requested after show, and the keyboard is then forced open so the user
                // can type straight away.
                input.requestFocus();
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY
                );
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // From API 21 the status bar is made transparent and drawn by the window. API 19 and 20
        // fall back to a translucent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.RED);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView( R.layout.activity_configuracoes_perfil);
        ImageView btnSalvarNomeImageView= findViewById(R.id.btnSalvarNome);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content out behind the status bar, which the
        // transparent bar above leaves visible.
        int uiOptions=

                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        // userProfile must be set before onResume, because refreshProfile reads it there.
        userProfile= UserSession.getInstance(this);
        SharedPreferences userPreferences= getSharedPreferences("USER", MODE_PRIVATE);

        // An extra is removed once handled, so a later check of this Intent does not find it
        // again. If both extras are present, only alterarImagem is handled, because of the early
        // return.
        if (getIntent().hasExtra("alterarImagem")) {
            getIntent().removeExtra("alterarImagem");
            trocarFoto(null);
            return;
        }
        if (getIntent().hasExtra("frase")) {
            getIntent().removeExtra("frase");
            showPhraseDialog();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so the activity is never
        // registered twice.
        EventBus.getDefault().unregister(this);
        LinearLayout adViewLayout= findViewById(R.id.adViewLayout);
        // The listener is cleared and the banner detached and destroyed, so the next onResume can
        // add a fresh one.
        adView.setAdListener(null);
        adViewLayout.removeAllViews();
        adView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retry only when every requested permission was granted
        if (grantResults.length == 0) {
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Code 1 came from abrirCamera. Any other code, in practice 12, is routed to the gallery.
        if (requestCode == 1) {
            abrirCamera(null);
            return;
        }
        getImageFromGallery(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new banner is made on each resume because onPause destroys the previous one.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_tela_configuracoes));
        adView.setAdSize(AdSize.BANNER);
        LinearLayout adViewLayout = findViewById(R.id.adViewLayout);
        adViewLayout.addView(adView);


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        adView.loadAd(adRequest);
        // Registering here means UserChangedEvent updates reach the screen only while it is in the
        // foreground.
        EventBus.getDefault().register(this);
        // Runs after registration, so the screen shows current data even if an event was missed
        // while paused.
        refreshProfile();
    }

    public void salvarNome(View view) {
        TextInputLayout tilNome= findViewById(R.id.tilNome);
        // Two checks run in order: empty text gives nome_vazio, and text with no inner space after
        // trimming gives sobrenome.
        if (tilNome.getEditText().getText().toString().isEmpty()) {
            tilNome.setError(getString(R.string.nome_vazio));
            return;
        }else{
            if (!tilNome
                    .getEditText().getText().toString()
                    .trim().contains(" ")) {

                tilNome.setError(getString(R.string.sobrenome));

                return;
            }
        }
        String name= tilNome.getEditText().getText().toString();
        // The name is saved first, then the clicked view is hidden and the greeting is rebuilt
        // locally from the first word plus "!", e.g. "Ana Souza" gives hello + "Ana!".
        userProfile.updateNome(this,name);
        view.setVisibility(View.GONE);
        tilNome.getEditText().clearFocus();
        ((TextView)findViewById(R.id.txtNome)).setText(getResources().getString(R.string.hello)+name.split(" ")[0]+"!");

    }

    /**
     * profileImage is assigned only here. uploadPhoto and askConfirmPhoto draw into it; uploadPhoto
     * skips it while this dialog has not been built.
     */
    public void trocarFoto(View view) {
        // Full-screen chooser dialog. Grid taps confirm through askConfirmPhoto, which keeps this
        // dialog open.
        final Dialog dialog= new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        View chooserView= ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_pic, null);
        ((GridView)chooserView.findViewById(R.id.gridview)).setAdapter(new PhotoGridAdapter(this));
        this.profileImage= chooserView.findViewById(R.id.imageView41);

        // The preview starts with the current photo, so a later choice or upload can be compared
        // against it.
        AvatarImageHelper.loadAvatar(this,this.profileImage,userProfile.getFotoRight());

        dialog.setContentView(chooserView);
        dialog.setCancelable(true);
        dialog.show();
    }
    public final void showPhraseDialog(){
        // The phrase editor is a bottom sheet that resizes for the keyboard, like the name sheet
        // in onClick.
        View dialogContent= LayoutInflater.from(this).inflate(R.layout.alterar_frase, null);
        final BottomSheetDialog dialog= new BottomSheetDialog(this, 0);
        dialog.setContentView(dialogContent);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setCancelable(true);
        EditText input= dialogContent.findViewById(R.id.edtFraseRap);
        final TextInputLayout tilFrase=findViewById(R.id.tilFrase);
        final ImageButton btnEmoji= dialogContent.findViewById(R.id.imageView18);

        Preconditions.checkNotNull(input, "The root View can't be null");
        f_2.a.a();
        Preconditions.checkNotNull(input, "EditText can't be null");
        // The emoji popup is bound to the input field. Only its isShowing, toggle and dismiss are
        // used below.
        final m emojiPopup = new m(input, input, null, null, 0, 0, 0, 0, null);
        emojiPopup.onEmojiPopupDismissListener = null;
        emojiPopup.onSoftKeyboardListener = null;

        // Tapping the text field returns to keyboard input: the emoji icon is restored and the
        // popup closed.
        input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnEmoji.setImageResource(R.drawable.ee_1);
                btnEmoji.setColorFilter(null);
                emojiPopup.dismiss();
            }
        });
        btnEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the button will do next: hide the keyboard while the emoji panel opens, or go back to emojis
                if (!emojiPopup.isShowing()) {
                    Drawable hideKeyboardIcon= getResources().getDrawable(R.drawable.ic_keyboard_hide_black_24dp);
                    hideKeyboardIcon.setColorFilter(new PorterDuffColorFilter(App.session
                            .getScene()
                            .getCor(), PorterDuff.Mode.SRC_ATOP)
                    );
                    btnEmoji.setImageDrawable(hideKeyboardIcon);
                }else{
                    btnEmoji.setImageResource(R.drawable.ee_1);
                    btnEmoji.setColorFilter(null);
                }
                emojiPopup.toggle();
            }
        });
        // A dialog keeps one dismiss listener, so the one set a few lines below replaces this one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        int corTexto= UserSession.getInstance(this).getScene().getCor();
        FloatingActionButton fab=dialogContent.findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(corTexto));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
        // Empty text is ignored. Otherwise the phrase is saved through updateFrase and the sheet
        // closes.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().isEmpty())return;
                userProfile.updateFrase(TelaMeuPerfil.this,input.getText().toString());
                dialog.dismiss();

            }
        });
        // The sheet is prefilled from the screen field, which holds FRASEOLD while a listening
        // phrase is active.
        input.setText(tilFrase.getEditText().getText());
        dialog.show();
        input.requestFocus();
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).
                toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Stops at the first permission not granted. An empty list returns true.
     */
    public static boolean hasPermissions(Context context,String... permissions) {
        for (String p:permissions) {
            int result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Asks before applying a grid avatar. On yes, the chooser preview and the main img view both
     * switch to the avatar keyed by photoId.
     */
    public void askConfirmPhoto(final int photoId) {
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle(R.string.deseja_alterar_sua_imagem);
        alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                AvatarImageHelper.loadAvatar(TelaMeuPerfil.this,
                        profileImage,
                        String.valueOf(photoId)
                       );

                // The avatar key is stored as the profile photo, and the main image view is passed
                // along for updateFoto to use.
                userProfile.updateFoto(TelaMeuPerfil.this,String.valueOf(photoId),(ImageView)findViewById(R.id.img));

            }
        });
        // A null listener means cancel just closes the alert and changes nothing.
        alert.setNegativeButton(getString(R.string.cancelar), null);
        alert.show();

    }

    /**
     * The preview is updated right away, before the upload has finished.
     */
    public void uploadPhoto(Bitmap bitmap) {
        // A photo that could not be decoded is not uploaded.
        if (bitmap == null) return;
        if (this.profileImage != null) this.profileImage.setImageBitmap(bitmap);
        // The object name depends only on the user id, so each upload replaces the user's previous
        // photo in Storage.
        final StorageReference storageReference = FirebaseStorage.getInstance()
                .getReference()
                .child("profilepic/mypic" + userProfile.getId()+".jpg");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Quality 100 stores the decoded bitmap as JPEG with the least compression loss, and the
        // bytes are uploaded in one putBytes call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] jpegBytes= byteArrayOutputStream.toByteArray();
        final ProgressDialog dialog= new ProgressDialog(this);
        dialog.setTitle("Carregando...");
        // The progress dialog cannot be cancelled. It is dismissed once the upload fails or the
        // download URL has been fetched.
        dialog.setCancelable(false);
        dialog.show();
        // A successful upload leads to a second request for the download URL. The profile is
        // changed only after both succeed.
        storageReference.putBytes(jpegBytes).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                storageReference.getDownloadUrl()
                        .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri>task) {
                        if (!task.isSuccessful()) {
                            dialog.dismiss();
                            Toasty.error(TelaMeuPerfil.this, R.string.nao_foi_possivel_editar_foto).show();
                            return;
                        }
                        Uri imagePath = task.getResult();
                        // The download URL string becomes the photo value, in the same updateFoto
                        // call that grid avatars use with their index key.
                        userProfile.updateFoto(TelaMeuPerfil.this,imagePath.toString(), (ImageView) TelaMeuPerfil.this.findViewById(R.id.img));
                        dialog.dismiss();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            // The upload itself failed, so the profile is left unchanged and the dialog is closed
            // with an error toast.
            @Override
            public void onFailure(@NonNull Exception ex) {
                ex.printStackTrace();
                dialog.dismiss();
                Toasty.error(TelaMeuPerfil.this, R.string.nao_foi_possivel_editar_foto).show();

            }
        });
    }
}
