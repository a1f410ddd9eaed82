/*
 * Runs the chat screen for one contact. Stored messages are read from a local Room database on a
 * worker thread and shown in a RecyclerView. Firebase child listeners then keep the list current,
 * and their snapshots reach handleChildSnapshot and handleTypingSnapshot. Each outgoing message
 * takes the sender's style preferences and a Firebase push key as its id, is written remotely and
 * locally, and triggers a Volley notification request. The friend field, the FONTCOLOR
 * preferences, messagesAdapter and rcMensagens are shared by many methods. onCreate needs the
 * friend extra, onResume builds the adapter before registering listeners, onPause removes them,
 * and onStart/onStop bound EventBus delivery.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.chat.ui.ChildMessageListener;
import app.chat.ui.ConversaNudgeReceiver;
import app.chat.ui.ConversaTextWatcher;
import app.chat.ui.ContactInfoRequest;
import app.chat.ui.DecorationObserver;
import app.chat.ui.ConversaFontSelectListener;
import app.chat.ui.HideKeyboardOnDismiss;
import app.chat.ui.MessageFailureListener;
import app.chat.ui.ScrollToBottomListener;
import app.chat.ui.ConversaSendMessageRequest;
import app.chat.ui.ShowKeyboardOnDismiss;
import app.chat.ui.UnreadCounterObserver;
import app.chat.ui.UserChatListener;
import app.chat.ui.ConversaVoiceRecordTouchListener;
import app.chat.ui.ConversaWinkImageObserver;
import app.chat.ui.WinkRequest;
import app.chat.ui.decoration.UnreadDecoration;
import app.events.FriendsChangedEvent;
import app.model.ChatState;
import app.model.Scene;
import app.model.UserSession;
import app.media.AudioContextWrapper;
import app.media.AvatarImageHelper;
import app.media.FixedRetryPolicy;
import app.support.check.common.Preconditions;
import b.n.a.f_2;
import b.n.a.m;
import com.bumptech.glide.Glide;
import app.common.base.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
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
import com.google.gson.Gson;
import com.elnerel.emoji.Adapters.MensagensAdapter;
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

public class TelaConversa extends AppCompatActivity {



    /**
     * Created in onResume only after the background load finishes, so it stays null until then and
     * again after onDestroy. handleChildSnapshot, updatedMessage, sendMessage and sendVoiceMessage
     * all use it without a null check.
     */
    public MensagensAdapter messagesAdapter;
    /**
     * Both chat listeners are created lazily in registerChatListeners. onPause removes them and
     * sets them to null, so each resume attaches exactly one fresh instance of each.
     */
    public ChildEventListener friendChatListener;
    public ChildEventListener userChatListener;
    /**
     * Registered in every onResume and unregistered in onPause, so nudge broadcasts are handled
     * only while the screen is in the foreground.
     */
    public NudgeReceiver nudgeReceiver;
    /**
     * Looked up again in each onResume because onPause stops playback and sets this to null.
     * playEmoticon plays full-screen wink videos in it.
     */
    public VideoView videoView;
    /**
     * Set by startRecording. stopVoiceRecording releases it and sets it back to null, whether stop
     * succeeds or throws.
     */
    public MediaRecorder mediaRecorder;
    /**
     * Static, so one value is shared by every instance of this screen. It holds the open contact's
     * id while resumed and -1 after onPause.
     */
    public static int currentFriendId;
    public UserSession userSession;
    /**
     * Opened in onResume from the "FONTCOLOR" file. It holds the COLOR, FONTE, RISCADO,
     * SUBLINHADO, ITALICO and NEGRITO keys, which the style dialog writes and each send reads.
     */
    public SharedPreferences prefs;
    public TextView txtUnread;
    public RecyclerView rcMensagens;
    public FloatingActionButton fab;
    /**
     * Assigned only when the loaded list has unread incoming messages, so getItemDecoration can
     * return null.
     */
    public RecyclerView.ItemDecoration decoration;
    public m emojiPopup;
    /**
     * playYoutubeLink fills these two fields from the oEmbed response. sendYoutubeLink copies them
     * into the message and clears them, so one preview never leaks into the next link.
     */
    public String youtubeTitulo;
    public String youtubeCoverLink;
    /**
     * Kept as a field so the null check in onResume attaches the watcher once per activity
     * instance, even though onResume runs many times.
     */
    public ConversaTextWatcher textWatcher;



    /**
     * Comes from the "friend" intent extra, or from saved state on recreation. updatedFriend
     * replaces it when an event for the same id arrives. onCreate and most handlers dereference it
     * directly, so the screen must be started with this extra.
     */
    public Friends friend;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_conversa);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only this extra supplies friend in onCreate. Without it, the cancel call below
        // dereferences null.
        if (getIntent().hasExtra("friend")){
            friend = getIntent().getParcelableExtra("friend");
        }
        userSession = UserSession.getInstance(this);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notifications for this conversation use the friend id as their notification id, so
        // opening the chat clears the matching notification.
        manager.cancel(friend.getId());

        // Keeps the keyboard closed on entry; the rename sheet and the input field open it
        // explicitly later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before onResume, because the adapter setup there relies on rcMensagens and
        // txtUnread being assigned here.
        setupChatView();

        RippleBackground rippleBackground = findViewById(R.id.content);

        // The record button gets a touch listener built with this activity and the ripple view.
        // The recording calls it makes go through startRecording, prepareRecording and the static
        // sendAudio forwarder.
        findViewById(R.id.imageView19).setOnTouchListener(new ConversaVoiceRecordTouchListener(this, rippleBackground));

        if ((android.os.Build.VERSION.SDK_INT >= 23)) {
            // Asks for storage write access with request code 200 on API 23 and above, when it has
            // not been granted yet.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Marshmallow+
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tela_conversa, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter before destruction so the RecyclerView stops holding it. The null
        // adapter makes a later onResume build a new one.
        if (rcMensagens != null) {
            rcMensagens.setAdapter(null);
            messagesAdapter = null;
        }
        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Contact removal asks for confirmation first. Only a response body exactly equal to
            // "sucesso" unsubscribes the topic, deletes the local row, shows a toast and closes
            // the screen. Any other body does nothing.
            case R.id.opRemover:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.voce_deseja_excluir_o_contato);
                builder.setMessage(getString(R.string.voce_tem_certeza_que_deseja_remover) + " " + friend.getName() + " ?");
                builder.setPositiveButton(getString(R.string.sim), (dialog1, which) -> {

                    com.android.volley.Request<String> request = new ContactInfoRequest(this, Request.Method.POST,
                            "https://messenger-api.example/deletarcontato", response -> {
                        if (response.equals("sucesso")) {

                            // The push topic for this contact is "user_friends_" plus the friend
                            // id. It is dropped together with the local row.
                            FirebaseMessaging.getInstance()
                                    .unsubscribeFromTopic("user_friends_" + friend.getId());
                            // The Room delete runs on a new thread. Banco is opened and closed
                            // around the single call, as elsewhere in this class.
                            new Thread(() -> {
                                Banco database = ChatHelpers.openDatabase(this);
                                database.friendsDao().delete(friend);
                                database.close();
                                runOnUiThread(() -> {
                                    Toasty.success(this, friend.getName() + " " + getString(R.string.removido)).show();
                                    finish();
                                });
                                // Posted from the worker thread after the UI work is queued.
                                // Subscribers receive it on whatever thread mode they declare.
                                EventBus.getDefault().post(new FriendsChangedEvent());

                            }).start();
                        }
                    }, error -> {
                        // A network or server error only shows a generic toast. Nothing local
                        // changes and the dialog is already gone.
                        Toasty.error(this, getString(R.string.algo_deu_errado)).show();
                        error.printStackTrace();
                    });
                    // Every Volley request in this class uses FixedRetryPolicy and the shared
                    // App.requestQueue.
                    request.setRetryPolicy(new FixedRetryPolicy());
                    App.requestQueue.add(request);
                });
                builder.setNegativeButton(getString(R.string.nao), null);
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
            case R.id.opAudios:
                // The menu reuses the button handlers and passes a null view; none of these three
                // methods reads its view argument.
                enviarAudio(null);
                break;
            case R.id.opVideos:
                enviarVideos(null);
                break;
            case R.id.opDocumentos:
                enviarDocumento(null);
                break;
            // The nickname sheet is tinted with the user's own scene colour (UserSession), not the
            // friend's.
            case R.id.opAlterarApelido:

                View sheet = LayoutInflater.from(this).inflate(R.layout.alterar_apelido, null);
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, 0);
                bottomSheetDialog.setContentView(sheet);
                bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                bottomSheetDialog.setCancelable(true);
                EditText edt = sheet.findViewById(R.id.edtFraseRap);
                bottomSheetDialog.setOnDismissListener(new ShowKeyboardOnDismiss(TelaConversa.this));
                int cor = UserSession.getInstance(this).getScene().getCor();

                FloatingActionButton fab = sheet.findViewById(R.id.fab);
                fab.setBackgroundTintList(ColorStateList.valueOf(cor));
                // A dialog keeps a single dismiss listener, so this call replaces the
                // ShowKeyboardOnDismiss set a few lines above. Hiding the keyboard is what runs on
                // dismiss.
                bottomSheetDialog.setOnDismissListener(new HideKeyboardOnDismiss(TelaConversa.this));
                fab.setOnClickListener(v -> {
                    // An empty field keeps the sheet open and saves nothing.
                    if (edt.getText().toString().isEmpty())
                        return;

                    // The shared friend object changes before the database write, so the in-memory
                    // nickname is already new while the update is still running.
                    friend.setNickName(edt.getText().toString());
                    new Thread(() -> {
                        Banco database = ChatHelpers.openDatabase(TelaConversa.this);
                        database.friendsDao().update(friend);
                        database.close();
                        // Posting the Friends object reaches updatedFriend here on the main
                        // thread. Because the id matches, the header is refreshed with the new
                        // name.
                        EventBus.getDefault().post(friend);

                        runOnUiThread(bottomSheetDialog::dismiss);
                    }).start();

                });


                edt.setText(friend.getNickName());
                bottomSheetDialog.show();
                edt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The sheet is shown and focused before the keyboard is forced open, so input goes
                // to the nickname field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

                break;
            case R.id.opConfig:
                // configuraCorFonte ignores its view argument, so the menu item's action view,
                // which may be null, is fine here.
                configuraCorFonte(item.getActionView());
                break;
            case R.id.opLimparConversa:
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
                dialog.setTitle(R.string.voce_deseja_limpar_a_conversa);
                dialog.setNegativeButton(R.string.nao, null);
                dialog.setPositiveButton(R.string.sim, (dialog12, which) -> {
                    new Thread(() -> {
                        Banco database = ChatHelpers.openDatabase(this);
                        // Deletes every local message stored for this participant id. The adapter
                        // is cleared only after that delete completes.
                        database.mensagensDao().deleteByParticipant(friend.getId());
                        database.close();
                        runOnUiThread(() -> {

                            messagesAdapter.clear();
                        });
                    }).start();
                });
                dialog.show();
                break;

        }
        // Handled items still fall through to the superclass, which also lets the home/up button
        // work.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();



        if (friend != null) {

            // Marks this contact as the one on screen. The load below filters against this value.
            currentFriendId = friend.getId();
        }

        videoView = findViewById(R.id.videoView);

        // This filter and receiver pair is undone in onPause. Registering again on each resume is
        // what keeps them balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.chatlivemessenger.Receiver.NudgeReceiver");
        nudgeReceiver = new ConversaNudgeReceiver(this);
        registerReceiver(nudgeReceiver, filter);
        prefs = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);

        // The adapter is null only on the first resume of an instance, or after onDestroy. Later
        // resumes keep the list and just re-attach listeners.
        if (messagesAdapter == null) {

            // create another db thread
            RoomDatabase.Builder<Banco> bancoBuilder = Room.databaseBuilder(this, Banco.class, "amigos");
            Banco banco = bancoBuilder.build();

            // run same thread for get messages by para id and select participant
            // to avoid open database more times
            new Thread(() -> {
                // The list is read before deleteByDe runs, so messages from the friend that are
                // deleted here still appear in this load.
                List<Mensagens> list = banco.mensagensDao().getMessagesByParaId(friend.getParaId());
                banco.mensagensDao().deleteByDe(friend.getId());
                banco.close();
                runOnUiThread(() -> {
                    int unreadCount = 0;

                    // Each row involving neither side of this conversation is dropped. The break
                    // right after remove is needed, because continuing a for-each after changing
                    // its list throws ConcurrentModificationException. As written, the first such
                    // row is removed and counting stops there.
                    for (Mensagens i : list) {
                        if (i.getDe() != currentFriendId && i.getPara() != currentFriendId) {
                            list.remove(i);
                            break;
                        }

                        // Unread means received (not isISent) and not yet viewed. For example, a
                        // list ending with two such messages gives unreadCount 2, which becomes
                        // UnreadDecoration(2).
                        if (!i.isISent() && !i.isVisualizada())
                            unreadCount++;
                    }

                    messagesAdapter = new MensagensAdapter(TelaConversa.this, list, friend.getId());
                    if (unreadCount != 0) {
                        decoration = new UnreadDecoration(unreadCount);
                        rcMensagens.addItemDecoration(decoration);
                    }

                    rcMensagens.setAdapter(messagesAdapter);
                    messagesAdapter.registerAdapterDataObserver(new UnreadCounterObserver(TelaConversa.this));
                    // Jumps without animation to the last item. For three messages pos is 2.
                    int pos = messagesAdapter.getItemCount() - 1;
                    rcMensagens.scrollToPosition(pos);
                    // The scroll listener and both data observers get this activity and read
                    // fields through the static forwarders at the end of the class.
                    rcMensagens.addOnScrollListener(new ScrollToBottomListener(TelaConversa.this));
                    rcMensagens.getAdapter().registerAdapterDataObserver(new DecorationObserver(TelaConversa.this));
                    // Listeners are registered only after the adapter exists. handleChildSnapshot and
                    // updatedMessage call messagesAdapter.add without a null check, so moving this
                    // earlier would let a snapshot arrive before there is an adapter to receive
                    // it.
                    registerChatListeners();

                });
            }).start();
        } else {
            // The adapter already exists, but onPause removed the chat listeners, so they must be
            // attached again.
            registerChatListeners();
        }

        refreshFriendHeader();

        // Enter-to-send is opt-in through the ENTERENVIA flag in the "DESIGN" preferences. When it
        // is on, ACTION_DOWN of Enter or D-pad centre sends and consumes the key, and other keys
        // pass through.
        if (getSharedPreferences("DESIGN", MODE_PRIVATE).getBoolean("ENTERENVIA", false)) {
            ((EditText) findViewById(R.id.editText)).setOnKeyListener((view, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
                        sendMessageFromInput();
                        return true;
                    }
                }
                return false;
            });
        }

        EditText edtText = findViewById(R.id.editText);
        if (textWatcher == null) {
            textWatcher = new ConversaTextWatcher(this);
            edtText.addTextChangedListener(textWatcher);
        }

        ViewFlipper viewFlipper = findViewById(R.id.imageView7);
        // The flipper cycles its children every 500 ms while the screen is resumed.
        viewFlipper.setFlipInterval(500);

        viewFlipper.startFlipping();
        /*
            User has open activity with nudge launch option
         */
        if (getIntent().hasExtra("nudge")) {
            // playNudge removes the "nudge" extra, so a later resume of the same intent does not
            // replay it.
            playNudge();
        }

        if (getIntent().hasExtra("TEXTEXTRA")) {
            // "TEXTEXTRA" is not removed, so each resume writes it into the input again while the
            // intent carries it.
            edtText.setText(getIntent().getExtras().getString("TEXTEXTRA"));
        }

        // The send button and the Enter shortcut share sendMessageFromInput.
        findViewById(R.id.btnEnviar).setOnClickListener(view -> sendMessageFromInput());

    }

    public void setupChatView() {
        txtUnread = findViewById(R.id.txtNumbersNaoLidas);
        rcMensagens = findViewById(R.id.rcConversa);
        // A fixed-size, non-nested vertical list. Turning off the item animator stops each adapter
        // change from animating.
        rcMensagens.setHasFixedSize(true);
        rcMensagens.setNestedScrollingEnabled(false);
        LinearLayoutManager manager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        rcMensagens.setLayoutManager((manager1));
        fab = findViewById(R.id.fabDown);
        rcMensagens.setItemAnimator(null);

        findViewById(R.id.editText).setOnClickListener(view -> {
            // emojiPopup is assigned in onStart, which runs after onCreate and before any tap.
            // Tapping the input while the popup is open closes it and restores the ee_1 icon,
            // undoing the icon swap in showEmoticons.
            if (emojiPopup.isShowing()){
                ImageView imageView = findViewById(R.id.imageView18);
                imageView.setImageResource(R.drawable.ee_1);
                imageView.setColorFilter(null);
                emojiPopup.dismiss();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every later resource or service lookup of this activity goes through the
        // AudioContextWrapper around the base context.
        super.attachBaseContext(new AudioContextWrapper(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so updatedFriend and updatedMessage receive
        // events only while the screen is visible.
        EventBus.getDefault().register(this);

        View rootView = findViewById(R.id.editText);
        Preconditions.checkNotNull(rootView, "The root View can't be null");
        EditText editText = findViewById(R.id.editText);
        f_2.a.a();
        Preconditions.checkNotNull(editText, "EditText can't be null");
        // A new object of type m is built around the edit text on each start and replaces the
        // previous one in emojiPopup. showEmoticons and the input click handler then use it.
        m popup = new m(rootView, editText, null, null, 0, 0, 0, 0, null);
        popup.a_5 = null;
        popup.a = null;
        emojiPopup = popup;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save list state
        if (rcMensagens.getLayoutManager() == null)
            return;
        Parcelable mListState = rcMensagens.getLayoutManager().onSaveInstanceState();
        savedInstanceState.putParcelable("rcState", mListState);
        // The friend is saved next to the list state, so onRestoreInstanceState restores both
        // under the same "rcState" check.
        savedInstanceState.putParcelable("friend", friend);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Retrieve list state and list/item positions
        if (savedInstanceState.containsKey("rcState")) {
            // onRestoreInstanceState runs after onCreate, so the intent extra is already in friend
            // by now. This replaces it with the saved copy.
            friend = savedInstanceState.getParcelable("friend");
            Parcelable mListState = savedInstanceState.getParcelable("rcState");
            rcMensagens.getLayoutManager().onRestoreInstanceState(mListState);
        }
    }

    public void playNudge() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The bright-screen wake lock is acquired with a 6000 ms timeout, so it releases itself
        // with no explicit release call.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                , "clm:myapp");
        wakeLock.acquire(6000L);

        android.media.MediaPlayer media = android.media.MediaPlayer.create(this, R.raw.nudge);
        // The player releases itself when the nudge sound ends.
        media.setOnCompletionListener(android.media.MediaPlayer::release);
        media.start();

        vibrateNudge();
        if (getIntent().hasExtra("nudge"))
            getIntent().removeExtra("nudge");
        YoYo.with(Techniques.Shake)
                .duration(3600)
                .playOn(findViewById(R.id.tela_conversa));
        YoYo.with(Techniques.Wobble)
                .duration(3600)
                .playOn(findViewById(R.id.rcConversa));
        // The input field's shake starts 200 ms after the others and is given 45000 ms, far longer
        // than the other animations of 600 to 3600 ms.
        new Handler().postDelayed(() -> {
            YoYo.with(Techniques.Shake)
                    .duration(45000)
                    .playOn(findViewById(R.id.editText));
        }, 200);
        YoYo.with(Techniques.Wobble)
                .duration(2700)
                .playOn(findViewById(R.id.img));
        YoYo.with(Techniques.Shake)
                .duration(3000)
                .playOn(findViewById(R.id.txtNome));
        YoYo.with(Techniques.Wobble)
                .duration(2504)
                .playOn(findViewById(R.id.barraSobreEdittext));
        YoYo.with(Techniques.Shake)
                .duration(1600)
                .playOn(findViewById(R.id.imageView18));
        YoYo.with(Techniques.Wobble)
                .duration(1800)
                .playOn(findViewById(R.id.btnWink));
        YoYo.with(Techniques.Wobble)
                .duration(1950)
                .playOn(findViewById(R.id.btnAtencao));
        YoYo.with(Techniques.Shake)
                .duration(600)
                .playOn(findViewById(R.id.imageView19));
        YoYo.with(Techniques.Wobble)
                .duration(1600)
                .playOn(findViewById(R.id.imgFoto));
        YoYo.with(Techniques.Wobble)
                .duration(2220)
                .playOn(findViewById(R.id.imageView20));
        YoYo.with(Techniques.Shake)
                .duration(3000)
                .playOn(findViewById(R.id.btnEnviar));

    }

    public void prepareRecording() {
        // On API 26 and above a 5000 ms one-shot is started and cancelled after 50 ms. Older
        // versions vibrate for 50 ms directly, so both give a short pulse.
        Vibrator v = (Vibrator) this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));
            new Handler().postDelayed(v::cancel, 50);
        } else {
            v.vibrate(50);
        }
    }

    /**
     * Same pattern as prepareRecording: on API 26 and above the 5000 ms effect is cut at 1000 ms;
     * older versions vibrate for 2000 ms.
     */
    public void vibrateNudge() {
        Vibrator v = (Vibrator) this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));
            new Handler().postDelayed(v::cancel, 1000);
        } else {
            v.vibrate(2000);
        }
    }

    public void descer(View view) {
        // Smooth-scrolls to the last message. The index is size minus one, for example 9 for ten
        // messages.
        int index = messagesAdapter.getList().size() - 1;
        rcMensagens.smoothScrollToPosition(index);


    }

    public void visitarAmigo(View view) {
        // The profile screen receives the friend converted with toPessoa under the "pessoa" key.
        // The header name click uses this method too.
        startActivity(new Intent(this, TelaPerfil.class).putExtra("pessoa", friend.toPessoa()));
    }

    public void chamarAtencao(View view) {

        // The nudge plays locally before the request is queued. The WinkRequest has empty success
        // and error handlers, so its result has no effect here.
        playNudge();
        com.android.volley.Request<String> request = new WinkRequest(this, Request.Method.POST, "https://messenger-api.example/chamaratencao", response -> {
        }, error -> {
        });
        request.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(request);
    }

    public void configuraCorFonte(View view) {
        // The dialog starts from the stored style. Colour defaults to #1aa18d, the same default
        // sendMessage and sendVoiceMessage use.
        int fonteSelecionada = prefs.getInt("FONTE", 0);
        boolean riscado = prefs.getBoolean("RISCADO", false);
        boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        boolean italico = prefs.getBoolean("ITALICO", false);
        boolean negrito = prefs.getBoolean("NEGRITO", false);
        int cor = prefs.getInt("COLOR", Color.parseColor("#1aa18d"));


        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogo = inflater.inflate(R.layout.configura_cor, null);

        ColorPickerView picker = dialogo
                .findViewById(R.id.colorPicker);
        picker.setCurrentColor(cor);
        TextView txtExample = dialogo.findViewById(R.id.txtExample);
        Drawable balloon = getResources().getDrawable(R.drawable.balloon_incoming_normal);
        // SRC_IN keeps the balloon's shape and fills it with the picked colour, so the preview
        // matches how a sent bubble is tinted.
        balloon.setColorFilter(new PorterDuffColorFilter(picker.getColor(), PorterDuff.Mode.SRC_IN));
        txtExample.setBackground(balloon);
        picker.addColorObserver(color -> {

            // Each colour change is saved at once; the dialog has no confirm step, so closing it
            // keeps the last colour picked.
            prefs.edit().putInt("COLOR", picker.getColor()).apply();
            Drawable balloon1 = getResources().getDrawable(R.drawable.balloon_incoming_normal);
            balloon1.setColorFilter(new PorterDuffColorFilter(picker.getColor(), PorterDuff.Mode.SRC_IN));
            txtExample.setBackground(balloon1);
        });

        Spinner spnFonte = dialogo.findViewById(R.id.spnFonte);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item);

        // Spinner positions are the stored FONTE values. The saved index 3 selects "Comic Sans
        // MS", so reordering these entries changes the font of existing settings.
        adapter.add("Normal");
        adapter.add("Cambria");
        adapter.add("Castellar");
        adapter.add("Comic Sans MS");
        adapter.add("Constantia");
        adapter.add("SNAP");
        adapter.add("Trebuchet MS");


        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        spnFonte.setAdapter(adapter);


        spnFonte.setOnItemSelectedListener(new ConversaFontSelectListener(this, txtExample));
        spnFonte.setSelection(fonteSelecionada);

        CheckBox ckRiscado = dialogo.findViewById(R.id.chRiscado);
        CheckBox ckSublinhado = dialogo.findViewById(R.id.chSublinhado);
        CheckBox ckItalico = dialogo.findViewById(R.id.chItalico);
        CheckBox ckNegrito = dialogo.findViewById(R.id.chNegrito);

        // The boxes are checked before their listeners are attached, so restoring state here does
        // not write preferences again.
        ckRiscado.setChecked(riscado);
        ckSublinhado.setChecked(sublinhado);
        ckItalico.setChecked(italico);
        ckNegrito.setChecked(negrito);

        // Draws the preview in the stored style once; after that, each OnCheckListener call
        // redraws it.
        applyFontStyle(txtExample);

        ckRiscado.setOnCheckedChangeListener(new OnCheckListener(txtExample));
        ckItalico.setOnCheckedChangeListener(new OnCheckListener(txtExample));
        ckSublinhado.setOnCheckedChangeListener(new OnCheckListener(txtExample));
        ckNegrito.setOnCheckedChangeListener(new OnCheckListener(txtExample));


        dialog.setContentView(dialogo);


        dialog.show();
    }

    public void enviarImagem(View view) {
        // Media sending is blocked for contacts whose paraId is shorter than 55 characters; see
        // isLegacyContact.
        if (isLegacyContact()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }

        Options options = Options.init()
                .setRequestCode(256)                                           //Request code for activity results
                .setCount(31)
                .setFrontfacing(false)                                         //Front Facing camera on start
                .setImageQuality(ImageQuality.LOW)
                .setScreenOrientation(1)                  //Orientation
                .setPath("/clm/images");
        Pix.start(this, options);


    }

    public void enviarVideos(View view) {
        if (isLegacyContact()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }
        Intent intent = new Intent(TelaConversa.this, VideoPickActivity.class);
        // The picker is tinted with the colour of the friend's scene, parsed from the coverPic
        // JSON. Request code 512 routes the result to EnviarVideo.
        intent.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
        intent.putExtra("isNeedFolderList",true);
        startActivityForResult(intent, 512);
    }

    public void enviarAudio(View view) {
        if (isLegacyContact()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }
        Intent intent = new Intent(TelaConversa.this, AudioPickActivity.class);
        // Request code 768 returns to onActivityResult. IsNeedRecorder lets the audio picker also
        // record.
        intent.putExtra("IsNeedRecorder", true);
        intent.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
        intent.putExtra("isNeedFolderList", true);
        startActivityForResult(intent, 768);
    }

    public void enviarDocumento(View view) {
        if (isLegacyContact()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }
        Intent intent1 = new Intent(TelaConversa.this, NormalFilePickActivity.class);
        intent1.putExtra("isNeedFolderList", true);
        intent1.putExtra("color", Scene.fromJson(friend.getCoverPic()).getCor());
        // The suffix list limits which files the document picker offers. Request code 1024 routes
        // the result to EnviarDocumentos.
        intent1.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf", "apk"});
        startActivityForResult(intent1, 1024);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatedFriend(Friends friend) {
        // Events for other contacts are ignored. A matching id swaps in the new object and redraws
        // the header.
        if (friend.getId() == this.friend.getId()) {
            this.friend = friend;
            refreshFriendHeader();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatedMessage(Mensagens novaMensagem) {
        // Only messages sent by or to this friend are added; the rest stay off this screen.
        if (novaMensagem.getDe() != friend.getId() && novaMensagem.getPara() != friend.getId())
            return;

        messagesAdapter.add(novaMensagem);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers send nothing. Each request code pairs with the launcher above that
        // used it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 768:
                    Intent intentAudio = new Intent(this, EnviarAudio.class);
                    // Each service receives the picked items under "list" and the friend under
                    // "friend".
                    intentAudio.putExtra("list", data.getParcelableArrayListExtra("ResultPickAudio"));
                    intentAudio.putExtra("friend", friend);
                    startService(intentAudio);
                    break;
                case 512:
                    Intent intentVideo = new Intent(this, EnviarVideo.class);
                    intentVideo.putExtra("list", data.getParcelableArrayListExtra("ResultPickVideo"));
                    intentVideo.putExtra("friend", friend);
                    startService(intentVideo);
                    break;
                case 1024:
                    Intent intentFile = new Intent(this, EnviarDocumentos.class);
                    intentFile.putExtra("list", data.getParcelableArrayListExtra("ResultPickFILE"));
                    intentFile.putExtra("friend", friend);
                    startService(intentFile);
                    break;
                case 256:


                    // Images go to a preview screen instead of straight to a service.
                    Intent intent = new Intent(this, TelaPreEnviarImagem.class);
                    intent.putExtra("list", data.getStringArrayListExtra(Pix.IMAGE_RESULTS));
                    intent.putExtra("friend", friend);
                    startActivity(intent);

                    break;
            }
        }

    }

    public void registerChatListeners() {
        if (friendChatListener == null) {
            friendChatListener = new ChildMessageListener(TelaConversa.this);
        }
        // ChatHelpers.conversation(friend) must return the same query here and in onPause, so
        // removeEventListener finds this listener.
        ChatHelpers.conversation(friend).addChildEventListener(friendChatListener);

        if (userChatListener == null) {
            userChatListener = new UserChatListener(TelaConversa.this);
        }
        // The user's own events node, keyed by session id and uid, is watched here. setTyping
        // writes to the friend's node of the same kind.
        ChatHelpers.events(userSession.getId(), userSession.getUid()).addChildEventListener(userChatListener);
    }


    public void playEmoticon(int which) {
        // The list is hidden while the wink video plays and shown again on completion.
        rcMensagens.setVisibility(View.INVISIBLE);
        // Indexes 0 to 15 each pick a raw video and a root background colour. Any other index
        // keeps the balao video and leaves the background unchanged.
        int video = R.raw.balao;
        switch (which) {
            case 0:
                video = R.raw.balao;
                videoView.getRootView().setBackgroundColor(Color.WHITE);
                break;
            case 1:
                video = R.raw.nave;
                videoView.getRootView().setBackgroundColor(Color.rgb(51, 51, 51));
                break;
            case 2:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.porco;
                break;
            case 3:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.reverencia;
                break;
            case 4:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.sapo;
                break;
            case 5:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.lampada;
                break;
            case 6:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.quebrando;
                break;
            case 7:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.beijo;
                break;
            case 8:
                videoView.getRootView().setBackgroundColor(Color.parseColor("#313ab4"));

                video = R.raw.lingua;
                break;
            case 9:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.sorvete;
                break;
            case 10:
                videoView.getRootView().setBackgroundColor(Color.rgb(133, 53, 133));

                video = R.raw.danca;
                break;
            case 11:
                videoView.getRootView().setBackgroundColor(Color.rgb(52, 93, 174));
                video = R.raw.coracao;
                break;
            case 12:
                videoView.getRootView().setBackgroundColor(Color.rgb(176, 173, 255));

                video = R.raw.mao;
                break;
            case 13:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.mulher_rindo;
                break;
            case 14:
                videoView.getRootView().setBackgroundColor(Color.parseColor("#2b9b2e"));

                video = R.raw.lado;
                break;
            case 15:
                videoView.getRootView().setBackgroundColor(Color.WHITE);

                video = R.raw.fart_guy;
                break;
        }
        videoView.setVisibility(View.VISIBLE);
        String path = "android.resource://" + getPackageName() + "/" + video;
        videoView.setVideoURI(Uri.parse(path));
        // The video starts at 90% opacity and goes fully opaque once the first frame has been
        // drawn.
        videoView.setAlpha(0.9f);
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
        videoView.setOnCompletionListener(mediaPlayer -> {
            rcMensagens.setVisibility(View.VISIBLE);
            videoView.suspend();
            videoView.setVisibility(View.GONE);
            // The root background was changed above, so the screen colours are applied again after
            // playback.
            applyActivityColors();
        });


    }


    public float measureDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // Euclidean distance in pixels divided by display density gives dp. For example, (0,0) to
        // (30,40) is 50 px, which is 25 dp at density 2.0.
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        float dpi = getResources().getDisplayMetrics().density;
        return distanceInPx / dpi;
    }


    @Override
    public void onPause() {
        super.onPause();
        // -1 marks that no conversation is in the foreground. onResume uses currentFriendId to
        // filter the loaded list.
        currentFriendId = -1;
        if(videoView != null) {

            // Playback is stopped and the view released. onResume finds it again with
            // findViewById.
            videoView.removeCallbacks(null);
            videoView.stopPlayback();
            videoView.suspend();
            videoView = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is swallowed here.
        try {
            unregisterReceiver(nudgeReceiver);
        }catch (IllegalArgumentException ia){

        }

        Query ref = ChatHelpers.conversation(friend);
        if (friendChatListener != null) {

            // Listeners are set to null after removal, so the next registerChatListeners creates
            // new ones.
            ref.removeEventListener(friendChatListener);
            friendChatListener = null;
        }

        if (userChatListener != null) {
            ChatHelpers.events(userSession.getId(), userSession.getUid()).removeEventListener(userChatListener);
            userChatListener = null;
        }
        new Thread(() -> {
            Banco banco = ChatHelpers.openDatabase(this);
            // Deletes the friend's incoming rows on a worker thread, the same cleanup onResume
            // does after loading.
            banco.mensagensDao().deleteByDe(friend.getId());
            banco.close();
        }).start();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two favourite items is visible, based on friend.isFavorite().
        // invalidateOptionsMenu makes this run again.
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
                // Code 101 retries the image picker once access is granted; otherwise a toast
                // explains why.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enviarImagem(null);
                } else {
                    Toasty.info(this, R.string.precisamos_permissao).show();
                }
                break;
        }
    }

    public void setFavorite(boolean favorite) {
        // The in-memory flag and menu change at once. The database write and FriendsChangedEvent
        // follow later from the worker thread.
        friend.setFavorite(favorite);
        invalidateOptionsMenu();
        new Thread(() -> {
            Banco database = ChatHelpers.openDatabase(this);
            database.friendsDao().update(friend);
            database.close();

            runOnUiThread(() -> {
                EventBus.getDefault().post(new FriendsChangedEvent());
            });
        }).start();
    }

    public void showEmoticons(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        // While the popup is hidden, the button icon becomes a keyboard-hide icon tinted with the
        // friend's scene colour. While it shows, ee_1 is restored. The toggle runs after the icon
        // change in both cases.
        if (!emojiPopup.isShowing()) {

            Drawable icone = getResources().getDrawable(R.drawable.ic_keyboard_hide_black_24dp);
            String nome, imagem;
            int cor;
            Scene scene = Scene.fromJson(friend.getCoverPic());
            nome = scene.name;
            cor = scene.cor;
            imagem = scene.imagem;
            icone.setColorFilter(new PorterDuffColorFilter(cor, PorterDuff.Mode.SRC_ATOP));
            imageView.setImageDrawable(icone);

        } else {
            imageView.setImageResource(R.drawable.ee_1);
            imageView.setColorFilter(null);
        }
        emojiPopup.toggle();
    }

    public void showWinks(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogo = inflater.inflate(R.layout.dialog_selecionar_wink, null);


        RecyclerView rcWinks = dialogo.findViewById(R.id.rcWinks);
        ImageView imageView = dialogo.findViewById(R.id.imgWinkSelecionado);
        rcWinks.setHasFixedSize(true);
        rcWinks.setNestedScrollingEnabled(false);
        // Winks are shown in a four-column grid. The observer keeps the large preview image in
        // step with the adapter's selection.
        rcWinks.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        WinksAdapter adapter = new WinksAdapter(this);
        rcWinks.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new ConversaWinkImageObserver(this, adapter, imageView));
        VideoView videoView = dialogo.findViewById(R.id.videview_dialog);
        videoView.setAlpha(1f);
        dialogo.findViewById(R.id.button3).setOnClickListener(v -> {
            // Previews the selected wink inside the dialog, not on the chat screen.
            playWinkVideo(dialog.findViewById(R.id.dialog), videoView, adapter.getPos());

        });

        dialogo.findViewById(R.id.button4).setOnClickListener(v -> {
            // Sends the selected wink index, then closes the dialog.
            sendWink(adapter.getPos());
            dialog.dismiss();

        });

        dialog.setContentView(dialogo);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // -2 is WRAP_CONTENT for both width and height. The params are applied after show, once
        // the dialog window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-2, -2);
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lp);

    }

    public void removeYoutubeThumbnail(View view) {
        // With the preview hidden, sendMessageFromInput sends the text as a plain message.
        findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
    }

    public void sendMessageFromInput() {
        EditText edt = findViewById(R.id.editText);

        // An empty field sends nothing and keeps its state.
        if (edt.getText().length() == 0)

            return;

        String msg = edt.getText().toString();
        // A visible YouTube preview turns the typed text into a YOUTUBE_CONTENT message.
        // sendYoutubeLink clears the field itself.
        if (findViewById(R.id.ccYoutubeExample).getVisibility() == View.VISIBLE) {
            sendYoutubeLink(msg);
            return;
        }
        // The field is cleared as soon as the text is read. sendMessage fills in the sender,
        // recipient and style fields.
        edt.getText().clear();

        if (isLegacyContact()) {
            ChatHelpers.showCannotReceive(this, friend);
            return;
        }

        Mensagens mensagens = new Mensagens();
        mensagens.setMessage(msg);
        mensagens.setTipo(Mensagens.TEXT);
        sendMessage(mensagens, true);
    }

    public String startRecording() {

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder settings.
        // Calling them out of order throws IllegalStateException. The result is AAC audio at 44.1
        // kHz and 128 kbps in a 3GPP container.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(128000);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File mPath = new File(storage + "/clm/media/voices/sented/");
        // Named with the current millisecond time and no extension, under clm/media/voices/sented
        // on external storage.
        File newFile = new File(mPath, "audiovoice" + System.currentTimeMillis());

        if (!mPath.exists()) {
            // The folder is created on first use, before the recorder opens the file.
            mPath.mkdirs();

        }
        mediaRecorder.setOutputFile(newFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A null return means recording did not start; callers must check for it before
            // stopping.
            return null;
        }
        return newFile.getAbsolutePath();
    }

    /**
     * MediaRecorder.stop() throws RuntimeException when no valid audio was captured, for example
     * after a very short press. That case releases the recorder, shows the hold-to-record hint and
     * returns before anything is sent.
     */
    public void stopVoiceRecording(String recordPath) {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toasty.info(this, R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz).show();
            return;
        } finally {
            // The finally block also runs on the early return above, so the recorder is released
            // and nulled on both paths.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Only reached when stop succeeded.
        sendVoiceMessage(recordPath);
    }

    public void sendYoutubeLink(String url) {
        EditText edt = findViewById(R.id.editText);
        edt.getText().clear();

        YoutubeContent content = new YoutubeContent();
        content.setMessage(url);
        // Title and thumbnail come from the last playYoutubeLink response and are null if none
        // arrived.
        content.setThumb(youtubeCoverLink);
        content.setTitulo(youtubeTitulo);

        youtubeCoverLink = null;
        youtubeTitulo = null;
        Mensagens mensagens = new Mensagens();
        // The whole YoutubeContent, turned into a string, becomes the message body, with type
        // YOUTUBE_CONTENT.
        mensagens.setMessage(content.toString());
        mensagens.setTipo(Mensagens.YOUTUBE_CONTENT);
        sendMessage(mensagens, true);
    }

    public void sendVoiceMessage(String recordPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The duration comes from preparing the recorded file in a throwaway player, which is
        // released right after.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        // Recordings under 1000 ms are dropped with the hold-to-record hint. For example, a 700 ms
        // press sends nothing.
        if (duration < 1000) {
            Toasty.info(this, R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz).show();
            return;
        }
        // Same 55-character paraId rule as isLegacyContact.
        if (friend.getParaId().length() < 55) {

            ChatHelpers.showCannotReceive(this, friend);
            return;
        }


        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.setPathEnviado(recordPath);
        voiceMessage.setDuration(duration);

        Gson gson = new Gson();
        Mensagens mensagens = new Mensagens();
        mensagens.setDe(UserSession.getInstance(this).getId());
        mensagens.setPara(friend.getId());
        mensagens.setMessage(gson.toJson(voiceMessage));
        mensagens.setTipo(Mensagens.VOICE_MESSAGE);
        // The bubble colour comes from the same COLOR preference as text messages.
        mensagens.setColor(prefs.getInt("COLOR", Color.parseColor("#1aa18d")));
        mensagens.setTime(System.currentTimeMillis());
        mensagens.setParaId(friend.getParaId());


        DatabaseReference send = ChatHelpers.conversation(friend).push();
        // The push key is taken before anything is written. It serves as the message id and the
        // storage file name.
        mensagens.setId(send.getKey());

        // The local bubble is added straight to the adapter's list and announced as an insertion.
        // At this point it holds only the local file path.
        messagesAdapter.getList().add(mensagens);
        rcMensagens.getAdapter().notifyItemInserted(messagesAdapter.getList().indexOf(mensagens));

        // The voice file is uploaded under "<paraId>/voices/<message id>". Only after the upload succeeds is
        // the storage path stored as the URL and the message written to the database and pushed.
        StorageReference reference = FirebaseStorage.getInstance().getReference().child(mensagens.getParaId()).child("voices").child(mensagens.getId());
        reference.putFile(Uri.fromFile(new File(recordPath))).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                voiceMessage.setUrl(reference.getPath());
                // The body is serialised again so the pushed message carries the uploaded path in
                // url.
                mensagens.setMessage(gson.toJson(voiceMessage));


                send.setValue(mensagens).addOnSuccessListener(aVoid -> {
                    mensagens.setEnviado(true);
                    mensagens.updateOnDb(TelaConversa.this);
                    messagesAdapter.add(mensagens);
                    // After the write, the message is marked sent, stored locally, added to the
                    // adapter and announced with the "sms" notification type.
                    sendPushNotification(mensagens, "sms");

                });

            }
        });


    }


    public void sendWink(int which) {

        if (isLegacyContact()) {

            ChatHelpers.showCannotReceive(this, friend);
            return;
        }

        Mensagens mensagens = new Mensagens();
        mensagens.setTipo(Mensagens.WINK);
        // The wink index travels as decimal text. sendMessage parses it back to play the same
        // video locally once the write succeeds.
        mensagens.setMessage(String.valueOf(which));
        sendMessage(mensagens, true);
    }

    public void sendMessage(Mensagens mensagens, boolean push) {
        // Style is read from preferences at send time, so every message carries its own colour,
        // font and decorations. Later style changes do not alter sent messages.
        final int cor = prefs.getInt("COLOR", Color.parseColor("#1aa18d"));
        final int fonte = prefs.getInt("FONTE", 0);
        final boolean riscado = prefs.getBoolean("RISCADO", false);
        final boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        final boolean italico = prefs.getBoolean("ITALICO", false);
        final boolean negrito = prefs.getBoolean("NEGRITO", false);

        mensagens.setDe(userSession.getId());
        mensagens.setPara(friend.getId());
        mensagens.setItalico(italico);
        mensagens.setVisualizada(false);
        mensagens.setEnviado(false);
        mensagens.setSublinhado(sublinhado);
        mensagens.setNegrito(negrito);
        mensagens.setParaId(friend.getParaId());
        mensagens.setTime(System.currentTimeMillis());
        mensagens.setColor(cor);
        mensagens.setFont(fonte);
        mensagens.setRiscado(riscado);

        DatabaseReference send = ChatHelpers.conversation(friend).push();
        // Taking the push key before setValue lets the local row, the adapter item and the remote
        // node share one id.
        mensagens.setId(send.getKey());

        // On success the notification is sent when push is true, a wink plays, and the message is
        // marked sent and updated locally.
        send.setValue(mensagens).addOnSuccessListener(aVoid -> {
            if (push)
                sendPushNotification(mensagens, mensagens.getTipoText());


            if (mensagens.getTipo() == Mensagens.WINK) {
                playEmoticon(Integer.parseInt(mensagens.getMessage()));
            }
            mensagens.setEnviado(true);
            mensagens.updateOnDb(this);
            messagesAdapter.add(mensagens);


        }).addOnFailureListener(new MessageFailureListener(this, mensagens));
        // The message is added right away with enviado false. The success callback calls add again
        // on the same object after marking it sent.
        messagesAdapter.add(mensagens);
        rcMensagens.scrollToPosition(messagesAdapter.getList().indexOf(mensagens));


        // The unsent row is stored at once; the success callback's updateOnDb updates it later.
        insertMessageInDb(mensagens);
    }

    public boolean isLegacyContact() {
        // For example, a paraId of 54 characters counts as legacy, and one of 55 or more does not.
        return friend.getParaId().length() < 55;
    }

    public void playWinkVideo(View background, VideoView videoView, int which) {
        // Same index-to-video table as playEmoticon, applied to the given background and video
        // view. Unlike there, an index outside 0 to 15 leaves video equal to the index itself.
        int video = which;
        switch (which) {
            case 0:
                video = R.raw.balao;
                background.setBackgroundColor(Color.WHITE);
                break;
            case 1:
                video = R.raw.nave;
                background.setBackgroundColor(Color.rgb(51, 51, 51));
                break;
            case 2:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.porco;
                break;
            case 3:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.reverencia;
                break;
            case 4:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.sapo;
                break;
            case 5:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.lampada;
                break;
            case 6:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.quebrando;
                break;
            case 7:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.beijo;
                break;
            case 8:
                background.setBackgroundColor(Color.parseColor("#313ab4"));

                video = R.raw.lingua;
                break;
            case 9:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.sorvete;
                break;
            case 10:
                background.setBackgroundColor(Color.rgb(133, 53, 133));

                video = R.raw.danca;
                break;
            case 11:
                background.setBackgroundColor(Color.rgb(52, 93, 174));
                video = R.raw.coracao;
                break;
            case 12:
                background.setBackgroundColor(Color.rgb(176, 173, 255));

                video = R.raw.mao;
                break;
            case 13:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.mulher_rindo;
                break;
            case 14:
                background.setBackgroundColor(Color.parseColor("#2b9b2e"));

                video = R.raw.lado;
                break;
            case 15:
                background.setBackgroundColor(Color.WHITE);

                video = R.raw.fart_guy;
                break;
        }
        videoView.setVisibility(View.VISIBLE);
        String path = "android.resource://" + getPackageName() + "/" + video;
        videoView.setVideoURI(Uri.parse(path));
        // The video stays invisible until its first frame renders. The info listener then removes
        // itself so it fires only once.
        videoView.setAlpha(0f);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(mp -> {
            videoView.setVisibility(View.VISIBLE);
            videoView.start();

            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                    videoView.setAlpha(1);
                    mediaPlayer.setOnInfoListener(null);
                    return true;
                }
                return false;
            });
        });

        videoView.seekTo(0);
        videoView.setOnCompletionListener(mediaPlayer -> {
            videoView.suspend();
            videoView.setVisibility(View.GONE);
            // After the preview ends, the dialog background is reset to white whatever colour the
            // wink used.
            background.setBackgroundColor(Color.WHITE);
        });
    }

    public void sendPushNotification(Mensagens mensagens, String tipo) {
        // Both response listeners are null, so the notification is queued and its outcome is not
        // observed. tipo is the type label, for example "sms" for voice notes.
        com.android.volley.Request<String> request = new ConversaSendMessageRequest(this, Request.Method.POST, "https://messenger-api.example/notificamensagem",
                null, null, tipo, mensagens);

        request.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(request);
    }

    /*
        Removes the message from the phone local database
        on a background thread
     */
    public void updateMessageInDb(final Mensagens mensagem) {
        // Each call opens and closes its own Banco on a new thread. A failing delete is only
        // logged. restoreMessage reaches this method.
        new Thread(() -> {
            Banco database = ChatHelpers.openDatabase(this);

            try {
                database.mensagensDao().delete(mensagem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
        }).start();
    }

    /*
        Insert message in phone local database
     */

    public void insertMessageInDb(final Mensagens mensagens) {
        // A failed insert is only logged, so the message still shows in the list even if the local
        // row was not stored.
        new Thread(() -> {
            Banco database = ChatHelpers.openDatabase(this);

            try {
                database.mensagensDao().insert(mensagens);
            } catch (Exception e) {
                e.printStackTrace();
            }
            database.close();
        }).start();
    }

    /*
    Remove message on firebase reference
     */
    public void removeSnapshotAsync(final DataSnapshot dataSnapshot) {
        new Thread(() -> {
            // handleChildSnapshot calls this once a sent message is both delivered and viewed, to
            // delete its remote node.
            dataSnapshot.getRef().removeValue();
        }).start();
    }

    public void handleChildSnapshot(DataSnapshot dataSnapshot) {
        final Mensagens mensagens = dataSnapshot.getValue(Mensagens.class);

        // A snapshot that does not map to a message with a valid id is deleted from Firebase so it
        // is not delivered again.
        if (mensagens == null || !StringUtil.isValid(mensagens.getId())) {
            // prevent invalid messages
            dataSnapshot.getRef().removeValue();
            return;
        }

        // Anything whose sender is not the friend counts as sent by the user and is marked
        // delivered, because it reached the conversation node.
        boolean isISent = mensagens.getDe() != friend.getId();
        if (isISent)
            mensagens.setEnviado(true);

        // A received message already marked viewed is skipped entirely: it is not stored, shown or
        // downloaded again.
        if (!isISent && mensagens.isVisualizada())
            return;

        if (!isISent) {
            // Received media types start the BaixarFiles download service with the message. TEXT,
            // WINK and the other types are skipped.
            switch (mensagens.getTipo()) {

                case Mensagens.VIDEO:
                case Mensagens.AUDIO:
                case Mensagens.IMAGE:
                case Mensagens.VOICE_MESSAGE:
                case Mensagens.FILE:
                    // download the attached files
                    Intent intent = new Intent(this, BaixarFiles.class);
                    intent.putExtra("mensagem", mensagens);
                    startService(intent);
                    break;
            }

            if (!mensagens.isVisualizada()) {
                mensagens.setVisualizada(true);

                // The viewed flag is set locally and on the remote node. The sender's own listener
                // then sees visualizada true and removes the node.
                dataSnapshot.getRef().child("visualizada").setValue(true);
                // Winks play only when first viewed. For example, an unviewed wink with message
                // "4" plays the sapo video, and a later delivery of the same node does not.
                if (mensagens.getTipo() == Mensagens.WINK) {
                    // toca emoticon se mensagem não visualizada
                    // evita emoticons repetitivos e desnecessários
                    int valor = Integer.parseInt(mensagens.getMessage());
                    playEmoticon(valor);
                }
            }

        }

        insertMessageInDb(mensagens);

        if (isISent && mensagens.isVisualizada()) {

            // A viewed video message whose url is not yet valid keeps its remote node, so a later
            // snapshot can still carry the url.
            if (mensagens.getTipo() == Mensagens.VIDEO && !StringUtil.isValid(mensagens.toVideoMessage().getUrl()))
                return;

            removeSnapshotAsync(dataSnapshot);

        }


        // Each message that passes the checks is added to the adapter, whether sent or received.
        messagesAdapter.add(mensagens);

    }

    public void handleTypingSnapshot(DataSnapshot dataSnapshot) {
        ChatState chatState = dataSnapshot.getValue(ChatState.class);
        // Only states from this friend with getTimeSented below 10000 are acted on. A TYPING state
        // shows or hides the "digitando" row and removes the node. Other states from the friend in
        // that range are left in place, and every other snapshot is removed.
        if (chatState.getDe() == friend.getId() && chatState.getTimeSented() < 10000L) {

            if (chatState.getTipo() == ChatState.TYPING) {
                findViewById(R.id.digitando)
                        .setVisibility(chatState.isTyping() ? View.VISIBLE : View.GONE);
                dataSnapshot.getRef().removeValue();
            }

        } else {
            dataSnapshot.getRef().removeValue();
        }
    }

    public void setTyping(boolean state) {
        ChatState chatState = new ChatState(state, ChatState.TYPING);
        // The typing state is pushed under the friend's events node, where the friend's own
        // listener reads it.
        ChatHelpers.events(friend.getId(), friend.getUid()).push().setValue(chatState);
    }

    public void refreshFriendHeader() {
        // onResume calls this even when friend is null, so it returns early instead of failing.
        if (friend == null)
            return;

        invalidateOptionsMenu();

        // Update typing header
        ((TextView) findViewById(R.id.textView31)).setText(MessageFormat.format("{0}{1}", friend.getNameToShow(), getString(R.string.esta_digitando)));

        applyActivityColors();
        TextViewCLM txtNome = findViewById(R.id.txtNome);
        txtNome.setText(friend.getNameToShow());
        txtNome.setOnClickListener(this::visitarAmigo);
        ((TextViewCLM) findViewById(R.id.txtFrase)).setFrase(friend.getFrase(), -1);

        AvatarImageHelper.loadAvatarWithStatus(this, (ImageView) findViewById(R.id.img),
                friend.getFotoRight(),
                friend.getStatus());
        // A friend with status 3 gets a 30% opaque avatar; every other status is fully opaque.
        findViewById(R.id.img).setAlpha(friend.getStatus() == 3 ? 0.3f : 1.0f);

    }


    public void playYoutubeLink(String link) {
        // Calls YouTube's public oEmbed endpoint in JSON format for the given link.
        String url = "https://www.youtube.com/oembed?format=json&url=" + link;
        com.android.volley.Request<String> solicitar = new StringRequest(com.android.volley.Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(response);

                TextView nomeVideo = findViewById(R.id.txtNomeVideo);
                TextView linkVideo = findViewById(R.id.textView54);
                // thumbnail_url and title are cached in fields for sendYoutubeLink. The preview
                // becomes visible only after both have been read.
                youtubeCoverLink = object.getString("thumbnail_url");
                youtubeTitulo = object.getString("title");

                nomeVideo.setText(youtubeTitulo);
                linkVideo.setText(link);
                Glide.with(this)
                        .load(youtubeCoverLink)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.imageView9));

                findViewById(R.id.ccYoutubeExample).setVisibility(View.VISIBLE);

            } catch (Exception ignored) {
                // A missing JSON field or bad body hides the preview, just as a network error
                // does.
                findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
                ignored.printStackTrace();
            }
        }, error -> {
            findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);

        });

        solicitar.setRetryPolicy(new FixedRetryPolicy());
        App.requestQueue.add(solicitar);
    }

    public void applyActivityColors() {
        Scene scene = Scene.fromJson(friend.getCoverPic());
        // The scene comes from the friend's coverPic JSON. The activity colour is its colour
        // lightened by 0.9, while the toolbar, send button and scroll-down button use the colour
        // itself.
        Scene.changeActivityColor(this, ChatHelpers.lighter(scene.getCor(), 0.9f));

        findViewById(R.id.toolbar).setBackgroundColor(scene.getCor());
        FloatingActionButton fabDown = findViewById(R.id.fabDown);
        findViewById(R.id.btnEnviar).setBackgroundColor(scene.getCor());
        ((FloatingActionButton) findViewById(R.id.btnEnviar)).setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
        fabDown.setBackgroundTintList(ColorStateList.valueOf(scene.getCor()));
        // The window background is reset to the conversation drawable each time the colours are
        // applied, which also covers the case after a wink video.
        getWindow().setBackgroundDrawableResource(R.drawable.fundo_conversa);
    }


    /**
     * Maps each decoration checkbox to its preference key, saves the change at once and redraws
     * the preview. One instance is made per checkbox.
     */
    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        private TextView text;

        OnCheckListener(TextView txt) {
            text = txt;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.chItalico:
                    prefs.edit().putBoolean("ITALICO", isChecked).apply();
                    break;
                case R.id.chNegrito:
                    prefs.edit().putBoolean("NEGRITO", isChecked).apply();
                    break;
                case R.id.chRiscado:
                    prefs.edit().putBoolean("RISCADO", isChecked).apply();
                    break;
                case R.id.chSublinhado:
                    prefs.edit().putBoolean("SUBLINHADO", isChecked).apply();
                    break;
            }
            applyFontStyle(text);
        }
    }


    public void applyFontStyle(TextView text) {
        final boolean riscado = prefs.getBoolean("RISCADO", false);
        final boolean sublinhado = prefs.getBoolean("SUBLINHADO", false);
        final boolean italico = prefs.getBoolean("ITALICO", false);
        final boolean negrito = prefs.getBoolean("NEGRITO", false);
        // applyTextStyle takes its flags in the order riscado, sublinhado, negrito, italico, which
        // is not the order they are read here.
        ChatHelpers.applyTextStyle(text, riscado, sublinhado, negrito, italico);
    }

    public boolean hasRecordPermission() {
        String[] perms = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO
        };

        for (String perm : perms) {
            // Returns false as soon as either storage write or microphone access is missing. It
            // only checks and never requests.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }




    /**
     * Static forwarders let the helper classes of app.chat.ui reach this activity's members
     * through an instance they hold.
     */
    public static Friends getContact(TelaConversa conversa) {
        // Returns the live friend field, so callers see any replacement made by updatedFriend.
        return conversa.friend;
    }

    public static SharedPreferences getPreferences(TelaConversa conversa) {
        return conversa.prefs;
    }

    public static MensagensAdapter getAdapter(TelaConversa conversa) {
        // Null until onResume's background load finishes and again after onDestroy.
        return conversa.messagesAdapter;
    }

    public static RecyclerView getRecyclerView(TelaConversa conversa) {
        return conversa.rcMensagens;
    }

    public static RecyclerView.ItemDecoration getItemDecoration(TelaConversa conversa) {
        // Null when the last load found no unread messages.
        return conversa.decoration;
    }

    public static FloatingActionButton getFab(TelaConversa conversa) {
        return conversa.fab;
    }

    public static TextView getUnreadCounter(TelaConversa conversa) {
        return conversa.txtUnread;
    }

    public static void showYoutubeExample(TelaConversa conversa, String link) {
        // Fetches oEmbed data and, on success, shows the YouTube preview above the input.
        conversa.playYoutubeLink(link);
    }

    public static void restoreMessage(TelaConversa conversa, Mensagens mensagem) {
        // Goes through updateMessageInDb, whose body deletes the row.
        conversa.updateMessageInDb(mensagem);
    }

    public static void sendAudio(TelaConversa conversa, String recordPath) {
        // Stops the recorder and sends the file if it lasted long enough.
        conversa.stopVoiceRecording(recordPath);
    }

    public static float calculateDistance(TelaConversa conversa, float x1, float y1, float x2, float y2) {
        // Returns dp, not pixels; see measureDistance.
        return conversa.measureDistance(x1, y1, x2, y2);
    }

    public void shake() {
        // Plays the same full nudge effect as an incoming nudge.
        playNudge();
    }
}
