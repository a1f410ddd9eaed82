/*
 * Holds the signed-in user's profile as a process-wide singleton backed by the "USER"
 * SharedPreferences, and sends profile changes to the backend as Volley POST requests. getInstance
 * must run first with a Context: it stores those preferences in the static usuarioconfig, and
 * getUserSave then copies each stored key into the fields. Most update methods change local data
 * only in their success listener, through setNewUser. setNewUser writes the preferences, reloads
 * the singleton from them and posts a UserChangedEvent. An id of -1 marks a signed-out state, and
 * removeUser produces that state after reporting the user offline.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.room.Room;

import app.media.AvatarImageHelper;
import app.events.UserChangedEvent;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseAuth;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;
import com.elnerel.emoji.TelaConversaMSN;
import com.elnerel.emoji.TelaLogin;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;

public class UserSession {

    /**
     * Created and refilled by getUserSave. Later getInstance calls return it without reading the
     * preferences again.
     */
    public static UserSession instance;
    /**
     * Null until the first getInstance call. getUserSave, setNewUser, removeUser and
     * getConversationScreen all dereference it.
     */
    public static SharedPreferences usuarioconfig;

    /**
     * id is -1 when nobody is signed in, and enderecoId also defaults to -1. status defaults to
     * the resource id R.string.Invisivel when nothing is stored.
     */
    public int id, enderecoId, status;
    /**
     * scene holds the scene JSON stored under the "COVER" key, and foto may be a number, a full
     * storage URL or a relative path (see getFotoRight).
     */
    public String uid, foto, frase, email, nome, scene;

    public static UserSession getInstance(Context context) {
        // Only the first call uses the context. After that the cached instance is returned as-is,
        // even if the preferences changed underneath it.
        if (instance != null) return instance;
        usuarioconfig = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        instance = getUserSave();

        return instance;
    }

    public Class<?> getConversationScreen() {
        // The "msnstyle" flag picks the conversation activity. It defaults to false, which gives
        // TelaConversa.
        return usuarioconfig.getBoolean("msnstyle", false) ? TelaConversaMSN.class : TelaConversa.class;
    }

    public String getEmail() {
        return email;
    }

    public int getEnderecoId() {
        return enderecoId;
    }

    public String getFoto() {
        return foto;
    }

    public String getFotoRight() {
        // Numeric photos come back in normalized decimal form, so "007" gives "7". Text that fails
        // to parse goes to the catch block: a URL containing "firebasestorage" is returned
        // unchanged, and anything else, such as "fotos/a.jpg", is appended to the fixed server
        // base.
        try {
            return String.valueOf(Integer.parseInt(foto));
        } catch (Exception ex) {
            if (foto.contains("firebasestorage")) return foto;
            return "http://203.0.113.10/app/" + foto;
        }
    }

    public String getFrase() {
        return frase;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    /**
     * Parses the stored JSON on every call, so each caller gets a new Scene object. An empty one
     * gives the default scene.
     */
    public Scene getScene() {
        return Scene.fromJson(scene);
    }

    private String getSceneJson() {
        return scene;
    }


    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public boolean hasUser() {
        // -1 is the value removeUser stores and the default getUserSave uses when no id is saved.
        return getId() != -1;
    }

    public Intent loginOrContinue(Context context, Class classToContinue) {
        // Only builds the Intent; the caller must start it. Without a user, classToContinue is
        // ignored and the login screen is chosen.
        return hasUser() ?
                new Intent(context, classToContinue)
                :
                new Intent(context, TelaLogin.class);
    }

    public void removeUser(final Context context, final Runnable onOk, final Runnable onError) {

        // Sign-out comes first, so a failed offline request still leaves the app signed out while
        // the stored user and the onError path remain.
        FirebaseAuth.getInstance().signOut();

        OfflineStatusRequest request = new OfflineStatusRequest(this, Request.Method.POST, "https://backend.example/updatestatus", response -> {

            // In this branch the remembered old phrase is sent before clearing. If that second
            // request fails, onError runs and the stored user stays.
            if (StringUtil.isNotNull(getFrase()) && StringUtil.isEmpty(getFrase())) {
                final String oldFrase = context.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).getString("FRASEOLD", "");
                OldFraseRequest uploadManager
                        = new OldFraseRequest(this,
                        Request.Method.POST,
                        "https://backend.example/frase",
                        fraseResponse -> {

                            // The in-memory id drops to -1 first; the getUserSave call below then
                            // reloads every field from the trimmed preferences.
                            instance.setId(-1);

                            final SharedPreferences lembrarSharedPref = context.getSharedPreferences("LEMBRAR", Context.MODE_PRIVATE);
                            final boolean lembrarEmail = lembrarSharedPref.getBoolean("LEMBRAREMAIL", false);
                            final boolean lembrarSenha = lembrarSharedPref.getBoolean("LEMBRARSENHA", false);

                            final SharedPreferences.Editor userEditor = usuarioconfig.edit();

                            // Each apply commits the edits queued on this editor since the
                            // previous apply; all writes go to disk asynchronously.
                            userEditor.putInt("id", -1).apply();
                            userEditor.remove("FRASE").apply();
                            userEditor.remove("ENDERECOID").apply();

                            // If the email isn't remembered, the email, password, photo and cover
                            // are dropped. If the email is remembered but the password isn't, only
                            // the password keys go. The remembered password PASS is kept in LEMBRAR.
                            if (!lembrarEmail) {
                                userEditor.remove("EMAIL").apply();
                                lembrarSharedPref.edit().remove("PASS").apply();
                                userEditor.remove("SENHA").apply();
                                userEditor.remove("FOTO").apply();
                                userEditor.remove("COVER").apply();
                            } else if (!lembrarSenha) {
                                lembrarSharedPref.edit().remove("PASS").apply();
                                userEditor.remove("SENHA").apply();
                            }

                            // After this reload, removed keys come back as their defaults: id -1,
                            // email "" when EMAIL was dropped.
                            getUserSave();

                            if (onOk != null) onOk.run();

                        },
                        e -> callRunnable(onError, e),
                        context, oldFrase);
                uploadManager.setRetryPolicy(StringUtil.getRetryPolicy());
                StringUtil.getInstance().addToRequestQueue(uploadManager);
            } else {
                // Same clearing as the success path of the phrase request. The key list is
                // repeated in both branches, so a change to one must be made in both.
                instance.setId(-1);

                final SharedPreferences lembrarSharedPref = context.getSharedPreferences("LEMBRAR", Context.MODE_PRIVATE);
                final boolean lembrarEmail = lembrarSharedPref.getBoolean("LEMBRAREMAIL", false);
                final boolean lembrarSenha = lembrarSharedPref.getBoolean("LEMBRARSENHA", false);

                final SharedPreferences.Editor userEditor = usuarioconfig.edit();
                userEditor.putInt("id", -1).apply();
                userEditor.remove("FRASE").apply();
                userEditor.remove("ENDERECOID").apply();

                if (!lembrarEmail) {
                    userEditor.remove("EMAIL").apply();
                    lembrarSharedPref.edit().remove("PASS").apply();
                    userEditor.remove("SENHA").apply();
                    userEditor.remove("FOTO").apply();
                    userEditor.remove("COVER").apply();
                } else if (!lembrarSenha) {
                    lembrarSharedPref.edit().remove("PASS").apply();
                    userEditor.remove("SENHA").apply();
                }

                getUserSave();

                if (onOk != null) onOk.run();
            }
        }, e -> callRunnable(onError, e));

        request.setRetryPolicy(StringUtil.getRetryPolicy());
        // Nothing is cleared until this request succeeds. Any failure here or in the phrase
        // request goes to onError through callRunnable.
        StringUtil.getInstance().addToRequestQueue(request);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnderecoId(int enderecoId) {
        this.enderecoId = enderecoId;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
         this.uid = uid;
    }

    public void updateFoto(Activity activity, String url, ImageView placeToUpdate) {
        // The photo value url is sent to the server, while the ImageView loads the server's
        // response string. The stored photo becomes url, not that response.
        PhotoUpdateRequest uploadManager = new PhotoUpdateRequest(this, Request.Method.POST, "https://backend.example/updatefoto", success -> {
            if (placeToUpdate != null) {
                AvatarImageHelper.loadAvatar(activity, placeToUpdate, success);
            }
            // setNewUser already posts a UserChangedEvent and the next line posts another, so
            // listeners see two per successful photo change.
            setNewUser(getId(), getUid(), getEmail(), getNome(), getStatus(), url, getFrase(), this.scene, enderecoId);
            EventBus.getDefault().post(new UserChangedEvent());
        }, e -> showPhotoEditError(activity, e), activity, url);

        uploadManager.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(uploadManager);
    }

    public void updateFrase(Context context, String s) {
        // Without a signed-in user, nothing is sent and FRASEOLD is left untouched.
        final int userId = getId();
        if (userId == -1) return;

        // Non-empty phrases are remembered as FRASEOLD. The literal "fraseold" is excluded because
        // it is a command to restore the remembered phrase, not a phrase; so is the "now playing"
        // phrase (♪♫ … ♫♪), which must not replace the user's own.
        if (!(StringUtil.isEmpty(s) || s.equals("fraseold") || s.startsWith("\u266A\u266B"))) {
            context.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).edit().putString("FRASEOLD", s).apply();
        }

        // A "fraseold" request is replaced by the remembered phrase. If nothing was remembered it
        // becomes "" and then faces the music check below.
        if (s.equals("fraseold")) {
            s = context.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).getString("FRASEOLD", "");
        }

        boolean music = context.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).getBoolean("music", true);

        // An empty or "now playing" phrase is sent only when the "music" setting is on, which
        // defaults to true.
        if ((StringUtil.isEmpty(s) || s.startsWith("\u266A\u266B")) && !music) {
            return;
        }

        // s may have been reassigned above, so the lambda captures this final copy.
        final String frase = s;
        FraseUpdateRequest uploadManager =
                new FraseUpdateRequest(this, Request.Method.POST, "https://backend.example/frase", response -> {

                    // The same exclusions as before apply, so the remembered phrase after success
                    // is the phrase actually sent, including one restored from FRASEOLD.
                    if (!StringUtil.isEmpty(frase) && !frase.startsWith("\u266A\u266B")) {
                        context.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).edit().putString("FRASEOLD", frase).apply();
                    }

                    // On failure the error is only printed, and neither the stored phrase nor the
                    // fields change.
                    setNewUser(id, getUid(), getEmail(), nome, status, foto, frase, scene, enderecoId);

                    EventBus.getDefault().post(new UserChangedEvent());

                }, Throwable::printStackTrace,
                frase);


        uploadManager.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(uploadManager);
    }

    public void updateNome(Context context, String nome) {
        // Inside the success lambda, nome is the parameter (the new name), not the field, so the
        // new name is what gets stored.
        NameUpdateRequest updateNameRequest = new NameUpdateRequest(this, Request.Method.POST,
                "https://backend.example/usuarios/nome", response -> {
            setNewUser(id, getUid(), getEmail(), nome, getStatus(), getFoto(), getFrase(), scene, enderecoId);
            Toasty.success(context, R.string.nome_alterado).show();
            EventBus.getDefault().post(new UserChangedEvent());
        }, error -> Toast.makeText(context, R.string.nao_possivel_alterar_nome, Toast.LENGTH_SHORT).show(), nome);
        updateNameRequest.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(updateNameRequest);
    }

    public void updatePermitirEmBuscas(boolean isChecked) {
        // The outcome is ignored, and nothing is saved locally, so the app's copy of this setting
        // is unaffected either way.
        final Request<String> request = new SearchVisibilityRequest(this, Request.Method.POST, "https://backend.example/usuarios/buscas",
                NoOpResponseListener.INSTANCE, NoOpErrorListener.INSTANCE, isChecked);
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(request);
    }

    public void updateScene(Context context, Scene newScene) {
        final String imagem = newScene.getImagem(), name = newScene.getName();
        // The colour travels as its String.valueOf text. The name and image go as they are.
        final String cor = String.valueOf(newScene.getCor());
        final SceneUpdateRequest updateRequest = new SceneUpdateRequest(this, Request.Method.POST, "https://backend.example/updatescene",
                response -> setNewUser(getId(), getUid(), getEmail(), getNome(), getStatus(), getFoto(), getFrase(), newScene.toString(), enderecoId), error -> {
            error.printStackTrace();
            Toasty.error(context, context.getString(R.string.nao_foi_possivel_atualizar_sua_cena)).show();
        }, context, imagem, name, cor);

        updateRequest.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(updateRequest);
    }

    public void updateStatus(Context context, int status) {

        StatusUpdateRequest uploadManager
                = new StatusUpdateRequest(this, Request.Method.POST, "https://backend.example/updatestatus", response -> {
            setNewUser(getId(), getUid(), getEmail(), getNome(), status, getFoto(), getFrase(), scene, getEnderecoId());
        }, Throwable::printStackTrace, status);

        uploadManager.setRetryPolicy(StringUtil.getRetryPolicy());
        StringUtil.getInstance().addToRequestQueue(uploadManager);
    }

    /**
     * The Volley error is dropped. onError, if present, runs with no details.
     */
    private static void callRunnable(Runnable onError, VolleyError e) {
        if (onError != null) onError.run();
    }

    private static void doNothing(String s) {
    }

    private static void ignoreError(VolleyError e) {
    }

    private static void showPhotoEditError(Activity activity, VolleyError e) {
        // Logs the error and shows the same photo-edit failure toast as ToastErrorListener.
        e.printStackTrace();
        Toast.makeText(activity, R.string.nao_foi_possivel_editar_foto, Toast.LENGTH_SHORT).show();
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Writes every field, reloads the instance from the preferences, then posts a
     * UserChangedEvent, so callers that post their own cause listeners to receive two.
     */
    public void setNewUser(int id, String uid, String email, String nome, int status, String foto, String frase, String cover, int enderecoId) {

        final SharedPreferences.Editor user = usuarioconfig.edit();

        // Each put is applied at once; the id key is written before the other fields.
        user.putInt("id", id).apply();
        user.putString("UID", uid).apply();
        user.putString("EMAIL", email).apply();
        user.putString("NOME", nome).apply();
        user.putInt("STATUS", status).apply();
        user.putInt("ENDERECOID", enderecoId).apply();

        user.putString("FOTO", foto).apply();
        user.putString("FRASE", frase).apply();
        // The cover argument becomes the COVER key, which getUserSave reads back into scene.
        user.putString("COVER", cover).apply();

        // Reloading refills the singleton from the just-applied values, so the fields match what
        // callers passed.
        getUserSave();

        EventBus.getDefault().post(new UserChangedEvent());
    }

    public static UserSession getUserSave() {
        // Creates the singleton if needed, then overwrites every field from the preferences. Each
        // missing key falls back to "", to -1 for id and ENDERECOID, to R.string.Invisivel for
        // STATUS, or to the default cover.
        if (instance == null) {
            instance = new UserSession();
        }
        instance.setId(usuarioconfig.getInt("id", -1));
        instance.setEmail(usuarioconfig.getString("EMAIL", ""));
        instance.setNome(usuarioconfig.getString("NOME", ""));
        instance.setFoto(usuarioconfig.getString("FOTO", ""));
        instance.setEnderecoId(usuarioconfig.getInt("ENDERECOID", -1));
        instance.setUid(usuarioconfig.getString("UID", ""));
        instance.setFrase(usuarioconfig.getString("FRASE", ""));
        instance.setStatus(usuarioconfig.getInt("STATUS", R.string.Invisivel));
        instance.setScene(usuarioconfig.getString("COVER", Scene.getDefaultCover()));

        return instance;
    }

    public void clear(Context context) {

        // Room rejects queries on the main thread by default, so the delete runs on a new thread.
        // The method returns before the delete finishes and gives no completion signal.
        new Thread(() -> {

            // try-with-resources closes the "amigos" database once deleteAll returns.
            try (Banco friendsDatabase = Room.databaseBuilder(context, Banco.class, "amigos").build()) {
                friendsDatabase.friendsDao().deleteAll();
            }
        }).start();
    }

}
