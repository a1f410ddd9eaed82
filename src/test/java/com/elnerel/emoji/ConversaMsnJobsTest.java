/*
 * Robolectric tests that drive the MSN-style chat screen end to end. They log one user in, open
 * the chat from the friend list and act as the friend by writing to the shared conversation and
 * event nodes and posting forms to the backend. Every test starts from users(), which makes both
 * users and their friendship and sets the fake media length. Most tests then call open(), which
 * logs in, turns on the MSN style and taps the list row, in that order. Helpers read nodes, the
 * local Room database and the app's queued Volley requests, and each wait is a poll through
 * TestSupport.waitUntil.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnerel.emoji.Adapters.MensagensAdapterMSN;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.Entidades.VoiceMessage;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.Servicos.BaixarFiles;
import com.elnerel.emoji.Servicos.EnviarAudio;
import com.elnerel.emoji.Servicos.EnviarDocumentos;
import com.elnerel.emoji.Servicos.EnviarVideo;
import com.elnerel.filepicker.activity.AudioPickActivity;
import com.elnerel.filepicker.activity.NormalFilePickActivity;
import com.elnerel.filepicker.activity.VideoPickActivity;
import com.fxn.pix.Pix;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.ui.VoiceRecordTouchListener;
import app.chat.ui.decoration.UnreadDecoration;
import app.model.ChatState;
import b.n.a.a.b_2;
import backend.BackendServer;

/**
 * The chat in the MSN look (TelaConversaMSN and its own helpers), between a user and a friend
 * in one process: the friend writes to the shared conversation node and posts to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversaMsnJobsTest {

    /**
     * me is the user who logs in and whose screens are driven; amigo is never logged in, and its
     * side exists only as node writes and backend posts.
     */
    private TestSupport.User me, amigo;
    private ActivityController<TelaPrincipal> principal;
    private ActivityController<TelaConversaMSN> chat;
    /**
     * Filled by the listener that login() adds to the request queue. The copy-on-write list lets
     * pedido stream over it while that listener is still adding to it.
     */
    private final List<Request<?>> pedidos = new CopyOnWriteArrayList<>();
    /**
     * Length in milliseconds that every shadow media player reports, 2500 by default; the
     * voice-note test changes it before each recording.
     */
    private int duracao = 2500;

    @Before
    public void users() {
        // The lambda reads the field each time a source is prepared, not once at registration, so
        // later changes to duracao take effect; the second MediaInfo argument is a zero
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duracao, 0));
        me = TestSupport.newUser("Caio Msn");
        amigo = TestSupport.newUser("Duda Msn");
        // The friendship must be on the backend before login so that the friend list the chat is
        // opened from has a row.
        BackendServer.get().addFriendship(me.id, amigo.id);
    }

    /** Logs in and notes the requests of the app's queue. */
    private void login() {
        principal = TestSupport.login(me);
        // The listener is added after TestSupport.login returns, so requests queued during login
        // itself are not recorded; only REQUEST_QUEUED events are kept, once per request.
        App.requestQueue.addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) pedidos.add(r);
        });
    }

    private static void msnStyle() {
        // The flag has to be saved before the row is tapped, since openFromList waits for a
        // TelaConversaMSN start. The opening-from-history test sets it through the display
        // settings switch instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean("msnstyle", true).apply();
    }

    /** Taps the friend's row in TelaPrincipal's list and opens the screen that it starts. */
    private TelaConversaMSN openFromList() {
        RecyclerView lista = principal.get().findViewById(R.id.rcAmigos);
        // With a single friendship, the list's first row is always the friend.
        TestSupport.waitUntil("the friends list", () -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        row(lista, 0).performClick();
        // Pausing and stopping the main screen mirrors leaving it. The chat is then built from the
        // intent it started, so the screen gets the friend extras the row put there.
        principal.pause().stop();
        chat = Robolectric.buildActivity(TelaConversaMSN.class, TestSupport.nextStarted(TelaConversaMSN.class)).setup();
        // messagesAdapter is set asynchronously after setup, so callers may only use it once it is
        // non-null.
        TestSupport.waitUntil("the messages", () -> chat.get().messagesAdapter != null);
        return chat.get();
    }

    private TelaConversaMSN open() {
        login();
        msnStyle();
        return openFromList();
    }

    private static View row(RecyclerView rc, int pos) {
        // Measuring and laying out at a fixed 1080 by 5000 pixels makes the RecyclerView bind
        // holders; findViewHolderForAdapterPosition gives null for a row that is not laid out, and
        // the itemView call would then throw.
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1080, 5000);
        return rc.findViewHolderForAdapterPosition(pos).itemView;
    }

    private Mensagens message(String paraId, String id, int de, int tipo, String texto) {
        Mensagens m = new Mensagens();
        m.setId(id);
        m.setDe(de);
        // The recipient follows from the sender: a message from me goes to the friend, and any
        // other goes to me.
        m.setPara(de == me.id ? amigo.id : me.id);
        m.setParaId(paraId);
        m.setTipo(tipo);
        m.setMessage(texto);
        // Current time by default; storeHistory overwrites it with small fixed values.
        m.setTime(System.currentTimeMillis());
        return m;
    }

    /** The friend writes to the shared conversation node, as the friend's own chat screen does. */
    private DatabaseReference fromFriend(TelaConversaMSN tela, int tipo, String texto) {
        // push() makes a fresh child key. It is stored as the message id so that the node key and
        // the id inside it agree, which tests rely on when they look a node up by an adapter
        // item's id.
        DatabaseReference ref = ChatHelpers.conversation(tela.friend).push();
        ref.setValue(message(tela.friend.getParaId(), ref.getKey(), amigo.id, tipo, texto));
        return ref;
    }

    private static DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand the snapshot out; waitUntil polls
        // until it is set.
        DataSnapshot[] s = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                s[0] = snapshot;
            }

            // A cancelled read leaves the array empty, so the wait does not end through this path.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.waitUntil("the node", () -> s[0] != null);
        return s[0];
    }

    /** The form of the app's first request to the given path. */
    @SuppressWarnings("unchecked")
    private Map<String, String> pedido(String path) throws Exception {
        Request<?>[] r = new Request<?>[1];
        // The filter keeps requests whose URL ends with path. peek writes each match into r[0] as
        // count walks the list, and the wait ends once at least one request has matched.
        TestSupport.waitUntil(path, () -> pedidos.stream().filter(p -> p.getUrl().endsWith(path)).peek(p -> r[0] = p).count() > 0);
        // getMethod finds only public methods, so this needs the request's class to expose
        // getParams publicly; the result is cast to a map of string form fields.
        return (Map<String, String>) r[0].getClass().getMethod("getParams").invoke(r[0]);
    }

    /** The friend's side of the backend. */
    private static void post(String path, String form) throws Exception {
        // The backend address comes from the backend.url system property when set, else from the
        // built-in local default.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the form and waits for the reply; HttpURLConnection throws an
        // IOException here on an error status, which fails the calling test.
        c.getInputStream().readAllBytes();
    }

    private static Banco banco() {
        // Each caller opens its own handle and closes it with try-with-resources.
        return ChatHelpers.openDatabase(RuntimeEnvironment.getApplication());
    }

    private Friends friendInDb() {
        try (Banco db = banco()) {
            // Gives null once the friend row has been deleted, which the contact-removal test
            // asserts.
            return db.friendsDao().getById(amigo.id);
        }
    }

    private static int stored(TelaConversaMSN tela) {
        try (Banco db = banco()) {
            // Counts the locally stored messages of this conversation, found through the friend's
            // paraId.
            return db.mensagensDao().getMessagesByParaId(tela.friend.getParaId()).size();
        }
    }

    /**
     * Each line is {sender id, tipo, text}. The friend row must already be in the database, so
     * this is called only after login has synced the friends.
     */
    private void storeHistory(String[]... linhas) {
        try (Banco db = banco()) {
            String paraId = db.friendsDao().getById(amigo.id).getParaId();
            for (int i = 0; i < linhas.length; i++) {
                // Ids h0, h1 and so on stay stable and cannot clash with keys made by push().
                Mensagens m = message(paraId, "h" + i, Integer.parseInt(linhas[i][0]), Integer.parseInt(linhas[i][1]), linhas[i][2]);
                // Times 1000, 1001 and so on keep the given order and come before any message made
                // during the test.
                m.setTime(1000 + i);
                db.mensagensDao().insert(m);
            }
        }
    }

    @Test
    public void opensFromTheListWithHistoryUnreadMarkerAndHeader() throws Exception {
        // The phrase and scene are posted before login so that they arrive with the friend's data.
        post("/frase", "userId=" + amigo.id + "&frase=Bom+dia");
        // The colour is concatenated as a signed int, so 0xFF3F51B5 travels as -12627531; the last
        // assertion expects the send button's tint to match it.
        post("/updatescene", "userId=" + amigo.id + "&name=Noite&cor=" + 0xFF3F51B5 + "&imagem=" + R.drawable.cena_noite);
        login();
        ActivityController<ConfiguracaoExibicao> config = Robolectric.buildActivity(ConfiguracaoExibicao.class).setup();
        ((Switch) config.get().findViewById(R.id.swExibMsn)).performClick();
        config.pause().stop().destroy();
        // One stored line is mine and one is the friend's; with two items shown, the unread
        // decoration is expected to count one.
        storeHistory(new String[]{"" + me.id, "508", "antes"}, new String[]{"" + amigo.id, "508", "depois"});
        TelaConversaMSN tela = openFromList();
        assertEquals(2, tela.messagesAdapter.getItemCount());
        assertEquals(1, ((UnreadDecoration) tela.unreadDecoration).unreadCount);
        assertEquals(amigo.nome, ((TextView) tela.findViewById(R.id.txtNome)).getText().toString());
        assertTrue(((TextView) tela.findViewById(R.id.txtFrase)).getText().toString().contains("Bom dia"));
        assertEquals(0xFF3F51B5, ((FloatingActionButton) tela.findViewById(R.id.btnEnviar)).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void sendsTextByButtonAndEnterStoresPushesAndSeesItRead() throws Exception {
        TelaConversaMSN tela = open();
        EditText edit = tela.findViewById(R.id.editText);
        edit.setText("oi Duda");
        // The first message goes by the button and the second by an Enter key-down event alone,
        // with no key-up.
        tela.findViewById(R.id.btnEnviar).performClick();
        edit.setText("tudo bem?");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waiting on the second item's sent flag, with two items present, covers the order both
        // went out in.
        TestSupport.waitUntil("both sent", () -> tela.messagesAdapter.getItemCount() == 2 && tela.messagesAdapter.getList().get(1).isEnviado());
        DatabaseReference node = ChatHelpers.conversation(tela.friend).child(tela.messagesAdapter.getList().get(0).getId());
        assertEquals("oi Duda", read(node).getValue(Mensagens.class).getMessage());
        Map<String, String> push = pedido("/notificamensagem");
        assertEquals(String.valueOf(amigo.id), push.get("to"));
        assertEquals("sms", push.get("tipo"));
        // Marking the node read stands for the friend's phone. The app is expected to delete the
        // node in response, while the local store keeps both messages.
        node.child("visualizada").setValue(true);
        TestSupport.waitUntil("read and cleared", () -> !read(node).exists());
        assertEquals(2, stored(tela));
    }

    @Test
    public void receivesTheFriendsTextStoresItAndMarksItRead() {
        TelaConversaMSN tela = open();
        // The chat should show the message, set visualizada on the same node and store it locally,
        // as the three checks below verify.
        DatabaseReference node = fromFriend(tela, 508, "olá Caio");
        TestSupport.waitUntil("the message", () -> tela.messagesAdapter.getItemCount() == 1);
        assertEquals("olá Caio", ((TextView) row(tela.recyclerView, 0).findViewById(R.id.txtMessagem)).getText().toString());
        assertTrue(read(node).getValue(Mensagens.class).isVisualizada());
        TestSupport.waitUntil("stored", () -> stored(tela) == 1);
    }

    @Test
    public void typingShowsOnBothSidesAndStops() {
        TelaConversaMSN tela = open();
        ((EditText) tela.findViewById(R.id.editText)).setText("escrevendo");
        // The friend's event node is keyed by the friend's id and uid. Typing and then stopping
        // should leave exactly two states, true then false, in child order.
        DatabaseReference dele = ChatHelpers.events(amigo.id, tela.friend.getUid());
        TestSupport.waitUntil("typing, then stopped", () -> {
            List<Boolean> estados = new ArrayList<>();
            for (DataSnapshot s : read(dele).getChildren()) estados.add(s.getValue(ChatState.class).isTyping());
            return estados.equals(List.of(true, false));
        });
        DatabaseReference meu = ChatHelpers.events(me.id, App.session.getUid());
        // Writing into my own event node stands for the friend typing; the first event should show
        // the indicator and the second hide it with GONE.
        meu.push().setValue(Map.of("de", amigo.id, "typing", true, "time", System.currentTimeMillis(), "tipo", 138));
        TestSupport.waitUntil("shown", () -> TestSupport.visible(tela.findViewById(R.id.digitando)));
        meu.push().setValue(Map.of("de", amigo.id, "typing", false, "time", System.currentTimeMillis(), "tipo", 138));
        TestSupport.waitUntil("hidden", () -> tela.findViewById(R.id.digitando).getVisibility() == View.GONE);
    }

    @Test
    public void youtubeLinkSendsItsPreviewAndClosingItSendsPlainText() {
        TelaConversaMSN tela = open();
        EditText edit = tela.findViewById(R.id.editText);
        // The link is sent twice. On the second pass the preview is closed first, so the first
        // message keeps tipo 845 and the second is expected as 508.
        for (int vez = 0; vez < 2; vez++) {
            edit.setText("https://youtu.be/dQw4w9WgXcQ");
            TestSupport.waitUntil("the preview", () -> TestSupport.visible(tela.findViewById(R.id.ccYoutubeExample)));
            if (vez == 1) tela.removeYoutubeThumbnail(null);
            tela.findViewById(R.id.btnEnviar).performClick();
        }
        TestSupport.waitUntil("both sent", () -> tela.messagesAdapter.getItemCount() == 2);
        Mensagens link = tela.messagesAdapter.getList().get(0);
        assertEquals(845, link.getTipo());
        // The title shown in the preview must equal the one parsed back out of the sent message.
        assertEquals(((TextView) tela.findViewById(R.id.txtNomeVideo)).getText().toString(), new YoutubeContent(link.getMessage()).getTitulo());
        assertEquals(508, tela.messagesAdapter.getList().get(1).getTipo());
    }

    @Test
    public void voiceNotesHeldAndReleasedAreSentEachWithItsOwnSoundAndAShortOneIsRefused() throws Exception {
        TelaConversaMSN tela = open();
        // Permission is granted before the first touch so that recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = tela.findViewById(R.id.imageView19);
        // The listener is taken from the shadow to learn audioPath, the file the recording writes
        // to.
        VoiceRecordTouchListener gravar = (VoiceRecordTouchListener) shadowOf(mic).getOnTouchListener();
        byte[][] vozes = {{9}, {1, 2, 3}, {4, 5}};
        // The first recording lasts 400 ms and is refused with a toast. The next two last 2500 ms,
        // so two messages are sent, and message i should carry the bytes of vozes[i + 1].
        int[] tempos = {400, 2500, 2500};
        for (int i = 0; i < tempos.length; i++) {
            // Set before ACTION_DOWN so that the player reading the finished file reports this
            // length.
            duracao = tempos[i];
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Writing between down and up replaces the recorded file's content with known bytes.
            Files.write(new File(gravar.audioPath).toPath(), vozes[i]);
            // The up event's time equals the recording length, counted from a down time of 0.
            mic.dispatchTouchEvent(MotionEvent.obtain(0, tempos[i], MotionEvent.ACTION_UP, 5, 5, 0));
            if (i == 0) assertEquals(tela.getString(R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz), ShadowToast.getTextOfLatestToast());
        }
        TestSupport.waitUntil("sent", () -> tela.messagesAdapter.getItemCount() == 2 && tela.messagesAdapter.getList().stream().allMatch(Mensagens::isEnviado));
        // The friend's phone downloads each note from the address that its message carries.
        for (int i = 0; i < 2; i++) {
            DataSnapshot node = read(ChatHelpers.conversation(tela.friend).child(tela.messagesAdapter.getList().get(i).getId()));
            assertEquals(843, node.getValue(Mensagens.class).getTipo());
            VoiceMessage nota = new VoiceMessage(node.getValue(Mensagens.class).getMessage());
            assertEquals(2500, nota.getDuration());
            File baixado = File.createTempFile("nota", ".3gp");
            // The storage path comes from the note's url; the downloaded bytes must equal those
            // written for that note.
            Task<?> download = FirebaseStorage.getInstance().getReference().child(nota.getUrl()).getFile(baixado);
            TestSupport.waitUntil("the download", download::isComplete);
            assertArrayEquals(vozes[i + 1], Files.readAllBytes(baixado.toPath()));
        }
    }

    @Test
    public void nudgeNeedsTheFriendOnlineShakesAndReachesTheOpenChat() throws Exception {
        TelaConversaMSN tela = open();
        // With the friend not online, the nudge gives a toast naming the friend and takes no wake
        // lock.
        tela.chamarAtencao(tela.findViewById(R.id.btnAtencao));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(amigo.nome));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // Setting the friend's status to 0 over the backend lets the second nudge go through.
        post("/updatestatus", "userId=" + amigo.id + "&status=0");
        TestSupport.waitUntil("the friend online", () -> tela.friend.getStatus() == 0);
        tela.chamarAtencao(tela.findViewById(R.id.btnAtencao));
        assertTrue(shadowOf(tela.getSystemService(Vibrator.class)).isVibrating());
        // My own wake lock is kept so that the friend's nudge can be told apart by a newer lock.
        PowerManager.WakeLock minha = ShadowPowerManager.getLatestWakeLock();
        assertEquals(String.valueOf(amigo.id), pedido("/chamaratencao").get("para"));
        // Posting from the friend's side with para set to me.
        post("/chamaratencao", "userId=" + amigo.id + "&tipo=703&para=" + me.id);
        TestSupport.waitUntil("the friend's nudge", () -> ShadowPowerManager.getLatestWakeLock() != minha);
        TestSupport.settle();
        // With the chat already open, the incoming nudge must not start another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void winkIsPreviewedSentAndTheFriendsOneIsPlayed() {
        TelaConversaMSN tela = open();
        // The wink at position 3 is picked; button3 previews it in the dialog's video view and
        // button4 sends it, with the position as the message text.
        tela.showWinks(tela.findViewById(R.id.btnWink));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.rcWinks).getRootView();
        row(dialog.findViewById(R.id.rcWinks), 3).performClick();
        dialog.findViewById(R.id.button3).performClick();
        assertTrue(TestSupport.visible(dialog.findViewById(R.id.videview_dialog)));
        dialog.findViewById(R.id.button4).performClick();
        TestSupport.waitUntil("the wink", () -> tela.messagesAdapter.getItemCount() == 1 && tela.messagesAdapter.getList().get(0).isEnviado());
        assertEquals("3", tela.messagesAdapter.getList().get(0).getMessage());
        VideoView video = tela.findViewById(R.id.videoView);
        // Hiding the video first means that seeing it again proves the friend's wink was played.
        video.setVisibility(View.GONE);
        // The friend's wink with index 7 is expected to play the raw resource beijo.
        fromFriend(tela, 256, "7");
        TestSupport.waitUntil("the friend's wink", () -> tela.messagesAdapter.getItemCount() == 2);
        assertTrue(TestSupport.visible(video));
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.beijo));
    }

    @Test
    public void emojiKeyboardOpensTypesTheTappedEmojiAndCloses() {
        TelaConversaMSN tela = open();
        View icone = tela.findViewById(R.id.imageView18);
        tela.showEmoticons(icone);
        assertTrue(tela.emojiPopup.a());
        ViewGroup painel = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The emoji grid is the last child of the popup's content view.
        GridView grade = (GridView) painel.getChildAt(painel.getChildCount() - 1);
        grade.performItemClick(null, 0, 0);
        // After one tap, the edit text's whole content must equal the value read from the grid's
        // first item.
        assertEquals(((b_2) grade.getAdapter().getItem(0)).a_5, ((EditText) tela.findViewById(R.id.editText)).getText().toString());
        // A second call on the same icon is expected to close the popup.
        tela.showEmoticons(icone);
        assertFalse(tela.emojiPopup.a());
    }

    @Test
    public void pickersHandTheirFilesOnAndTheFriendsFilesAreDownloaded() {
        TelaConversaMSN tela = open();
        // The image button starts Pix, and its result is fed back so the chat forwards the list to
        // TelaPreEnviarImagem with the friend.
        tela.enviarImagem(null);
        ArrayList<String> fotos = new ArrayList<>(List.of("/sdcard/a.jpg"));
        shadowOf(tela).receiveResult(TestSupport.nextStarted(Pix.class), Activity.RESULT_OK, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, fotos));
        Intent pre = TestSupport.nextStarted(TelaPreEnviarImagem.class);
        assertEquals(fotos, pre.getStringArrayListExtra("list"));
        assertEquals(amigo.id, pre.<Friends>getParcelableExtra("friend").getId());
        // Each row holds a menu item, the picker it opens, the result extra key and the upload
        // service that must start.
        Object[][] menus = {{R.id.opVideos, VideoPickActivity.class, "ResultPickVideo", EnviarVideo.class},
                {R.id.opAudios, AudioPickActivity.class, "ResultPickAudio", EnviarAudio.class},
                {R.id.opDocumentos, NormalFilePickActivity.class, "ResultPickFILE", EnviarDocumentos.class}};
        for (Object[] m : menus) {
            shadowOf(tela).clickMenuItem((Integer) m[0]);
            // An empty picked list is still enough for the chat to start the service with the
            // friend.
            Intent picked = new Intent().putParcelableArrayListExtra((String) m[2], new ArrayList<Parcelable>());
            shadowOf(tela).receiveResult(TestSupport.nextStarted((Class<?>) m[1]), Activity.RESULT_OK, picked);
            Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(((Class<?>) m[3]).getName(), servico.getComponent().getClassName());
            assertEquals(amigo.id, servico.<Friends>getParcelableExtra("friend").getId());
        }
        // Five messages of different tipos with the same JSON; each should start BaixarFiles, in
        // arrival order.
        for (int tipo : new int[]{840, 43, 47, 843, 4484}) fromFriend(tela, tipo, "{\"url\":\"x\",\"name\":\"n\",\"size\":10,\"duration\":1000}");
        TestSupport.waitUntil("the files", () -> tela.messagesAdapter.getItemCount() == 5);
        List<Integer> baixados = new ArrayList<>();
        // Drains the started services until none are left, so any service other than BaixarFiles
        // fails the check.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertEquals(BaixarFiles.class.getName(), i.getComponent().getClassName());
            baixados.add(i.<Mensagens>getParcelableExtra("mensagem").getTipo());
        }
        assertEquals(List.of(840, 43, 47, 843, 4484), baixados);
    }

    @Test
    public void rowsOpenImagesFilesAndVideosAndPlayAndSeekVoiceNotes() throws Exception {
        login();
        // The history rows point at one-byte files made here so that opening and playing them
        // finds real files.
        File dir = new File(Environment.getExternalStorageDirectory(), "clm/media");
        dir.mkdirs();
        File doc = new File(dir, "a.pdf"), video = new File(dir, "v.mp4"), voz = new File(dir, "v.3gp");
        for (File f : new File[]{doc, video, voz}) Files.write(f.toPath(), new byte[]{1});
        String de = "" + amigo.id;
        // My image row carries a remote url and a caption; the friend's three rows carry received
        // local paths.
        storeHistory(new String[]{"" + me.id, "840", "{\"url\":\"https://firebasestorage/x.jpg\",\"text\":\"legenda\"}"},
                new String[]{de, "4484", "{\"pathRecebido\":\"" + doc + "\",\"mimeType\":\"application/pdf\",\"extension\":\"pdf\",\"size\":1}"},
                new String[]{de, "43", "{\"pathRecebido\":\"" + video + "\"}"},
                new String[]{de, "843", "{\"pathRecebido\":\"" + voz + "\",\"duration\":2500}"});
        msnStyle();
        TelaConversaMSN tela = openFromList();
        row(tela.recyclerView, 0).performClick();
        Intent foto = TestSupport.nextStarted(VisualizarImagem.class);
        assertEquals("https://firebasestorage/x.jpg", foto.getStringExtra("path"));
        assertEquals("legenda", foto.getStringExtra("texto"));
        row(tela.recyclerView, 1).performClick();
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The PDF is opened through the app's file provider with its MIME type.
        assertEquals("com.elnerel.emoji.provider", abrir.getData().getAuthority());
        assertEquals("application/pdf", abrir.getType());
        row(tela.recyclerView, 2).performClick();
        Intent escolher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The video goes through a chooser, so the file provider URI sits in the wrapped
        // EXTRA_INTENT.
        assertEquals("com.elnerel.emoji.provider", escolher.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getAuthority());
        MensagensAdapterMSN.VoiceHolder nota = (MensagensAdapterMSN.VoiceHolder) tela.recyclerView.getChildViewHolder(row(tela.recyclerView, 3));
        nota.playPauseButton.performClick();
        assertTrue(tela.messagesAdapter.mediaPlayer.isPlaying());
        // Seeking to 1200 ms, within the note's 2500 ms length, must move the adapter's shared
        // player there.
        nota.onProgressChanged(nota.seekBar, 1200, true);
        TestSupport.waitUntil("the seek", () -> tela.messagesAdapter.mediaPlayer.getCurrentPosition() == 1200);
    }

    @Test
    public void menuFavouriteNicknameClearAndProfile() {
        TelaConversaMSN tela = open();
        // Favourite on and then off, each checked in the stored friend row.
        shadowOf(tela).clickMenuItem(R.id.opFazerFavorito);
        TestSupport.waitUntil("favourite", () -> friendInDb().isFavorite());
        shadowOf(tela).clickMenuItem(R.id.opRemoverFavorito);
        TestSupport.waitUntil("not favourite", () -> !friendInDb().isFavorite());
        shadowOf(tela).clickMenuItem(R.id.opAlterarApelido);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtFraseRap)).setText("Dudinha");
        sheet.findViewById(R.id.fab).performClick();
        TestSupport.waitUntil("the nickname", () -> "Dudinha".equals(((TextView) tela.findViewById(R.id.txtNome)).getText().toString()));
        assertEquals("Dudinha", friendInDb().getNickName());
        // A stored message makes the clear action visible in both the adapter and the database.
        fromFriend(tela, 508, "guardada");
        TestSupport.waitUntil("stored", () -> stored(tela) == 1);
        shadowOf(tela).clickMenuItem(R.id.opLimparConversa);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("cleared", () -> tela.messagesAdapter.getItemCount() == 0 && stored(tela) == 0);
        // Tapping the name opens the friend's profile with the friend as the pessoa extra.
        tela.findViewById(R.id.txtNome).performClick();
        assertEquals(amigo.id, TestSupport.nextStarted(TelaPerfil.class).<Pessoa>getParcelableExtra("pessoa").getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuRemovesTheContactEverywhere() throws Exception {
        TelaConversaMSN tela = open();
        // The static topics field is read by reflection to see which topics the app has subscribed
        // to.
        Field f = FirebaseMessaging.class.getDeclaredField("topics");
        f.setAccessible(true);
        Set<String> topicos = (Set<String>) f.get(null);
        assertTrue(topicos.contains("user_friends_" + amigo.id));
        shadowOf(tela).clickMenuItem(R.id.opRemover);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal ends the screen, after which the backend request, the friend row and the topic
        // must all be gone.
        TestSupport.waitUntil("removed", tela::isFinishing);
        assertEquals(String.valueOf(amigo.id), pedido("/deletarcontato").get("pessoaId"));
        assertNull(friendInDb());
        assertFalse(topicos.contains("user_friends_" + amigo.id));
    }

    @Test
    public void fontAndColourAreSavedAndUsedByTheNextMessage() {
        TelaConversaMSN tela = open();
        shadowOf(tela).clickMenuItem(R.id.opConfig);
        Dialog config = ShadowDialog.getLatestDialog();
        ((Spinner) config.findViewById(R.id.spnFonte)).setSelection(3);
        config.findViewById(R.id.chNegrito).performClick();
        ColorPickerView picker = config.findViewById(R.id.colorPicker);
        View campo = picker.getChildAt(0);
        // A touch at 60% of the width and 30% of the height of the picker's first child picks a
        // colour.
        campo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, campo.getWidth() * 0.6f, campo.getHeight() * 0.3f, 0));
        TestSupport.settle();
        EditText edit = tela.findViewById(R.id.editText);
        // The typed text takes the picked colour at once, and the sent message stores the same
        // value.
        assertEquals(picker.getColor(), edit.getCurrentTextColor());
        edit.setText("estilosa");
        tela.findViewById(R.id.btnEnviar).performClick();
        TestSupport.waitUntil("sent", () -> tela.messagesAdapter.getItemCount() == 1);
        Mensagens m = tela.messagesAdapter.getList().get(0);
        assertEquals(3, m.getFont());
        assertTrue(m.isNegrito());
        assertEquals(picker.getColor(), m.getColor());
    }

    @Test
    public void leavingTheChatLetsTheFriendsNotificationsShowAgain() throws Exception {
        TelaConversaMSN tela = open();
        // The friend's message, as its toString gives it, URL-encoded as the push's data field.
        String data = URLEncoder.encode(message(tela.friend.getParaId(), "n1", amigo.id, 508, "psiu").toString(), "UTF-8");
        NotificationManager nm = tela.getSystemService(NotificationManager.class);
        post("/notificamensagem", "tipo=sms&to=" + me.id + "&data=" + data);
        TestSupport.settle();
        // While this chat is resumed, a push from the friend shows no notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // After pause the same push should raise exactly one notification.
        chat.pause();
        post("/notificamensagem", "tipo=sms&to=" + me.id + "&data=" + data);
        TestSupport.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
    }
}
