/*
 * Runs one chat screen with a single friend: it shows stored and live messages, sends text, winks,
 * YouTube links, voice notes and picked media, and shows typing state and nudges. onCreate builds
 * the window, toolbar and recycler, onStart registers on EventBus and builds emojiPopup, and
 * onResume loads the adapter once before attaching the Firebase listeners through
 * registerListeners. onPause undoes the resume: it detaches those listeners, unregisters the nudge
 * receiver and deletes the friend's stored messages. Outgoing messages pass through sendMessage,
 * which stamps the fontPrefs styles, pushes to ChatHelpers.conversation(friend), adds to the
 * adapter and saves locally. Incoming snapshots go through handleSnapshot and typing states
 * through handleTyping. The friend field is read nearly everywhere, so the intent must carry it.
 */
package com.elnerel.emoji;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import app.chat.ui.ChatActionRequest;
import app.chat.ui.FontSelectListener;
import app.chat.ui.MessageSendFailureListener;
import app.chat.ui.WinkImageObserver;
import app.chat.ui.SendMessageRequest;
import app.chat.ui.ItemDecorationObserver;
import app.chat.ui.MessagesChildListener;
import app.chat.ui.UserChildListener;
import app.chat.ui.MsnNudgeReceiver;
import app.chat.ui.MsnTextWatcher;
import app.chat.ui.ShowKeyboardOnDismissMsn;
import app.chat.ui.HideKeyboardOnDismissMsn;
import app.chat.ui.ContactRequest;
import app.chat.ui.VoiceRecordTouchListener;
import app.chat.ui.decoration.UnreadDecoration;
import app.events.FriendsChangedEvent;
import app.model.ChatState;
import app.model.Scene;
import app.model.UserSession;
import app.media.AudioContextWrapper;
import app.media.AvatarImageHelper;
import app.media.FixedRetryPolicy;
import app.common.base.util.StringUtil;
import app.support.check.common.Preconditions;
import b.n.a.f_2;
import b.n.a.m;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.fxn.utility.ImageQuality;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.elnerel.emoji.Adapters.MensagensAdapterMSN;
import com.elnerel.emoji.Adapters.WinksAdapter;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VoiceMessage;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.Receiver.NudgeReceiver;
import com.elnerel.emoji.Servicos.BaixarFiles;
import com.elnerel.emoji.Servicos.EnviarAudio;
import com.elnerel.emoji.Servicos.EnviarDocumentos;
import com.elnerel.emoji.Servicos.EnviarVideo;
import com.elnerel.emoji.Views.TextViewCLM;
import com.elnerel.filepicker.activity.AudioPickActivity;
import com.elnerel.filepicker.activity.NormalFilePickActivity;
import com.elnerel.filepicker.activity.VideoPickActivity;
import com.rarepebble.colorpicker.ColorPickerView;
import com.skyfishjy.library.RippleBackground;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TelaConversaMSN extends AppCompatActivity {
    /**
     * SharedPreferences file FONTCOLOR, opened in onCreate, holding COLOR, FONTE, RISCADO,
     * SUBLINHADO, ITALICO and NEGRITO; the style dialog writes them, and sendMessage, sendVoice
     * and applyFontStyle read them.
     */
    public SharedPreferences fontPrefs;
    public UserSession currentUser;
    /**
     * Stays null until the first onResume builds it on a worker thread; onResume uses that null to
     * choose between loading from the database and only re-registering listeners.
     */
    public MensagensAdapterMSN messagesAdapter;
    public NudgeReceiver nudgeReceiver;
    /**
     * The open conversation's contact, taken from the intent extra in onCreate and replaced by
     * onRestoreInstanceState and updatedFriend.
     */
    public Friends friend;
    /**
     * A new instance is assigned on every onStart; setupRecycler and showEmoticons call into it.
     */
    public m emojiPopup;
    /**
     * Looked up again in each onResume and stopped, suspended and nulled in onPause, so playWink
     * needs a resume to have run first.
     */
    public VideoView videoView;
    /**
     * Assigned only when onResume counts at least one unread message; getItemDecoration exposes
     * it.
     */
    public RecyclerView.ItemDecoration unreadDecoration;
    /**
     * Filled by loadYoutubePreview from the oEmbed reply and read, then nulled, by sendYoutube.
     */
    public String thumbnailUrl, videoTitle;
    /**
     * Built lazily by startRecording and released and nulled by stopRecording, so each stop forces
     * a fresh recorder on the next start.
     */
    public MediaRecorder recorder;
    /**
     * Added once to the text field; the null check in onResume keeps repeated resumes from
     * stacking a second watcher.
     */
    public MsnTextWatcher textWatcher;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    // listeners são guardados em variaveis para poderem ser desregistrados no firebase
    public ChildEventListener messageListener;
    public ChildEventListener userListener;

    /**
     * Static bridge that forwards a typing snapshot to this activity's handleTyping.
     */
    public static void handleTypingFor(TelaConversaMSN msnTela, DataSnapshot dataSnapshot) {
        msnTela.handleTyping(dataSnapshot);
    }

    /**
     * Static bridge that forwards to stopRecording with the path that startRecording returned.
     */
    public static void stopRecordingFor(TelaConversaMSN msnTela, String recordingPath) {
        msnTela.stopRecording(recordingPath);
    }

    @Override
    public void attachBaseContext(final Context newBase) {
        // Wraps the base context in AudioContextWrapper before the activity uses it.
        super.attachBaseContext(new AudioContextWrapper(newBase));
    }

    public final void handleTyping(DataSnapshot dataSnapshot) {
        ChatState chatState = dataSnapshot.getValue(ChatState.class);
        // Only typing states from the open friend with timeSented below 10000 pass this test. Tipo
        // 138 is the value setTyping writes. A passing state with tipo 138 toggles the
        // "digitando" view and is then removed from Firebase. A passing state of any other tipo is
        // left in place. Every state that fails the first test is removed without being shown.
        if (chatState.getDe() == friend.getId() && chatState.getTimeSented() < 10000L) {
            if (chatState.getTipo() == ChatState.TYPING) {
                findViewById(R.id.digitando).setVisibility(chatState.isTyping() ? View.VISIBLE : View.GONE);
                dataSnapshot.getRef().removeValue();
            }
        } else {
            dataSnapshot.getRef().removeValue();
        }
    }

    /**
     * A non-zero friend status blocks the nudge with a warning that joins the display name and the
     * status name; only status 0 plays the nudge here and posts it to the server.
     */
    public void chamarAtencao(View view) {
        if (friend.getStatus() != 0) {
            String status = getResources().getString(ChatHelpers.statusName(friend.getStatus()));
            Toasty.warning(this, getString(R.string.você_nao_pode_chamar_atencao) + friend.getNameToShow() + getString(R.string.esta) + status + getString(R.string.no_momento)).show();
            return;
        }
        playNudge();

        // Both callbacks are empty, so the local nudge has already played whatever the server
        // answers or if the request fails.
        Request<String> request = new ChatActionRequest(this, Request.Method.POST, "https://chat-api.example/chamaratencao", response -> {
        }, error -> {
        });
        // Every Volley request in this class uses FixedRetryPolicy and the shared
        // App.requestQueue.
        request.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(request);
    }

    /**
     * Opens a full-screen dialog to edit the bubble color, font and text styles. Each control
     * writes to fontPrefs as soon as it changes, so edits take effect without any confirm step in
     * this code.
     */
    public void configuraCorFonte(View view) {
        SharedPreferences prefs = fontPrefs;
        // The stored values are read first so the controls open showing the current settings.
        int fonte = prefs.getInt("FONTE", 0);
        boolean riscado = prefs.getBoolean("RISCADO", false);
        boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        boolean italico = prefs.getBoolean("ITALICO", false);
        boolean negrito = prefs.getBoolean("NEGRITO", false);
        int cor = prefs.getInt("COLOR", Color.parseColor("#1aa18d"));
        // CONFIGURAR FONTE E COR
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.configura_cor, null);
        ColorPickerView picker = layout.findViewById(R.id.colorPicker);
        picker.setCurrentColor(cor);
        TextView txtExemplo = layout.findViewById(R.id.txtExample);
        // SRC_IN keeps the balloon drawable's shape from its alpha and paints it entirely in the
        // picked color.
        Drawable tintedBackground = getResources().getDrawable(R.drawable.balloon_incoming_normal);
        tintedBackground.setColorFilter(new PorterDuffColorFilter(picker.getColor(), PorterDuff.Mode.SRC_IN));
        txtExemplo.setBackground(tintedBackground);
        // On each color change the color is saved, a fresh balloon drawable is tinted for the
        // sample, and the chat's text field takes the same color at once.
        picker.addColorObserver(observableColor -> {
            fontPrefs.edit().putInt("COLOR", picker.getColor()).apply();
            Drawable tintedBackground1 = getResources().getDrawable(R.drawable.balloon_incoming_normal);
            tintedBackground1.setColorFilter(new PorterDuffColorFilter(picker.getColor(), PorterDuff.Mode.SRC_IN));
            txtExemplo.setBackground(tintedBackground1);
            ((EditText) findViewById(R.id.editText)).setTextColor(picker.getColor());
        });

        Spinner spinner = layout.findViewById(R.id.spnFonte);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        // setSelection(fonte) picks by position, so the stored FONTE value is an index into this
        // list; inserting or reordering entries shifts what saved values point to.
        dataAdapter.add("Normal");
        dataAdapter.add("Cambria");
        dataAdapter.add("Castellar");
        dataAdapter.add("Comic Sans MS");
        dataAdapter.add("Constantia");
        dataAdapter.add("SNAP");
        dataAdapter.add("Trebuchet MS");
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new FontSelectListener(this, txtExemplo));
        spinner.setSelection(fonte);

        CheckBox chRiscado = layout.findViewById(R.id.chRiscado);
        CheckBox chSubl = layout.findViewById(R.id.chSublinhado);
        CheckBox chItal = layout.findViewById(R.id.chItalico);
        CheckBox chNeg = layout.findViewById(R.id.chNegrito);

        // The boxes are checked before their listeners are attached, so restoring their state does
        // not write back to fontPrefs.
        chRiscado.setChecked(riscado);
        chSubl.setChecked(sublinhado);
        chItal.setChecked(italico);
        chNeg.setChecked(negrito);

        // Styles the sample once from prefs; from then on each FontStyleListener saves its own
        // flag and reapplies all four.
        applyFontStyle(txtExemplo);
        // One listener object per box; FontStyleListener picks the preference key from the box's
        // view id.
        chRiscado.setOnCheckedChangeListener(new FontStyleListener(txtExemplo));
        chItal.setOnCheckedChangeListener(new FontStyleListener(txtExemplo));
        chSubl.setOnCheckedChangeListener(new FontStyleListener(txtExemplo));
        chNeg.setOnCheckedChangeListener(new FontStyleListener(txtExemplo));
        // CONFIGURAR FONTE E COR

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Jumps to the newest message, which sits at the last index because the list is laid out
     * oldest first.
     */
    public void descer(View view) {
        recyclerView.scrollToPosition(messagesAdapter.getList().size() - 1);
    }

    // PRE VISUALIZACAO DE VIDEOS DO YOUTUBE
    public final void loadYoutubePreview(final String postedUrl) {
        // Asks the YouTube oEmbed endpoint for the pasted link's metadata. The card
        // ccYoutubeExample is shown only after thumbnail_url and title both parse; a missing key
        // or a network error hides it.
        Request<String> request = new StringRequest(Request.Method.GET, "https://www.youtube.com/oembed?format=json&url=" + postedUrl, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                TextView nomeVideo = findViewById(R.id.txtNomeVideo);
                TextView linkVideo = findViewById(R.id.textView54);
                thumbnailUrl = jsonObject.getString("thumbnail_url");
                videoTitle = jsonObject.getString("title");
                nomeVideo.setText(videoTitle);
                linkVideo.setText(postedUrl);
                Glide.with(this).load(thumbnailUrl).centerCrop().into((ImageView) findViewById(R.id.imageView9));

                // The visibility of this card is what sendTypedMessage tests to route the text to
                // sendYoutube.
                findViewById(R.id.ccYoutubeExample).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
                e.printStackTrace();
            }
        }, error -> findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE));
        request.setRetryPolicy(new FixedRetryPolicy());

        App.requestQueue.add(request);
    }

    /**
     * Opens the audio picker with request code 768, which onActivityResult hands to the
     * EnviarAudio service; the picker takes the friend's scene color.
     */
    public void enviarAudio(View view) {
        if (isNotRegistered()) {
            ChatHelpers.showCannotReceive(this, friend);
        } else {
            Intent intent = new Intent(this, AudioPickActivity.class);
            intent.putExtra("IsNeedRecorder", true);
            // Scene.fromJson parses the friend's cover JSON, and only its color is passed on.
            intent.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
            intent.putExtra("isNeedFolderList", true);
            startActivityForResult(intent, 768);
        }
    }

    /**
     * Opens the file picker with request code 1024, routed by onActivityResult to the
     * EnviarDocumentos service.
     */
    public void enviarDocumento(View view) {
        if (isNotRegistered()) {
            ChatHelpers.showCannotReceive(this, friend);
        } else {
            Intent intent = new Intent(this, NormalFilePickActivity.class);
            intent.putExtra("isNeedFolderList", true);
            intent.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
            // Suffix gives the extensions the picker accepts, passed exactly as written.
            intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf", "apk"});
            startActivityForResult(intent, 1024);
        }
    }

    /**
     * Starts Pix with request code 256 for up to 31 low-quality images; onActivityResult then
     * opens TelaPreEnviarImagem with the chosen paths instead of sending straight away.
     * onRequestPermissionsResult also calls this after permission 101 is granted.
     */
    public void enviarImagem(View view) {
        if (isNotRegistered()) {
            ChatHelpers.showCannotReceive(this, friend);
        } else {
            Options what = Options.init().setRequestCode(256).setCount(31)
                    .setFrontfacing(false).setImageQuality(ImageQuality.LOW)
                    .setScreenOrientation(1)
                    .setPath("/clm/images");
            Pix.start(this, what);
        }
    }

    /**
     * Opens the video picker with request code 512, routed by onActivityResult to the EnviarVideo
     * service.
     */
    public void enviarVideos(View view) {
        if (isNotRegistered()) {
            ChatHelpers.showCannotReceive(this, friend);
        } else {
            Intent intent = new Intent(this, VideoPickActivity.class);
            intent.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
            intent.putExtra("isNeedFolderList", true);
            startActivityForResult(intent, 512);
        }
    }

    /**
     * MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, as on a
     * very short press. The toast asks the user to hold, and nothing is sent. Either way the
     * recorder is released and nulled, which makes startRecording build a fresh one.
     */
    public final void stopRecording(final String finalDir) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toasty.info(this, R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz).show();
            return;
        } finally {
            recorder.release();
            recorder = null;
        }

        // Reached only when stop() succeeded; sendVoice then applies its one-second minimum and
        // the registration check.
        sendVoice(finalDir);
    }

    /**
     * Must run before onResume, because onResume, descer and handleSnapshot all use recyclerView.
     */
    public void setupRecycler() {
        recyclerView = findViewById(R.id.rcConversa);
        // Fixed size tells the RecyclerView that adapter inserts do not change its own bounds, so
        // each new message skips a full re-layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Vertical and not reversed: index 0 is the oldest message at the top, so scrolling to
        // size - 1 shows the newest.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // desabilita animações
        recyclerView.setItemAnimator(null);

        // Tapping the text field, when emojiPopup.a() returns true, restores the plain ee_1 icon
        // on imageView18 with no tint and calls emojiPopup.a_5(); showEmoticons uses the same a()
        // test to choose its icon.
        findViewById(R.id.editText).setOnClickListener(view1 -> {
            if (emojiPopup.a()) {
                ImageView imageView18 = findViewById(R.id.imageView18);
                imageView18.setImageResource(R.drawable.ee_1);
                imageView18.setColorFilter(null);
                emojiPopup.a_5();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 256:
                    Intent intent = new Intent(this, TelaPreEnviarImagem.class);
                    // Pix returns the chosen images as a list of path strings.
                    intent.putExtra("list", data.getStringArrayListExtra(Pix.IMAGE_RESULTS));
                    intent.putExtra("friend", friend);
                    startActivity(intent);
                    break;
                case 512:
                    Intent intent1 = new Intent(this, EnviarVideo.class);
                    intent1.putExtra("list", data.getParcelableArrayListExtra("ResultPickVideo"));
                    intent1.putExtra("friend", friend);
                    startService(intent1);
                    break;
                case 768:
                    Intent intent2 = new Intent(this, EnviarAudio.class);
                    intent2.putExtra("list", data.getParcelableArrayListExtra("ResultPickAudio"));
                    intent2.putExtra("friend", friend);
                    startService(intent2);
                    break;
                case 1024:
                    Intent intent3 = new Intent(this, EnviarDocumentos.class);
                    intent3.putExtra("list", data.getParcelableArrayListExtra("ResultPickFILE"));
                    intent3.putExtra("friend", friend);
                    startService(intent3);
                    break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // From Lollipop the window draws the status bar itself and makes it transparent; on KitKat
        // the translucent flag is the closest option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tela_conversa_msn);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // LAYOUT_FULLSCREEN and LAYOUT_STABLE let the content draw under the transparent status
        // bar set above.
        w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // friend is read only when the extra exists, but the next lines call friend.getId(), so
        // this screen needs the extra to start.
        if (getIntent().hasExtra("friend")) {
            friend = getIntent().getParcelableExtra("friend");
        }
        currentUser = UserSession.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the friend's id as the notification id, so opening the chat clears that friend's
        // pending notification.
        notificationManager.cancel(friend.getId());

        // CONFIGURA TODO RECYCLER DA CONVERSA E RESPECTIVAS INTERACOES COM A TELA
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sets up the recycler before any later lifecycle step uses it.
        setupRecycler();

        RippleBackground rippleBackground = findViewById(R.id.content);
        // Touch handling for the record button imageView19 lives in VoiceRecordTouchListener,
        // which gets this activity and the ripple background.
        findViewById(R.id.imageView19).setOnTouchListener(new VoiceRecordTouchListener(this, rippleBackground));

        // CONFIGURA COR DO balão
        fontPrefs = getSharedPreferences("FONTCOLOR", Context.MODE_PRIVATE);
        // The same default color as sendMessage and sendVoice, so an unset preference gives one
        // color everywhere.
        int cor = fontPrefs.getInt("COLOR", Color.parseColor("#1aa18d"));
        ((EditText) findViewById(R.id.editText)).setTextColor(cor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tela_conversa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, whose result is returned.
        switch (item.getItemId()) {
            case R.id.opVideos:
                // null is passed because these pickers never read their view argument.
                enviarVideos(null);
                break;
            case R.id.opAudios:
                enviarAudio(null);
                break;
            case R.id.opDocumentos:
                enviarDocumento(null);
                break;
            case R.id.opLimparConversa:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.voce_deseja_limpar_a_conversa);
                builder.setNegativeButton(R.string.nao, null);
                // The delete runs on a new thread and the adapter is cleared afterwards on the UI
                // thread, so the list empties only after deleteByParticipant has returned.
                builder.setPositiveButton(R.string.sim, (dialog, which) -> {

                    new Thread(() -> {

                        Banco banco = ChatHelpers.openDatabase(this);
                        banco.mensagensDao().deleteByParticipant(friend.getId());
                        banco.close();

                        runOnUiThread(() -> messagesAdapter.clear());
                    }).start();

                });

                builder.show();
                break;
            case R.id.opFazerFavorito:
                Toasty.success(this, getString(R.string.adicionado_aos_favoritos)).show();
                setFavorite(true);
                break;
            case R.id.opRemoverFavorito:
                Toasty.success(this, getString(R.string.removido_dos_favoritos)).show();
                setFavorite(false);
                break;
            case R.id.opAlterarApelido:
                // Builds a bottom sheet to edit the friend's nickname, prefilled with the current
                // one.
                final View alterarNomeView = LayoutInflater.from(this).inflate(R.layout.alterar_apelido, null);
                final BottomSheetDialog alterarNomeDialog = new BottomSheetDialog(this, 0);
                alterarNomeDialog.setContentView(alterarNomeView);
                alterarNomeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alterarNomeDialog.setCancelable(true);
                final EditText nomeEdt = alterarNomeView.findViewById(R.id.edtFraseRap);

                alterarNomeDialog.setOnDismissListener(new ShowKeyboardOnDismissMsn(this));
                int cor = UserSession.getInstance(this).getScene().getCor();

                FloatingActionButton fab = alterarNomeView.findViewById(R.id.fab);
                // The save button takes the current user's scene color, not the friend's.
                fab.setBackgroundTintList(ColorStateList.valueOf(cor));
                alterarNomeDialog.setOnDismissListener(new HideKeyboardOnDismissMsn(this));

                // An empty entry is ignored. Otherwise the nickname is set on friend, saved
                // through friendsDao, and the updated friend is posted on EventBus, which reaches
                // updatedFriend here and refreshes the header.
                fab.setOnClickListener(v -> {
                    if (nomeEdt.getText().toString().isEmpty()) return;
                    friend.setNickName(nomeEdt.getText().toString());
                    new Thread(() -> {

                        Banco banco = ChatHelpers.openDatabase(this);
                        banco.friendsDao().update(friend);
                        banco.close();

                        EventBus.getDefault().post(friend);

                        runOnUiThread(alterarNomeDialog::dismiss);
                    }).start();

                });
                nomeEdt.setText(friend.getNickName());
                alterarNomeDialog.show();

                nomeEdt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the keyboard up for the focused nickname field once the sheet is shown.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.opRemover:
                final AlertDialog.Builder remover = new AlertDialog.Builder(this);
                remover.setTitle(R.string.voce_deseja_excluir_o_contato);
                remover.setMessage(getString(R.string.voce_tem_certeza_que_deseja_remover) + " " + friend.getName() + " ?");
                remover.setPositiveButton(getString(R.string.sim), (dialog, which) -> {
                    // The contact is removed locally only when the server body is exactly sucesso;
                    // any other body does nothing, and a network error shows a toast.
                    Request<String> request = new ContactRequest(this, Request.Method.POST, "https://chat-api.example/deletarcontato", response -> {
                        if (response.equals("sucesso")) {
                            // DESREGISTRANDO TOPICO DO FIREBASE
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("user_friends_" + friend.getId());

                            // The local delete runs on a worker thread, then the toast and finish
                            // run on the UI thread; FriendsChangedEvent is posted from the worker
                            // thread.
                            new Thread(() -> {

                                Banco banco = ChatHelpers.openDatabase(this);
                                banco.friendsDao().delete(friend);
                                banco.close();

                                runOnUiThread(() -> {
                                    Toasty.success(this, friend.getName() + " " + getString(R.string.removido)).show();
                                    finish();
                                });

                                EventBus.getDefault().post(new FriendsChangedEvent());
                            }).start();
                        }
                    }, error -> {
                        Toasty.error(TelaConversaMSN.this, getString(R.string.algo_deu_errado)).show();
                        error.printStackTrace();
                    });
                    request.setRetryPolicy(new FixedRetryPolicy());

                    App.requestQueue.add(request);
                });
                remover.setNegativeButton(getString(R.string.nao), null);
                remover.show();
                break;
            case R.id.opConfig:
                // configuraCorFonte does not read its view argument.
                configuraCorFonte(item.getActionView());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // -1 marks that no conversation is open while this screen is paused; onResume sets it back
        // to the friend's id.
        TelaConversa.currentFriendId = -1;
        if (videoView != null) {
            // Stops and releases any wink video; onResume looks the view up again.
            videoView.removeCallbacks(null);
            videoView.stopPlayback();
            videoView.suspend();
            videoView = null;
        }

        try {
            unregisterReceiver(nudgeReceiver);
        } catch (IllegalArgumentException e) {
            //Because of receiver already unregister
        }

        // parar de ouvir o firebase
        Query msnsRef = ChatHelpers.conversation(friend);

        // Removal uses the same ChatHelpers.conversation(friend) query and ChatHelpers.events
        // reference that registerListeners attached to. Nulling the fields lets the next resume
        // create new listeners.
        if (messageListener != null) {
            msnsRef.removeEventListener(messageListener);
            messageListener = null;
        }

        if (userListener != null) {
            DatabaseReference userMsgsRef = ChatHelpers.events(currentUser.getId(), currentUser.getUid());
            userMsgsRef.removeEventListener(userListener);
            userListener = null;
        }

        // limpar mensagens do banco

        new Thread(() -> {

            // Deletes the stored messages sent by this friend on every pause; onResume runs the
            // same delete after loading.
            Banco banco = ChatHelpers.openDatabase(this);
            banco.mensagensDao().deleteByDe(friend.getId());
            banco.close();
        }).start();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two favorite items is visible, chosen by friend.isFavorite();
        // setFavorite and refreshHeader call invalidateOptionsMenu to rerun this.
        if (friend.isFavorite()) {
            menu.findItem(R.id.opFazerFavorito).setVisible(false);
            menu.findItem(R.id.opRemoverFavorito).setVisible(true);
        } else {
            menu.findItem(R.id.opFazerFavorito).setVisible(true);
            menu.findItem(R.id.opRemoverFavorito).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enviarImagem(null);
                } else {
                    Toasty.info(this, R.string.precisamos_permissao).show();
                }
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("rcState")) {
            friend = savedInstanceState.getParcelable("friend");
            Parcelable listState = savedInstanceState.getParcelable("rcState");
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Informa o Id do amigo cuja conversa está aberta
        if (friend != null)
            TelaConversa.currentFriendId = friend.getId();

        // Looked up fresh on every resume because onPause nulls it.
        videoView = findViewById(R.id.videoView);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered here and unregistered in onPause, so nudges for this action
        // arrive only while the chat is in front.
        filter.addAction("com.example.chatlivemessenger.Receiver.NudgeReceiver");
        nudgeReceiver = new MsnNudgeReceiver(this);
        registerReceiver(nudgeReceiver, filter);

        // The first resume loads messages from the database; later resumes only re-attach the
        // Firebase listeners that onPause removed.
        if (messagesAdapter == null) {
            // Builds its own Room instance named amigos rather than using
            // ChatHelpers.openDatabase, and queries by the friend's paraId.
            Banco banco = Room.databaseBuilder(this, Banco.class, "amigos").build();
            new Thread(() -> {
                final List<Mensagens> mensagens = banco.mensagensDao().getMessagesByParaId(friend.getParaId());
                // limpar mensagens do banco

                banco.mensagensDao().deleteByDe(friend.getId());
                banco.close();

                runOnUiThread(() -> {

                    // The unread count covers messages in the conversation that were not sent by
                    // this user and are not visualizada. TelaConversa.currentFriendId, the open-chat
                    // id that Notificacao reads, holds the friend id set at the top of onResume.
                    int contarNaoLidas = 0;
                    for (Mensagens m : mensagens) {
                        // A message neither from nor to the open id ends the scan: it is removed
                        // and the loop breaks, so messages after it are neither counted nor
                        // checked. From the friend [unread, read, unread], the count is 2.
                        if (m.getDe() == TelaConversa.currentFriendId || m.getPara() == TelaConversa.currentFriendId) {
                            if (!m.isISent() && !m.isVisualizada()) contarNaoLidas++;
                        } else {
                            mensagens.remove(m);
                            break;
                        }
                    }

                    // cria o adapter e adiciona no recycler
                    messagesAdapter = new MensagensAdapterMSN(TelaConversaMSN.this, mensagens, friend);

                    // With zero unread messages no decoration is added and unreadDecoration keeps
                    // its old value.
                    if (contarNaoLidas != 0) {
                        // inserir indicador de mensagens não lidas
                        unreadDecoration = new UnreadDecoration(contarNaoLidas);
                        recyclerView.addItemDecoration(unreadDecoration);
                    }
                    recyclerView.setAdapter(messagesAdapter);
                    // Scrolls to the newest message; getItemCount() - 1 is its index.
                    recyclerView.scrollToPosition(messagesAdapter.getItemCount() - 1);
                    recyclerView.getAdapter().registerAdapterDataObserver(new ItemDecorationObserver(this));

                    // Listeners are attached only after the adapter exists, because handleSnapshot
                    // adds to messagesAdapter directly.
                    registerListeners();
                });
            }).start();
        } else {
            registerListeners();
        }

        // Refreshes header, theme and menu on every resume, so changes made while paused show up.
        refreshHeader();

        final EditText editText = findViewById(R.id.editText);
        editText.setImeActionLabel(getString(R.string.enviar), KeyEvent.KEYCODE_ENTER);

        // Only a key-down of Enter or D-pad center sends and is consumed; every other event,
        // including the matching key-up, returns false and passes on.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendTypedMessage();
                    return true;
                } else return false;
            } else {
                return false;
            }
        });

        final EditText editText1 = findViewById(R.id.editText);
        if (textWatcher == null) {
            textWatcher = new MsnTextWatcher(this, editText1);
            editText1.addTextChangedListener(textWatcher);
        }

        final ViewFlipper img7 = findViewById(R.id.imageView7);
        // Flips the ViewFlipper's children every 500 ms.
        img7.setFlipInterval(500);
        img7.startFlipping();

        // Checked on every resume of the intent that started this screen.
        if (getIntent().hasExtra("nudge")) playNudge();
        // TEXTEXTRA prefills the text field with the given text.
        if (getIntent().hasExtra("TEXTEXTRA")) {
            editText1.setText(getIntent().getExtras().getString("TEXTEXTRA"));
        }

        // ------------- SEND BUTTON
        findViewById(R.id.btnEnviar).setOnClickListener(view -> sendTypedMessage());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (recyclerView.getLayoutManager() == null) return;
        savedInstanceState.putParcelable("rcState", recyclerView.getLayoutManager().onSaveInstanceState());
        savedInstanceState.putParcelable("friend", friend);
    }

    @Override
    public void onStart() {
        super.onStart();

        // EVENTOS
        EventBus.getDefault().register(this);

        // rootView and editText are the same view, editText.
        View rootView = findViewById(R.id.editText);
        Preconditions.checkNotNull(rootView, "The root View can't be null");
        EditText editText = findViewById(R.id.editText);

        f_2.a.a();
        Preconditions.checkNotNull(editText, "EditText can't be null");

        // A new m instance replaces emojiPopup on every start.
        m popup = new m(rootView, editText, null, null,
                0, 0, 0, 0, null);
        popup.a_5 = null;
        popup.a = null;
        emojiPopup = popup;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // Toca o som de nudge

    public void playNudge() {

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // acquire(6000) takes a timeout, so the lock releases itself after 6 seconds without a
        // release call.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "clm:myapp");
        wakeLock.acquire(6000);

        MediaPlayer nudge = MediaPlayer.create(this, R.raw.nudge);
        // The player releases itself when the sound completes.
        nudge.setOnCompletionListener(MediaPlayer::release);
        nudge.start();
        vibrateNudge();

        YoYo.with(Techniques.Shake).duration(3600).playOn(findViewById(R.id.tela_conversa));
        YoYo.with(Techniques.Wobble).duration(3600).playOn(findViewById(R.id.rcConversa));
        // The text field's shake starts 200 ms later and runs for 45 seconds.
        new Handler().postDelayed(() -> YoYo.with(Techniques.Shake).duration(45000).playOn(findViewById(R.id.editText)), 200);
        YoYo.with(Techniques.Wobble).duration(2700).playOn(findViewById(R.id.img));
        YoYo.with(Techniques.Shake).duration(3000).playOn(findViewById(R.id.txtNome));
        YoYo.with(Techniques.Wobble).duration(2504).playOn(findViewById(R.id.barraSobreEdittext));
        YoYo.with(Techniques.Shake).duration(1600).playOn(findViewById(R.id.imageView18));
        YoYo.with(Techniques.Wobble).duration(1800).playOn(findViewById(R.id.btnWink));
        YoYo.with(Techniques.Wobble).duration(1950).playOn(findViewById(R.id.btnAtencao));
        YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.imageView19));
        YoYo.with(Techniques.Wobble).duration(1600).playOn(findViewById(R.id.imgFoto));
        YoYo.with(Techniques.Wobble).duration(2220).playOn(findViewById(R.id.imageView20));
        YoYo.with(Techniques.Shake).duration(3000).playOn(findViewById(R.id.btnEnviar));
    }

    public void removeYoutubeThumbnail(View view) {
        // Once the card is hidden, the next send goes out as plain text, because sendTypedMessage
        // tests this visibility.
        findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
    }

    public void showEmoticons(View view) {
        // The icon follows the state before emojiPopup.c() runs: when a() is false, the
        // keyboard-hide icon tinted with the friend's scene color is shown; otherwise the plain
        // untinted ee_1 icon returns.
        AppCompatImageView img = (AppCompatImageView) view;
        if (!emojiPopup.a()) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_hide_black_24dp);
            Scene scene = Scene.fromJson(friend.getCoverPic());
            String name = scene.getName();
            int cor = scene.getCor();
            String imagem = scene.getImagem();
            drawable.setColorFilter(new PorterDuffColorFilter(cor, PorterDuff.Mode.SRC_ATOP));
            img.setImageDrawable(drawable);
        } else {
            img.setImageResource(R.drawable.ee_1);
            img.setColorFilter(null);
        }
        emojiPopup.c();
    }

    /**
     * Builds a dialog with a 4-column grid of winks. button3 previews the selected wink in the
     * dialog's own VideoView through playWinkOn, and button4 sends it with sendWink and closes the
     * dialog; both read the index from adapter.getPos().
     */
    public void showWinks(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.selecione_um_wink));
        dialog.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_selecionar_wink, null);
        RecyclerView recyclerView = layout.findViewById(R.id.rcWinks);
        ImageView imgWinkSelecionado = layout.findViewById(R.id.imgWinkSelecionado);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        WinksAdapter adapter = new WinksAdapter(this);
        recyclerView.setAdapter(adapter);
        // WinkImageObserver is given the adapter and the selected-wink image view.
        adapter.registerAdapterDataObserver(new WinkImageObserver(this, adapter, imgWinkSelecionado));
        layout.findViewById(R.id.button3).setOnClickListener(v -> {
            VideoView videoDialog = layout.findViewById(R.id.videview_dialog);
            playWinkOn(videoDialog, adapter.getPos());
        });

        layout.findViewById(R.id.button4).setOnClickListener(v -> {
            sendWink(adapter.getPos());
            dialog.dismiss();
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatedFriend(Friends amigo) {
        // Only events for the open friend's id replace friend and refresh the header; the nickname
        // dialog posts such events.
        if (amigo.getId() == friend.getId()) {
            friend = amigo;
            refreshHeader();
        }
    }

    // EVENTOS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatedMessage(Mensagens msg) {
        // Only messages whose sender is the open friend are added; others posted on the bus are
        // ignored here.
        if (msg.getDe() == friend.getId()) {
            messagesAdapter.add(msg);
        }
    }


    public void visitarAmigo(View view) {
        // Opens the friend's profile, passing friend.toPessoa() as the pessoa extra.
        startActivity(new Intent(this, TelaPerfil.class).putExtra("pessoa", friend.toPessoa()));
    }

    public static void showYoutubeExample(TelaConversaMSN telaConversaMSN, String url) {
        // Static bridge that forwards a pasted link to loadYoutubePreview.
        telaConversaMSN.loadYoutubePreview(url);
    }

    // nova mensagem recebida do firebase ou enviada por mim
    public void handleSnapshot(DataSnapshot snapshot) {
        Mensagens msg = snapshot.getValue(Mensagens.class);
        // A snapshot that does not map to a message, or whose id fails StringUtil.isValid, is
        // deleted from Firebase and skipped.
        if (msg == null || !StringUtil.isValid(msg.getId())) {
            snapshot.getRef().removeValue();
            return;
        }
        boolean recebida = false;
        // recebida is true for any sender other than the friend, which on this conversation path
        // means this user's own messages; those get enviado set below.
        if (msg.getDe() != friend.getId()) {
            recebida = true;
        }
        // se A MENSAGEM RECEBIDA FOI ENVIADA POR MIM
        if (recebida) {
            msg.setEnviado(true);
        } else {
            // A friend's message already marked visualizada is dropped here: it is not downloaded,
            // saved or added again.
            if (msg.isVisualizada()) {
                return;
            }
        }
        // baixar arquivos da mensagem
        if (!recebida) {
            // For the friend's media types, BaixarFiles fetches the attached file; text, wink and
            // other types need no download.
            switch (msg.getTipo()) {
                case Mensagens.VIDEO:
                case Mensagens.AUDIO:
                case Mensagens.IMAGE:
                case Mensagens.VOICE_MESSAGE:
                case Mensagens.FILE:
                    Intent i = new Intent(this, BaixarFiles.class);
                    i.putExtra("mensagem", msg);
                    startService(i);
                    break;
            }

            // SE A MENSAGEM RECEBIDA ESTÁ SENDO ABERTA NA TELA DE CHAT, ALTERAR PRO FIREBASE PARA VISUALIZADO
            if (!msg.isVisualizada()) {
                msg.setVisualizada(true);
                // Writing visualizada back to Firebase marks it seen for the sender. A wink plays
                // only on this first viewing, so a replayed snapshot will not play it again; a
                // WINK with message 3 plays reverencia.
                snapshot.getRef().child("visualizada").setValue(true);

                if (msg.getTipo() == Mensagens.WINK) {
                    playWink(Integer.parseInt(msg.getMessage()));
                }
            }
        }
        // SALVA A MENSAGEM NO BANCO DE DADOS
        saveMessage(msg);

        // Atualiza instantâneamente a mensagem na tela de chat e remova da tabela do firebase
        if (recebida) {
            // An own message the friend has seen is removed from Firebase through markRead, except
            // a VIDEO whose URL is not yet valid, which stays and is not added to the adapter in
            // this call.
            if (msg.isVisualizada()) {
                if (msg.getTipo() == Mensagens.VIDEO && !StringUtil.isValid(msg.toVideoMessage().getUrl())) {
                    return;
                }
                // caso a mensagem seja recebida e visualizada, removo ela do firebase
                markRead(snapshot);
            }
            // adiciona instantaneamente a mensagem no adapter
            messagesAdapter.add(msg);
            return;
        }
        // Messages from the friend reach the adapter here.
        messagesAdapter.add(msg);
    }

    public static RecyclerView.ItemDecoration getItemDecoration(TelaConversaMSN telaConversaMSN) {
        // Returns the unread marker, or null if onResume has never added one.
        return telaConversaMSN.unreadDecoration;
    }

    public static RecyclerView getRecyclerView(TelaConversaMSN telaConversaMSN) {
        // Exposes the conversation list view to helper classes.
        return telaConversaMSN.recyclerView;
    }

    public static boolean hasRecordPermissionFor(TelaConversaMSN telaConversaMSN) {
        // Static bridge to hasRecordPermission.
        return telaConversaMSN.hasRecordPermission();
    }

    public static float distanceFor(TelaConversaMSN telaConversaMSN, float x1, float y1, float x2, float y2) {
        // Static bridge to distance, which returns the result in dp.
        return telaConversaMSN.distance(x1, y1, x2, y2);
    }

    /**
     * On Oreo and later a 5-second one-shot starts and is cancelled after 1 second, so the phone
     * buzzes for about 1 second; older devices vibrate for 2 seconds.
     */
    public void vibrateNudge() {

        Vibrator v = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));

            final Handler handler = new Handler();
            handler.postDelayed(v::cancel, 1000);

        } else {
            v.vibrate(2000);
        }

    }

    /**
     * Same pattern as vibrateNudge, cut after 50 ms; older devices vibrate for 50 ms.
     */
    public void vibrateShort() {
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));

            final Handler handler = new Handler();
            handler.postDelayed(v::cancel, 50);

        } else {
            v.vibrate(50);
        }
    }

    public static Friends getContact(TelaConversaMSN telaConversaMSN) {
        // Exposes the open contact to helper classes.
        return telaConversaMSN.friend;
    }

    public static SharedPreferences getFontPrefs(TelaConversaMSN telaConversaMSN) {
        return telaConversaMSN.fontPrefs;
    }

    public static SharedPreferences getPreferences(TelaConversaMSN telaConversaMSN) {
        // Returns the same FONTCOLOR preferences as getFontPrefs.
        return getFontPrefs(telaConversaMSN);
    }

    public void shake() {
        // Plays the full nudge, the same as playNudge.
        playNudge();
    }

    public void refreshHeader() {
        // With no friend set, nothing in the header is touched.
        if (friend == null)
            return;

        // Rebuilds the menu so onPrepareOptionsMenu reflects the current favorite flag.
        invalidateOptionsMenu();

        // TITLE DA TOOLBAR
        TextView textView31 = findViewById(R.id.textView31);

        // The pattern {0}{1} joins the display name and the esta_digitando string with nothing
        // between them; this is the typing label.
        String text = MessageFormat.format("{0}{1}", friend.getNameToShow(), getString(R.string.esta_digitando));
        textView31.setText(text);

        applyTheme();

        final TextViewCLM txtNome = findViewById(R.id.txtNome);
        txtNome.setText(friend.getNameToShow());
        txtNome.setOnClickListener(this::visitarAmigo);

        TextViewCLM txtFrase = findViewById(R.id.txtFrase);
        txtFrase.setFrase(friend.getFrase(), -1);

        ImageView imgFoto = findViewById(R.id.img);

        // AvatarImageHelper loads the friend's photo together with the status into the header
        // image.
        AvatarImageHelper.loadAvatarWithStatus(this, imgFoto, friend.getFotoRight(), friend.getStatus());

        // Status 3 dims the avatar to 30% opacity; any other status shows it fully.
        findViewById(R.id.img).setAlpha(friend.getStatus() == 3 ? 0.3f : 1.0f);
        LinearLayout convites = findViewById(R.id.convites);

        // Status 0 hides the convites banner; any other status shows it with the status name in
        // lower case.
        if (friend.getStatus() == 0) {
            convites.setVisibility(View.GONE);
        } else {
            convites.setVisibility(View.VISIBLE);
            final TextView txtConvites = findViewById(R.id.txtConvites);
            txtConvites.setText(friend.getNameToShow() + " parece está " + getString(ChatHelpers.statusName(friend.getStatus())).toLowerCase() + " e pode não responder.");
        }
    }

    public static MensagensAdapterMSN getMessages(TelaConversaMSN telaConversaMSN) {
        return telaConversaMSN.messagesAdapter;
    }

    public void sendTypedMessage() {
        EditText editText = findViewById(R.id.editText);

        // The text is trimmed, so whitespace-only input sends nothing and leaves the field
        // untouched.
        final String mensagem = editText.getText().toString().trim();
        if (mensagem.isEmpty()) return;

        // With the preview card visible, the whole text goes to sendYoutube. Otherwise the field
        // is cleared before the registration check, so it empties even when isNotRegistered stops
        // the send.
        if (findViewById(R.id.ccYoutubeExample).getVisibility() == View.VISIBLE) {
            sendYoutube(mensagem);
        } else {
            editText.getText().clear();

            if (isNotRegistered()) {
                ChatHelpers.showCannotReceive(this, friend);
                return;
            }
            Mensagens msn = new Mensagens();
            msn.setMessage(mensagem);
            msn.setTipo(Mensagens.TEXT);

            // shouldNotify true makes sendMessage post a notification request after the write
            // succeeds.
            sendMessage(msn, true);
        }
    }

    public static void addMessage(TelaConversaMSN telaConversaMSN, Mensagens mensagens) {
        // Static bridge that passes the message to updateMessage.
        telaConversaMSN.updateMessage(mensagens);
    }

    /**
     * Deletes the given message from the local database on a worker thread; a failure is printed,
     * and the database is closed either way.
     */
    public final void updateMessage(final Mensagens msn) {
        new Thread(() -> {

            Banco banco = ChatHelpers.openDatabase(this);
            try {
                banco.mensagensDao().delete(msn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            banco.close();
        }).start();
    }

    /**
     * Salva a mensagem no banco de dados
     *
     * @param msn Mensagem para salvar
     */
    public void saveMessage(Mensagens msn) {
        // An insert failure is printed and ignored, and the database is closed either way.
        new Thread(() -> {

            Banco banco = ChatHelpers.openDatabase(this);
            try {
                banco.mensagensDao().insert(msn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            banco.close();
        }).start();
    }

    /**
     * Marca uma mensagem como lida, deletada do firebase
     *
     * @param snapshot Snapshot da mensagem a ser marcada como lida
     */
    public void markRead(DataSnapshot snapshot) {
        // marque como lida removendo do servidor
        new Thread(() -> snapshot.getRef().removeValue()).start();
    }

    /**
     * The menu is refreshed before the database write. FriendsChangedEvent is posted from the UI
     * thread after the update.
     */
    public void setFavorite(boolean val) {
        // The flag is set on the in-memory friend first, so the menu rebuilt by
        // invalidateOptionsMenu already shows the new state.
        friend.setFavorite(val);
        invalidateOptionsMenu();
        new Thread(() -> {

            Banco banco = ChatHelpers.openDatabase(this);
            banco.friendsDao().update(friend);
            banco.close();

            runOnUiThread(() -> EventBus.getDefault().post(new FriendsChangedEvent()));
        }).start();
    }

    /**
     * Packs the text and the preview fields into a YoutubeContent, whose toString becomes the
     * message body, and sends it as YOUTUBE_CONTENT.
     */
    public void sendYoutube(final String mensagem) {
        // SEND MESSAGE

        EditText editText = findViewById(R.id.editText);

        editText.getText().clear();
        YoutubeContent content = new YoutubeContent();

        content.setMessage(mensagem);
        content.setThumb(thumbnailUrl);
        content.setTitulo(videoTitle);

        // Clearing the fields means a later send uses only values from a new preview.
        thumbnailUrl = null;
        videoTitle = null;
        Mensagens msg = new Mensagens();
        msg.setMessage(content.toString());
        msg.setTipo(Mensagens.YOUTUBE_CONTENT);
        sendMessage(msg, true);
    }

    public final void registerListeners() {
        // Existing listener objects are reused and attached again; onPause removes and nulls them,
        // so each resume after a pause attaches a new pair.
        if (messageListener == null) {
            messageListener = new MessagesChildListener(this);
        }
        Query msgsReceb = ChatHelpers.conversation(friend);
        msgsReceb.addChildEventListener(messageListener);

        if (userListener == null) {
            userListener = new UserChildListener(this);
        }
        // userListener watches the current user's events node, the same path shape setTyping
        // writes on the friend's side.
        DatabaseReference userMsns = ChatHelpers.events(currentUser.getId(), currentUser.getUid());
        userMsns.addChildEventListener(userListener);
    }

    /**
     * Maps wink indices 0 to 15 to raw videos and sets the root view's background; any other index
     * falls back to balao and leaves the background unchanged. Wink 1 plays nave on an rgb(51, 51,
     * 51) background.
     */
    public void playWink(int wink) {
        int idvideo;
        switch (wink) {
            case 0:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.balao;
                break;
            case 1:
                idvideo = R.raw.nave;
                videoView.getRootView().setBackgroundColor(Color.rgb(51, 51, 51));
                break;
            case 2:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.porco;
                break;
            case 3:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.reverencia;
                break;
            case 4:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.sapo;
                break;
            case 5:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.lampada;
                break;
            case 6:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.quebrando;
                break;
            case 7:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.beijo;
                break;
            case 8:
                videoView.getRootView().setBackgroundColor(Color.rgb(51, 51, 175));
                idvideo = R.raw.lingua;
                break;
            case 9:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.sorvete;
                break;
            case 10:
                videoView.getRootView().setBackgroundColor(Color.rgb(133, 53, 133));
                idvideo = R.raw.danca;
                break;
            case 11:
                videoView.getRootView().setBackgroundColor(Color.rgb(52, 93, 174));
                idvideo = R.raw.coracao;
                break;
            case 12:
                videoView.getRootView().setBackgroundColor(Color.rgb(176, 173, 255));
                idvideo = R.raw.mao;
                break;
            case 13:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.mulher_rindo;
                break;
            case 14:
                videoView.getRootView().setBackgroundColor(Color.rgb(52, 174, 51));
                idvideo = R.raw.lado;
                break;
            case 15:
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.fart_guy;
                break;
            default:
                idvideo = R.raw.balao;
                break;
        }
        videoView.setVisibility(VideoView.VISIBLE);
        // An android.resource URI names a raw resource by package name and numeric id.
        String uriPath = "android.resource://" + getPackageName() + "/" + idvideo;
        Uri uri = Uri.parse(uriPath);
        videoView.setVideoURI(uri);
        // The video is shown at 0.9 alpha until its first frame renders, then set to full opacity.
        videoView.setAlpha(0.9F);
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(mp -> {
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setAlpha(1);
                    return true;
                }
                return false;
            });
        });
        videoView.seekTo(0);
        // When the video ends it is suspended and hidden, and applyTheme restores the chat colors
        // that the wink background replaced.
        videoView.setOnCompletionListener(mp -> {
            videoView.suspend();
            videoView.setVisibility(VideoView.GONE);
            applyTheme();
        });
    }

    /**
     * Distance between two touch points in dp: from (0, 0) to (30, 40) is 50 px, which is 25 dp at
     * density 2.0.
     */
    public final float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // distância em px convertida para dp
        return (float) Math.sqrt(dx * dx + dy * dy) / getResources().getDisplayMetrics().density;
    }

    /**
     * Pushes onto the friend's ChatHelpers.events node, the same path shape registerListeners
     * watches for the current user. Each call adds a new child, and tipo 138 is what handleTyping accepts.
     */
    public void setTyping(final boolean digitando) {
        DatabaseReference userMsns = ChatHelpers.events(friend.getId(), friend.getUid());
        DatabaseReference msnStusRef = userMsns.push();
        msnStusRef.setValue(new ChatState(digitando, ChatState.TYPING));
    }

    /**
     * A scene whose name fails StringUtil.isValid falls back to the default cover. The activity
     * color is the scene color passed through ChatHelpers.lighter with 0.9, while both floating
     * buttons use the raw scene color.
     */
    public void applyTheme() {
        Scene scene = Scene.fromJson(friend.getCoverPic());
        if (!StringUtil.isValid(scene.getName())) {
            scene = new Scene(Scene.getDefaultCover());
        }

        Scene.changeActivityColor(this, ChatHelpers.lighter(scene.getCor(), 0.9F));

        FloatingActionButton fabDown = findViewById(R.id.fabDown);
        FloatingActionButton fabIcon = findViewById(R.id.btnEnviar);
        fabIcon.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
        fabDown.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));

        ImageView imgCover = findViewById(R.id.imgCover);
        ImageButton returnBack = findViewById(R.id.btnBack);
        // A custom scene loads its image URL with Glide and tints the back button once the image
        // is ready; built-in scenes do the same at once from their drawable. The tint is white on
        // a dominant color that ChatHelpers.isLight rejects, black otherwise.
        if (scene.getName().equals("custom")) {


            Glide.with(TelaConversaMSN.this).load(scene.getImagem())
                    .placeholder(R.drawable.top_old_background).centerCrop().error(R.drawable.testeste)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on and show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            Palette palette = Palette.from(drawable.getBitmap()).generate();
                            // White is the fallback when Palette finds no dominant swatch.
                            int firstColor = palette.getDominantColor(0xffffffff);
                            boolean isLight = ChatHelpers.isLight(firstColor);
                            if (!isLight) {
                                returnBack.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            } else {
                                returnBack.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                            }
                            return false;
                        }
                    })
                    .into(imgCover);
        } else {
            // set cover png
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(scene.getResourceImage());
            Palette palette = Palette.from(drawable.getBitmap()).generate();
            int firstColor = palette.getDominantColor(0xffffffff);
            boolean isLight = ChatHelpers.isLight(firstColor);
            if (!isLight) {
                returnBack.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                returnBack.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            imgCover.setImageResource(scene.getResourceImage());
        }
    }

    /**
     * Aplica estilo pré-configurado da mensagem
     */
    public void applyFontStyle(final TextView txtExemplo) {
        SharedPreferences prefs = fontPrefs;
        boolean riscado = prefs.getBoolean("RISCADO", false);
        boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        boolean italico = prefs.getBoolean("ITALICO", false);
        boolean negrito = prefs.getBoolean("NEGRITO", false);
        // Flags are set with OR and cleared with AND-NOT, so other paint flags stay as they were.
        if (riscado) txtExemplo.setPaintFlags(txtExemplo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else {
            final int flags = txtExemplo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
            txtExemplo.setPaintFlags(flags);
        }
        if (sublinhado) txtExemplo.setPaintFlags(txtExemplo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else {
            final int flags = txtExemplo.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG;
            txtExemplo.setPaintFlags(flags);
        }

        // Bold and italic together give BOLD_ITALIC; NEGRITO true with ITALICO false gives BOLD.
        if (italico && negrito) txtExemplo.setTypeface(null, Typeface.BOLD_ITALIC);
        else if (!italico && negrito) txtExemplo.setTypeface(null, Typeface.BOLD);
        else if (italico) txtExemplo.setTypeface(null, Typeface.ITALIC);
        else txtExemplo.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Configures a recorder only when none exists, gives it a new output file each time, and
     * returns the path, or null when prepare or start fails. The cache path, audio, the current
     * millis and the friend id join with no separator: cache dir /x, time 5 and friend 7 give
     * /xaudio57.
     */
    public String startRecording() {

        if (recorder == null) {
            recorder = new MediaRecorder();
            // MediaRecorder needs the audio source before the output format and the format before
            // the encoder; the output file is set before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 3GPP container with AAC audio at 44.1 kHz and 128 kbps.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        String audioId = getExternalCacheDir().getAbsolutePath() + "audio" + System.currentTimeMillis() + friend.getId();
        recorder.setOutputFile(audioId);

        try {
            recorder.prepare();
            recorder.start();
            return audioId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean hasRecordPermission() {
        // Before Marshmallow, permissions are granted at install, so this returns true; later it
        // checks RECORD_AUDIO at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return !(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Measures the file with a throwaway MediaPlayer. Under 1000 ms it shows the hold-to-record
     * hint and sends nothing; an unregistered friend gets the cannot-receive notice instead.
     */
    public void sendVoice(final String finalDir) {
        final Gson gson = new Gson();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(finalDir);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        if (duration < 1000) {
            Toasty.info(this, R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz).show();
            return;
        } else if (friend.getParaId().length() < 55) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }

        // The JSON body first holds only the local path and duration; the storage path is added as
        // url after the upload.
        VoiceMessage audio = new VoiceMessage();
        audio.setPathEnviado(finalDir);
        audio.setDuration(duration);
        Mensagens msn = new Mensagens();
        msn.setDe(UserSession.getInstance(this).getId());
        msn.setPara(friend.getId());
        msn.setMessage(gson.toJson(audio));
        msn.setTipo(Mensagens.VOICE_MESSAGE);
        msn.setColor(fontPrefs.getInt("COLOR", Color.parseColor("#1aa18d")));
        msn.setTime(System.currentTimeMillis());
        msn.setParaId(friend.getParaId());
        // The message is pushed to the same ChatHelpers.conversation(friend) path as sendMessage,
        // and its id comes from the pushed key, set before the list (whose lookups compare ids)
        // holds it.
        DatabaseReference msnDb = ChatHelpers.conversation(friend).push();
        msn.setId(msnDb.getKey());
        // Unlike sendMessage, this inserts into the list and notifies the recycler directly,
        // before anything is uploaded.
        messagesAdapter.getList().add(msn);
        recyclerView.getAdapter().notifyItemInserted(messagesAdapter.getList().indexOf(msn));

        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The file is stored under paraId/voices/<message id>, so each voice note gets its own
        // object.
        StorageReference reference = storage.getReference().child(msn.getParaId()).child("voices").child(msn.getId());

        UploadTask task = reference.putFile(Uri.fromFile(new File(finalDir)));
        task.addOnCompleteListener(task2 -> {
            if (task2.isSuccessful()) {
                audio.setUrl(reference.getPath());
                msn.setMessage(gson.toJson(audio));
                // On write success the message is flagged as sent, updated in the local database
                // and passed to messagesAdapter.add, whose list already holds it by id.
                msnDb.setValue(msn).addOnSuccessListener(aVoid -> {
                    msn.setEnviado(true);
                    msn.updateOnDb(TelaConversaMSN.this);
                    messagesAdapter.add(msn);
                });
                // notifyMessage runs right after setValue is called, without waiting for the write
                // to finish.
                notifyMessage(msn, "sms");
            }
        });
    }

    /**
     * The wink index travels as the message text; handleSnapshot on the other side and sendMessage
     * here parse it back with Integer.parseInt.
     */
    public void sendWink(int pos) {
        if (isNotRegistered()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }
        Mensagens won = new Mensagens();
        won.setTipo(Mensagens.WINK);
        won.setMessage(String.valueOf(pos));
        sendMessage(won, true);
    }

    /**
     * Stamps sender, receiver, paraId, time and the current styles, and shows and saves the
     * message at once, before the Firebase write completes. On success it notifies with
     * getTipoText() if shouldNotify is true, plays a wink, marks it sent and updates it; on
     * failure MessageSendFailureListener takes over.
     */
    public void sendMessage(final Mensagens msn, final boolean shouldNotify) {
        SharedPreferences prefs = fontPrefs;
        int cor = prefs.getInt("COLOR", Color.parseColor("#1aa18d"));
        int fonte = prefs.getInt("FONTE", 0);
        boolean riscado = prefs.getBoolean("RISCADO", false);
        boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        boolean italico = prefs.getBoolean("ITALICO", false);
        boolean negrito = prefs.getBoolean("NEGRITO", false);

        msn.setDe(currentUser.getId());
        msn.setPara(friend.getId());
        msn.setItalico(italico);
        // New messages always start unseen and unsent; the success callback flips enviado.
        msn.setVisualizada(false);
        msn.setEnviado(false);
        msn.setSublinhado(sublinhado);
        msn.setNegrito(negrito);
        msn.setParaId(friend.getParaId());
        msn.setTime(System.currentTimeMillis());
        msn.setColor(cor);
        msn.setFont(fonte);
        msn.setRiscado(riscado);

        DatabaseReference msnStusRef = ChatHelpers.conversation(friend).push();
        // The pushed key becomes the id before the adapter or database sees the message.
        msn.setId(msnStusRef.getKey());
        msnStusRef.setValue(msn).addOnSuccessListener(aVoid -> {
            if (shouldNotify) notifyMessage(msn, msn.getTipoText());
            if (msn.getTipo() == Mensagens.WINK) playWink(Integer.parseInt(msn.getMessage()));
            msn.setEnviado(true);
            msn.updateOnDb(this);
            messagesAdapter.add(msn);
        }).addOnFailureListener(new MessageSendFailureListener(this, msn));
        messagesAdapter.add(msn);
        recyclerView.scrollToPosition(messagesAdapter.getList().indexOf(msn));
        // Stores the unsent copy; updateOnDb in the success callback rewrites it as sent.
        saveMessage(msn);
    }

    /**
     * A paraId shorter than 55 characters counts as not registered. Every sending path checks this
     * and hands off to ChatHelpers.showCannotReceive instead of sending.
     */
    public boolean isNotRegistered() {
        return friend.getParaId().length() < 55;
    }

    /**
     * Same index-to-video table as playWink, for the wink dialog's VideoView. It starts fully
     * transparent and is drawn on top with setZOrderOnTop, and it turns opaque and drops its info
     * listener when rendering starts. An index above 15 is used directly as the resource id.
     */
    public void playWinkOn(final VideoView videoDialog, int wink) {
        int idvideo;
        switch (wink) {
            case 0:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.balao;
                break;
            case 1:
                idvideo = R.raw.nave;
                videoDialog.getRootView().setBackgroundColor(Color.rgb(51, 51, 51));
                break;
            case 2:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.porco;
                break;
            case 3:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.reverencia;
                break;
            case 4:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.sapo;
                break;
            case 5:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.lampada;
                break;
            case 6:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.quebrando;
                break;
            case 7:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.beijo;
                break;
            case 8:
                videoDialog.getRootView().setBackgroundColor(Color.rgb(51, 51, 175));
                idvideo = R.raw.lingua;
                break;
            case 9:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.sorvete;
                break;
            case 10:
                videoDialog.getRootView().setBackgroundColor(Color.rgb(133, 53, 133));
                idvideo = R.raw.danca;
                break;
            case 11:
                videoDialog.getRootView().setBackgroundColor(Color.rgb(52, 93, 174));
                idvideo = R.raw.coracao;
                break;
            case 12:
                videoDialog.getRootView().setBackgroundColor(Color.rgb(176, 173, 255));
                idvideo = R.raw.mao;
                break;
            case 13:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.mulher_rindo;
                break;
            case 14:
                videoDialog.getRootView().setBackgroundColor(Color.rgb(52, 174, 51));
                idvideo = R.raw.lado;
                break;
            case 15:
                videoDialog.getRootView().setBackgroundColor(Color.WHITE);
                idvideo = R.raw.fart_guy;
                break;
            default:
                idvideo = wink;
                break;
        }
        videoDialog.setVisibility(VideoView.VISIBLE);
        String uriPath = "android.resource://" + getPackageName() + "/" + idvideo;
        Uri uri = Uri.parse(uriPath);
        videoDialog.setVideoURI(uri);
        videoDialog.setAlpha(0.f);
        videoDialog.setZOrderOnTop(true);
        videoDialog.setVisibility(View.VISIBLE);

        videoDialog.setOnPreparedListener(mp -> {
            videoDialog.setVisibility(View.VISIBLE);
            videoDialog.start();
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoDialog.setAlpha(1);
                    mediaPlayer.setOnInfoListener(null);
                    return true;
                }
                return false;
            });
        });
        videoDialog.seekTo(0);
        videoDialog.setOnCompletionListener(mp -> {
            videoDialog.suspend();
            videoDialog.setVisibility(VideoView.GONE);
            // On completion the dialog's root goes back to white instead of the chat theme being
            // reapplied.
            videoDialog.getRootView().setBackgroundColor(Color.WHITE);
        });
    }

    /**
     * Posts the message and a text label to the server to notify the friend's phone; null response
     * and error listeners are passed, so the outcome is not observed here.
     */
    public void notifyMessage(Mensagens msn, String text) {
        // request para notificar outro celular da mensagem

        // configurar volley

        Request<String> request = new SendMessageRequest(this, Request.Method.POST, "https://chat-api.example/notificamensagem", null, null, text, msn);
        request.setRetryPolicy(new FixedRetryPolicy());

        App.requestQueue.add(request);
    }

    /**
     * Saves the flag for whichever of the four checkboxes changed, keyed by its view id, then
     * restyles the sample from all stored flags.
     */
    private class FontStyleListener implements CompoundButton.OnCheckedChangeListener {
        public TextView txtExemplo;

        public FontStyleListener(TextView txtExemplo) {
            this.txtExemplo = txtExemplo;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.chRiscado:
                    getFontPrefs(TelaConversaMSN.this).edit().putBoolean("RISCADO", isChecked).apply();
                    break;
                case R.id.chSublinhado:
                    getFontPrefs(TelaConversaMSN.this).edit().putBoolean("SUBLINHADO", isChecked).apply();
                    break;
                case R.id.chNegrito:
                    getFontPrefs(TelaConversaMSN.this).edit().putBoolean("NEGRITO", isChecked).apply();
                    break;
                case R.id.chItalico:
                    getFontPrefs(TelaConversaMSN.this).edit().putBoolean("ITALICO", isChecked).apply();
                    break;
            }
            // apply() updates the in-memory preferences at once, so applyFontStyle already reads
            // the flag just written.
            applyFontStyle(txtExemplo);
        }
    }
}
