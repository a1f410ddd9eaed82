/*
 * Drives the login screen: it fills the form from the stored session and remembered preferences,
 * then signs in with Firebase and registers the session with the backend. entrar checks the fields
 * and starts Firebase sign-in; success leads to loginUser, while an unknown-user error leads to
 * registerUser, which checks the backend and creates the Firebase account before calling
 * loginUser. loginUser posts to the backend, turns to a second endpoint on error, stores the user
 * in UserSession and calls loadFriends. loadFriends syncs friends into a Room database on a new
 * thread and then opens the main screen. The preferences field must be set in onCreate before
 * onResume calls populateScreen.
 */
package com.elnerel.emoji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;

import app.common.base.util.StringUtil;
import app.chat.ui.StatusSpinnerListener;
import app.chat.ui.LoginResetWatcher;
import app.base.BaseThemedActivity;
import app.chat.ui.LoginAnimationListener;
import app.chat.ui.LoginRequest;
import app.chat.ui.StatusUpdateRequest;
import app.model.Scene;
import app.chat.ui.EmailRequest;
import app.media.AvatarImageHelper;
import app.media.FixedRetryPolicy;
import app.model.UserSession;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.elnerel.emoji.Adapters.StatusAdapter;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;

import es.dmoral.toasty.Toasty;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelaLogin extends BaseThemedActivity {
    /**
     * Preferences file LEMBRAR, holding the keys PASS, LEMBRAREMAIL, LEMBRARSENHA and OLD; it is
     * assigned in onCreate and is null before that.
     */
    public SharedPreferences preferences;
    /**
     * Created on the first populateScreen and then kept, so onPause removes the same instance that
     * each onResume adds and listeners do not pile up on the email field.
     */
    public TextWatcher textWatcher;

    /**
     * Runs on every resume: rebuilds the status spinner, restores the saved email and password,
     * greets a returning user and applies the session scene's color and cover.
     */
    public void populateScreen() {
        UserSession user = UserSession.getInstance(this);
        Spinner status = findViewById(R.id.spnStatus);
        // The four labels sit at positions 0 to 3, the same positions the switch below restores
        // and that loginUser passes to the session as the status.
        StatusAdapter adapter = new StatusAdapter(
                true,
                this,
                R.layout.item_status_entrar,
                R.id.txtNome,
                new String[]{
                        getResources().getString(R.string.disponivel),
                        getResources().getString(R.string.Ocupado),
                        getResources().getString(R.string.Ausente),
                        getResources().getString(R.string.Invisivel)});
        status.setAdapter(adapter);
        ImageView foto = findViewById(R.id.imgMoldura);
        status.setOnItemSelectedListener(new StatusSpinnerListener(this, foto));

        EditText edtSenha = findViewById(R.id.edtSenha);
        EditText edtEmail = findViewById(R.id.edtEmail);
        // PASS is an empty string unless remember-password was checked on the last successful
        // backend login.
        edtSenha.setText(preferences.getString("PASS", ""));
        edtEmail.setText(user.getEmail());
        // With an empty session name, meaning no stored user, the greeting and the status restore
        // are skipped and the spinner stays at position 0.
        if (!user.getNome().isEmpty()) {
            TextView txtNome = findViewById(R.id.textView3);
            String nome;
            try {
                // Only the first word is greeted; for "Maria Silva" the text becomes the
                // welcome-back string followed by "Maria".
                nome = user.getNome().split(" ")[0];
            } catch (Exception e) {
                nome = user.getNome();
            }
            if (txtNome != null) {
                txtNome.setText(MessageFormat.format("{0}{1}", getString(R.string.bem_vindo_de_volta), nome));
            }
            int posicao;
            // The stored status is a string resource id mapped back to a spinner position; any
            // other id, including disponivel, gives position 0.
            switch (user.getStatus()) {
                case R.string.Ocupado:
                    posicao = 1;
                    break;
                case R.string.Ausente:
                    posicao = 2;
                    break;
                case R.string.Invisivel:
                    posicao = 3;
                    break;
                default:
                    posicao = 0;
                    break;
            }
            status.setSelection(posicao);
        }
        AvatarImageHelper.loadAvatar(this,foto,user.getFotoRight());
        CheckBox chEmail = findViewById(R.id.chEmail);
        CheckBox chSenha = findViewById(R.id.chSenha);
        chEmail.setChecked(preferences.getBoolean("LEMBRAREMAIL", true));
        chSenha.setChecked(preferences.getBoolean("LEMBRARSENHA", true));
        if (textWatcher == null) {
            textWatcher = new LoginResetWatcher(
                    this, edtEmail, edtSenha, status, foto);
        }
        // Added on every resume and balanced by the removal in onPause.
        edtEmail.addTextChangedListener(textWatcher);

        // Colors and cover come from the stored session, so the last user's scene styles the
        // screen before anyone logs in.
        Scene scene = UserSession.getInstance(this).getScene();
        applyThemeColor(scene.getCor());
        applyCoverPlain(scene);
    }

    /**
     * Takes a View so it can serve as a click handler; opens the sign-up screen.
     */
    public void cadastrar(View v) {
        startActivity(new Intent(this, TelaCadastro.class));
    }

    /**
     * Called when Firebase reports no account for the email: asks the backend whether the email is
     * known and, if so, creates the Firebase account with the typed password and goes on to
     * loginUser.
     */
    public void registerUser() {
        EditText edtSenha = findViewById(R.id.edtSenha);
        EditText edtEmail = findViewById(R.id.edtEmail);

        LoginRequest cadastro = new LoginRequest(
                this,
                Request.Method.POST,
                "https://api-server.example/userexist",
                response -> {
                    try {
                        JSONArray resp = new JSONArray(response);
                        JSONObject campos = resp.getJSONObject(0);
                        // When quantidade is 0 the reply is dropped with no message and no account
                        // is created.
                        if (campos.getInt("quantidade") > 0) {
                            String senha = edtSenha.getText().toString();
                            // The length check runs before Firebase is asked, so a five-character
                            // password shows the invalid-password toast and stops here.
                            if (senha.length() < 6) {
                                Toasty.error(this, R.string.senha_invalida).show();
                                return;
                            }
                            FirebaseAuth.getInstance().
                                    createUserWithEmailAndPassword(edtEmail.getText().toString(), senha)
                                    .addOnCompleteListener(task -> {
                                        if (!task.isSuccessful()) {
                                            Toasty.error(this, R.string.algo_deu_errado).show();
                                            return;
                                        }
                                        // This sign-in is not awaited; loginUser runs straight
                                        // after it.
                                        FirebaseAuth.getInstance().
                                                signInWithEmailAndPassword(edtEmail.getText().toString(), edtSenha.getText().toString());
                                        loginUser();
                                    });
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON array is reported as wrong email
                        // or password.
                        Toasty.error(this, R.string.email_ou_senha_incorretos).show();
                        e.printStackTrace();
                    }
                },
                error -> {
                    Toasty.error(this, R.string.algo_deu_errado).show();
                },
                edtEmail, edtSenha
        );
        // Every request on this screen uses FixedRetryPolicy before being added to the shared
        // App.requestQueue.
        cadastro.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(cadastro);
    }

    /**
     * Rejects empty fields with a shake, email checked first; otherwise shows the loading view and
     * starts Firebase sign-in.
     */
    public void entrar(View v) {
        EditText edtSenha = findViewById(R.id.edtSenha);
        EditText edtEmail = findViewById(R.id.edtEmail);
        if (edtEmail.getText().toString().isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtEmail);
        } else if (edtSenha.getText().toString().isEmpty()) {
            YoYo.with(Techniques.Shake).playOn(edtSenha);
        } else {
            FirebaseAuth instance = FirebaseAuth.getInstance();
            // Makes Firebase use the app's current locale for the language of its messages.
            instance.useAppLanguage();
            showLoading(true);
            instance.signInWithEmailAndPassword(
                    edtEmail.getText().toString(),
                    edtSenha.getText().toString())
                    .addOnFailureListener(e -> {
                        // Errors are told apart by matching fixed English text inside the
                        // exception message; this first chain only shows toasts.
                        if (e.getMessage().contains("The password is invalid or the user does not have a password.")) {
                            Toasty.error(this, R.string.senha_invalida).show();
                        } else if (e.getMessage().contains("The email address is badly formatted.")) {
                            Toasty.error(this, getResources().getString(R.string.insira_email_valido)).show();
                        }
                        showLoading(false);
                        // The second chain picks the follow-up: an unknown user goes to
                        // registerUser, a wrong password or bad email shows a toast, and any other
                        // message gets a retry snackbar.
                        if (e.getMessage().contains("The password is invalid or the user does not have a password.")) {
                            Toasty.error(this, R.string.senha_invalida).show();
                        } else if (e.getMessage().contains("There is no user record corresponding to this identifier. The user may have been deleted.")) {
                            registerUser();
                        } else if (e.getMessage().contains("The email address is badly formatted.")) {
                            Toasty.error(this, R.string.insira_email_valido).show();
                        } else {
                            e.printStackTrace();
                            Snackbar snackbar = Snackbar.make(edtEmail, R.string.algo_deu_errado, Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.tentar_novamente), view -> entrar(v));
                            // The snackbar takes the current cover color, and its action text that
                            // color passed through ChatHelpers.darker with factor 0.1.
                            snackbar.getView().setBackgroundColor(getCurrentCover().getCor());
                            snackbar.setActionTextColor(ChatHelpers.darker(getCurrentCover().getCor(), 0.1f));
                            snackbar.show();
                        }
                        showLoading(false);
                    }).addOnSuccessListener(authResult -> loginUser());
        }
    }

    /**
     * Passes the typed email, which may be empty, under the extra key email.
     */
    public void esqueceuSenha(View v) {
        EditText edtEmail = findViewById(R.id.edtEmail);
        startActivity(new Intent(this, TelaEsqueceuSenha.class)
                .putExtra("email", edtEmail.getText().toString()));
    }

    /**
     * Sets up an edge-to-edge window and opens the preferences; filling the form waits for
     * onResume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Lollipop and later draw a transparent status bar; KitKat gets a translucent one; older
        // versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tela_login);
        // Must run before onResume, since populateScreen reads this field.
        preferences = getSharedPreferences("LEMBRAR", MODE_PRIVATE);

        View decorView = window.getDecorView();
        // Lets the layout extend under the status bar while keeping stable insets.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        EditText edtEmail = findViewById(R.id.edtEmail);
        // Removes the watcher that populateScreen adds on each resume, so the next resume does not
        // attach a second copy.
        edtEmail.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        populateScreen();
    }

    public void showTermos(View v) {
        App.showTermsDialog(this);
    }

    /**
     * Hands the greeting, the forgot-password link and the three checkboxes, with the given color,
     * to the inherited tintCheckBoxesAndViews.
     */
    public void applyThemeColor(int color) {
        List<View> viewsToColor = new ArrayList<>();
        viewsToColor.add(findViewById(R.id.textView3));
        viewsToColor.add(findViewById(R.id.txtEsqueceu));
        List<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add((CheckBox) findViewById(R.id.chEmail));
        checkBoxes.add((CheckBox) findViewById(R.id.chSenha));
        checkBoxes.add((CheckBox) findViewById(R.id.chManter));
        tintCheckBoxesAndViews(viewsToColor, checkBoxes, color);
    }

    /**
     * Posts the session to the main backend endpoint; on success it saves the remember choices,
     * builds UserSession from the first element of the JSON array and loads friends, and on error
     * sends a second request to a fallback endpoint.
     */
    public void loginUser() {
        CheckBox ckEmail = findViewById(R.id.chEmail);
        CheckBox ckSenha = findViewById(R.id.chSenha);
        EditText edtSenha = findViewById(R.id.edtSenha);
        EditText edtEmail = findViewById(R.id.edtEmail);
        Spinner status = findViewById(R.id.spnStatus);

        StatusUpdateRequest loginRequest = new StatusUpdateRequest(
                this,
                Request.Method.POST,
                "https://api-server.example/logarFirebaseWithLocal",
                response -> {
                    // Remember choices are saved only after the backend answers, so a failed login
                    // keeps the earlier ones; an unchecked password box stores PASS as empty.
                    if (ckSenha.isChecked()) {
                        preferences.edit().putBoolean("LEMBRARSENHA", true).apply();
                        preferences.edit().putString("PASS", edtSenha.getText().toString()).apply();
                    } else {
                        preferences.edit().putBoolean("LEMBRARSENHA", false).apply();
                        preferences.edit().putString("PASS", "").apply();
                    }
                    if (ckEmail.isChecked()) {
                        preferences.edit().putBoolean("LEMBRAREMAIL", true).apply();
                    } else {
                        preferences.edit().putBoolean("LEMBRAREMAIL", false).apply();
                    }
                    try {
                        JSONArray resp = new JSONArray(response);
                        JSONObject meuUser = resp.getJSONObject(0);
                        int enderecoId;
                        // A missing enderecoId is stored as 0.
                        if (meuUser.has("enderecoId")) {
                            enderecoId = meuUser.getInt("enderecoId");
                        } else {
                            enderecoId = 0;
                        }
                        String cena;
                        // A cena that StringUtil.isValid rejects is swapped for
                        // Scene.getDefaultCover; the fallback path below stores cena as received.
                        if (StringUtil.isValid(meuUser.getString("cena"))) {
                            cena = meuUser.getString("cena");
                        } else {
                            cena = Scene.getDefaultCover();
                        }
                        // The email comes from the Firebase current user, not the field, and the
                        // status is the spinner position 0 to 3.
                        UserSession.getInstance(this).setNewUser(
                                meuUser.getInt("id"),
                                meuUser.getString("uid"),
                                FirebaseAuth.getInstance().getCurrentUser().getEmail(),
                                meuUser.getString("nome"),
                                status.getSelectedItemPosition(),
                                meuUser.getString("foto"),
                                meuUser.getString("frase"),
                                cena,
                                enderecoId);
                        // loadFriends only enqueues its request, so updateStatus runs at once
                        // without waiting for the friend sync.
                        loadFriends();
                        UserSession.getInstance(this).updateStatus(this, status.getSelectedItemPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoading(false);
                        Toasty.error(this, R.string.algo_deu_errado).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // Runs only if the fallback request fails too; it restores the form and shows
                    // a short toast.
                    Response.ErrorListener fallbackErrorListener = fallbackError -> {
                        findViewById(R.id.login).setVisibility(View.VISIBLE);
                        findViewById(R.id.logando).setVisibility(View.GONE);
                        Toast.makeText(this, getResources().getString(R.string.algo_deu_errado), Toast.LENGTH_SHORT).show();
                    };

                    CheckBox ckEmail1 = findViewById(R.id.chEmail);
                    CheckBox ckSenha1 = findViewById(R.id.chSenha);
                    EditText edtSenha1 = findViewById(R.id.edtSenha);
                    EditText edtEmail1 = findViewById(R.id.edtEmail);
                    Spinner status1 = findViewById(R.id.spnStatus);

                    EmailRequest fallbackRequest = new EmailRequest(
                            this,
                            Request.Method.POST,
                            "https://api-server.example/logarWithoutLocal",
                            fallbackResponse -> {
                                if (ckSenha1.isChecked()) {
                                    preferences.edit().putBoolean("LEMBRARSENHA", true).apply();
                                    preferences.edit().putString("PASS", edtSenha1.getText().toString()).apply();
                                } else {
                                    preferences.edit().putBoolean("LEMBRARSENHA", false).apply();
                                    preferences.edit().putString("PASS", "").apply();
                                }
                                if (ckEmail1.isChecked()) {
                                    preferences.edit().putBoolean("LEMBRAREMAIL", true).apply();
                                } else {
                                    preferences.edit().putBoolean("LEMBRAREMAIL", false).apply();
                                }
                                try {
                                    JSONArray resp = new JSONArray(fallbackResponse);
                                    JSONObject meuUser = resp.getJSONObject(0);
                                    int enderecoId;
                                    if (meuUser.has("enderecoId")) {
                                        enderecoId = meuUser.getInt("enderecoId");
                                    } else {
                                        enderecoId = 0;
                                    }
                                    // Same session fields as the main path, except cena is not
                                    // checked against a default.
                                    UserSession.getInstance(this).setNewUser(
                                            meuUser.getInt("id"),
                                            meuUser.getString("uid"),
                                            FirebaseAuth.getInstance().getCurrentUser().getEmail(),
                                            meuUser.getString("nome"),
                                            status1.getSelectedItemPosition(),
                                            meuUser.getString("foto"),
                                            meuUser.getString("frase"),
                                            meuUser.getString("cena"),
                                            enderecoId);
                                    loadFriends();
                                    UserSession.getInstance(this).updateStatus(this, status1.getSelectedItemPosition());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showLoading(false);
                                    Toasty.error(this, R.string.algo_deu_errado).show();
                                }
                            },
                            fallbackErrorListener,
                            edtEmail1
                    );
                    fallbackRequest.setRetryPolicy(new FixedRetryPolicy());
                    App.requestQueue.add(fallbackRequest);
                    // These run as soon as the fallback is queued, not when it answers, so the
                    // form and an error toast appear while the fallback is still pending.
                    findViewById(R.id.login).setVisibility(View.VISIBLE);
                    findViewById(R.id.logando).setVisibility(View.GONE);
                    Toasty.error(this, getResources().getString(R.string.algo_deu_errado)).show();
                },
                edtEmail, status
        );
        loginRequest.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(loginRequest);
    }

    /**
     * Swaps the form for the progress view; on show it also advances the dotted text and replays
     * the bounce animations.
     */
    public final void showLoading(boolean show) {
        if (show) {
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.logando).setVisibility(View.VISIBLE);
            TextView textView20 = findViewById(R.id.textView20);
            // Each call appends one dot, so a text T becomes "T."; once it ends in three dots it
            // resets to the iniciando string.
            if (textView20.getText().toString().endsWith("...")) {
                textView20.setText(getResources().getString(R.string.iniciando));
            } else {
                textView20.setText(String.format("%s.", textView20.getText().toString()));
            }
            YoYo.with(Techniques.BounceInLeft).duration(1000).playOn(findViewById(R.id.imageView2));
            YoYo.with(Techniques.BounceInLeft).duration(1000).playOn(findViewById(R.id.textView17));
            // Only the textView20 animation carries the LoginAnimationListener.
            YoYo.with(Techniques.BounceInLeft).duration(1000).
                    withListener(new LoginAnimationListener(this)).
                    playOn(textView20);
        } else {
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            findViewById(R.id.logando).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the friend list for the session id, stores it in the Room database amigos on a new
     * thread, then subscribes to push topics and opens the main screen.
     */
    public final void loadFriends() {
        String email = UserSession.getInstance(this).getEmail();
        // OLD holds the email of the last account whose friends were synced; with the empty
        // default any non-empty email differs and the table is cleared.
        String emailOld = preferences.getString("OLD", "");
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api-server.example/amigos/" + UserSession.getInstance(this).getId(),
                response -> new Thread(() -> {
                    // do background work here
                    Banco db = Room.databaseBuilder(this, Banco.class, "amigos").build();
                    // Friends stored for a different account are cleared before syncing
                    if (!email.equalsIgnoreCase(emailOld)) {
                        // The comparison ignores case, so the same address typed in another case
                        // keeps the stored friends.
                        db.friendsDao().deleteAll();
                    }

                    // Gson builds an ArrayList for a List type, which lets the result be assigned
                    // to ArrayList here.
                    ArrayList<Friends> amigos = new Gson().fromJson(response, new FriendListTypeToken().getType());
                    for (Friends amigo : amigos) {
                        // A new id is inserted and subscribed to its topic, for id 42
                        // user_friends_42; a known id only gets its profile fields updated and is
                        // not subscribed again here.
                        if (db.friendsDao().getById(amigo.getId()) == null) {
                            db.friendsDao().insert(amigo);
                            FirebaseMessaging.getInstance().subscribeToTopic("user_friends_" + amigo.getId());
                        } else {
                            db.friendsDao().updateProfile(amigo.getId(), amigo.getUid(), amigo.getFrase(), amigo.getName(), amigo.getFoto(), amigo.getStatus(), amigo.getCoverPic());
                        }
                    }
                    // Closed before the sound and navigation, which do not touch the database.
                    db.close();
                    try {
                        // A failure to play the online sound is logged and does not stop
                        // navigation.
                        MediaPlayer.create(this, R.raw.contact_online).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // OLD changes only after a completed sync, so the next login with the same
                    // email keeps the table instead of clearing it.
                    preferences.edit().putString("OLD", email).apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("user_" + UserSession.getInstance(this).getId());
                    // Navigation and finish run on this background thread once the sync is done.
                    startActivity(new Intent(this, TelaPrincipal.class));
                    finish();
                }).start(),
                error -> {
                    // A failed friend fetch leaves the user here with the form restored, although
                    // loginUser has already filled UserSession.
                    error.printStackTrace();
                    showLoading(false);
                    Toasty.error(this, R.string.algo_deu_errado).show();
                });
        request.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(request);
    }
}
