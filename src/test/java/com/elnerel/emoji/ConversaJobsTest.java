/*
 * Drives the chat screen end to end under Robolectric, against a backend reached both over HTTP
 * and in process. Each test creates users, makes them friends and opens TelaConversa screens, then
 * checks the result of each action on the other user's screen, in Room or in the notification
 * manager. chatting() opens Bia's screen first and Ana's second, switching the shared UserSession
 * through session() before each, so the session ends as Ana; the tests then read the fields ana,
 * bia, deAna and deBia that it sets. Asynchronous work is awaited by polling with
 * TestSupport.waitUntil. Helpers such as received(), stored() and hold() wrap the repeated waits
 * and touches.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VoiceMessage;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.Servicos.BaixarFiles;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.chat.ui.ConversaVoiceRecordTouchListener;
import app.chat.ui.decoration.UnreadDecoration;
import app.model.Scene;
import app.model.UserSession;
import backend.BackendServer;

/**
 * The chat screen between two users in one process. The session is process-wide, so
 * each side's TelaConversa is built while the session is that side's user; a screen keeps its
 * friend and its listeners on the shared conversation node when the session moves on.
 */
// BaixarFiles reads Robolectric's clock, which stands still between two downloads handed on together.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnerel.emoji.Servicos.BaixarFiles")
public class ConversaJobsTest {

    /**
     * The application context, used to open the Room database and reach system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read by the media info provider on every lookup, so a test sets it before recording to
     * choose the length the player reports for a voice note.
     */
    private int mediaDuration = 2000;
    /**
     * Assigned directly by the first test and by chatting() in the others.
     */
    private TestSupport.User ana, bia;
    /**
     * The two open chat screens; chatting() fills both.
     */
    private TelaConversa deAna, deBia;

    /**
     * Runs before each test, so every test starts with a provider that reads mediaDuration at call
     * time.
     */
    @Before
    public void media() {
        // The platform's player needs to know a source's length under Robolectric (nudge sound, voice notes).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaDuration, 0));
    }

    @Test
    public void opensFromTheFriendsListWithHistoryUnreadMarkerAndHeaderAndFromANotification() throws Exception {
        ana = TestSupport.newUser("Ana Reis");
        bia = TestSupport.newUser("Bia Rocha");
        BackendServer.get().addFriendship(ana.id, bia.id);
        // An opaque ARGB colour, saved as Bia's scene colour and later expected as the toolbar
        // background.
        int cor = 0xFF3366CC;
        // The phrase and scene are posted before Ana logs in; the chat header later has to show
        // both.
        post("/frase", "userId", "" + bia.id, "frase", "Sempre sorrindo");
        post("/updatescene", "userId", "" + bia.id, "name", "Mar", "cor", "" + cor, "imagem", "mar");
        ActivityController<TelaPrincipal> principal = TestSupport.login(ana);
        // Waits until login has put Bia into Room; her paraId keys the conversation the messages
        // below belong to.
        Friends friend = stored(bia.id);
        try (Banco db = ChatHelpers.openDatabase(app)) {
            // One message from Ana already read and two from Bia unread, so the unread marker
            // later counts 2 and the history holds 3.
            db.mensagensDao().insert(message("m1", ana.id, bia.id, friend.getParaId(), true));
            db.mensagensDao().insert(message("m2", bia.id, ana.id, friend.getParaId(), false));
            db.mensagensDao().insert(message("m3", bia.id, ana.id, friend.getParaId(), false));
        }
        RecyclerView amigos = principal.get().findViewById(R.id.rcAmigos);
        TestSupport.waitUntil("the friends list", () -> amigos.getAdapter() != null && amigos.getAdapter().getItemCount() == 1);
        // findViewHolderForAdapterPosition finds holders only after a layout pass, so the list is
        // measured and laid out at 480 by 800 first.
        amigos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        amigos.layout(0, 0, 480, 800);
        amigos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the started intent; nextStarted fetches it, and setup() takes the
        // screen through create, start and resume.
        ActivityController<TelaConversa> chat = Robolectric.buildActivity(TelaConversa.class, TestSupport.nextStarted(TelaConversa.class)).setup();
        TelaConversa tela = chat.get();
        TestSupport.waitUntil("the history", () -> tela.messagesAdapter != null && tela.messagesAdapter.getItemCount() == 3);
        assertEquals(2, ((UnreadDecoration) tela.decoration).unreadCount);
        assertEquals(bia.nome, ((TextView) tela.findViewById(R.id.txtNome)).getText().toString());
        assertEquals("Sempre sorrindo", ((TextView) tela.findViewById(R.id.txtFrase)).getText().toString());
        assertEquals(cor, ((ColorDrawable) tela.findViewById(R.id.toolbar).getBackground()).getColor());
        // The status bar is expected to be the scene colour passed through ChatHelpers.lighter
        // with a factor of 0.9.
        assertEquals(ChatHelpers.lighter(cor, 0.9f), tela.getWindow().getStatusBarColor());
        assertNotNull(((ImageView) tela.findViewById(R.id.img)).getDrawable());
        assertEquals(0.3f, tela.findViewById(R.id.img).getAlpha(), 0.001f); // Bia is offline
        // Opening the chat must mark the friend's unread messages as read in Room, which happens
        // asynchronously.
        TestSupport.waitUntil("her messages marked read", () -> {
            try (Banco db = ChatHelpers.openDatabase(app)) {
                return db.mensagensDao().getUnreadByDe(bia.id).isEmpty();
            }
        });

        // Bia writes while Ana is elsewhere: her phone's push request reaches Ana as a notification.
        chat.pause().stop().destroy();
        // The message's toString() form is sent as the push's data field, addressed to Ana's id.
        Mensagens m = message("m4", bia.id, ana.id, friend.getParaId(), false);
        m.setMessage("Voltei");
        post("/notificamensagem", "tipo", "sms", "data", m.toString(), "to", "" + ana.id);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // The notification is looked up by Bia's user id; the one-slot array lets the lambda hand
        // it out.
        TestSupport.waitUntil("the notification", () -> (shown[0] = shadowOf(nm).getNotification(bia.id)) != null);
        // The notification's PendingIntent carries the intent that reopens the chat with Bia.
        Intent open = shadowOf(shown[0].contentIntent).getSavedIntent();
        TelaConversa fromNotification = Robolectric.buildActivity(TelaConversa.class, open).setup().get();
        assertEquals(bia.nome, ((TextView) fromNotification.findViewById(R.id.txtNome)).getText().toString());
        // Opening the chat from the notification has to cancel it.
        assertEquals(null, shadowOf(nm).getNotification(bia.id));
    }

    @Test
    public void textByButtonAndEnterReachesTheFriendsOpenChatStoredReadAndTheSenderSeesItRead() throws Exception {
        // With ENTERENVIA on, the Enter key sends; it is saved before chatting() so both screens
        // read it on creation.
        app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).edit().putBoolean("ENTERENVIA", true).apply();
        chatting();

        type(deAna, "Oi Bia");
        deAna.findViewById(R.id.btnEnviar).performClick();
        Mensagens recebida = received(deBia, "Oi Bia");
        // 508 is the type that message() also gives plain text messages.
        assertEquals(508, recebida.getTipo());
        // The read receipt travels back, so Ana's copy of the same id turns visualizada.
        TestSupport.waitUntil("Ana to see it read", () -> deAna.messagesAdapter.getList().stream()
                .anyMatch(x -> x.getId().equals(recebida.getId()) && x.isVisualizada()));
        TestSupport.waitUntil("the stored copy read", () -> {
            try (Banco db = ChatHelpers.openDatabase(app)) {
                Mensagens salva = db.mensagensDao().getMessageById(recebida.getId());
                return salva != null && salva.isVisualizada();
            }
        });
        // The backend got the push request and sent the sms to Bia's topic (the open-chat id is
        // Ana's screen's here, so Bia's Notificacao shows it).
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the sms push", () -> shadowOf(nm).getNotification(ana.id) != null);

        type(deAna, "Tudo bem?");
        EditText edt = deAna.findViewById(R.id.editText);
        // A key-down Enter is enough to send because of the preference set above, and it also
        // empties the field.
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        received(deBia, "Tudo bem?");
        assertEquals(0, edt.getText().length());
    }

    @Test
    public void typingShowsOnTheOtherSideAndStops() {
        chatting();
        View digitando = deBia.findViewById(R.id.digitando);
        assertFalse(TestSupport.visible(digitando));
        type(deAna, "Estou escre");
        // The typing line has to appear and then vanish by itself, with no further input from Ana.
        TestSupport.waitUntil("the typing line", () -> TestSupport.visible(digitando));
        TestSupport.waitUntil("the typing line to go", () -> !TestSupport.visible(digitando));
    }

    @Test
    public void youtubeLinkGoesWithItsPreviewAndAsPlainTextOnceThePreviewIsClosed() {
        chatting();
        View preview = deAna.findViewById(R.id.ccYoutubeExample);
        String link = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";

        // Typing a YouTube watch link brings up a preview titled from the video id.
        type(deAna, link);
        TestSupport.waitUntil("the preview", () -> TestSupport.visible(preview));
        assertEquals("Video dQw4w9WgXcQ", ((TextView) deAna.findViewById(R.id.txtNomeVideo)).getText().toString());
        deAna.findViewById(R.id.btnEnviar).performClick();
        // With no text, received returns the newest message, which is the link sent with its
        // preview.
        Mensagens video = received(deBia, null);
        assertEquals(845, video.getTipo());
        // The message body is the JSON of a YoutubeContent holding the link, the title and the
        // hqdefault thumbnail address.
        YoutubeContent content = new Gson().fromJson(video.getMessage(), YoutubeContent.class);
        assertEquals(link, content.getMessage());
        assertEquals("Video dQw4w9WgXcQ", content.getTitulo());
        assertEquals("https://i.ytimg.com/vi/dQw4w9WgXcQ/hqdefault.jpg", content.getThumb());

        type(deAna, link);
        TestSupport.waitUntil("the preview again", () -> TestSupport.visible(preview));
        ViewGroup box = (ViewGroup) preview;
        // The last child of the preview box closes it; after that the same link goes out as plain
        // text, type 508.
        box.getChildAt(box.getChildCount() - 1).performClick();
        assertFalse(TestSupport.visible(preview));
        deAna.findViewById(R.id.btnEnviar).performClick();
        assertEquals(508, received(deBia, link).getTipo());
    }

    @Test
    public void voiceNoteHeldUnderASecondIsRefusedLongerOnesReachTheFriendWhoDownloadsEach() throws Exception {
        chatting();
        // Recording and saving need these permissions; without them the mic touch would not start
        // the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View mic = deAna.findViewById(R.id.imageView19);
        // Two different payloads, so each download can be matched to the note it came from.
        byte[][] vozes = {"som gravado da voz".getBytes(StandardCharsets.UTF_8), "segunda nota".getBytes(StandardCharsets.UTF_8)};

        // A 600 ms length makes the player report less than a second, so the note is refused with
        // the hint toast even though the touch lasts 1500 ms.
        mediaDuration = 600;
        hold(mic, vozes[0], 3);
        assertEquals(deAna.getString(R.string.toque_e_segure_para_gravar_uma_mensagem_de_voz), ShadowToast.getTextOfLatestToast());
        assertEquals(0, deAna.messagesAdapter.getItemCount());
        // Dragged away, the note is dropped and the recorder let go.
        hold(mic, vozes[0], 300);
        assertNull(deAna.mediaRecorder);
        assertEquals(0, deAna.messagesAdapter.getItemCount());

        // Two notes, both sent before Bia's phone downloads either.
        mediaDuration = 3000;
        hold(mic, vozes[0], 3);
        received(deBia, null);
        // The second note is held only after Ana sees the first one read.
        TestSupport.waitUntil("Ana to see it read", () -> deAna.messagesAdapter.getList().stream().anyMatch(Mensagens::isVisualizada));
        hold(mic, vozes[1], 3);
        TestSupport.waitUntil("both notes at Bia's", () -> deBia.messagesAdapter.getItemCount() == 2);
        List<Mensagens> notas = deBia.messagesAdapter.getList();
        for (Mensagens nota : notas) {
            // Each note at Bia's is type 843, with the duration the player reported at recording
            // time.
            assertEquals(843, nota.getTipo());
            assertEquals(3000, new VoiceMessage(nota.getMessage()).getDuration());
        }

        // Bia's phone hands both downloads to one service, as Android runs it, before either completes.
        session(bia);
        BaixarFiles baixar = Robolectric.buildIntentService(BaixarFiles.class).create().get();
        for (int i = 0; i < 2; i++) {
            // Each queued service start must be a BaixarFiles download; both are handed to the
            // same instance before either finishes.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(BaixarFiles.class.getName(), download.getComponent().getClassName());
            baixar.onHandleIntent(download);
        }
        // notas keeps the sending order, so note i is compared with vozes[i] once its received
        // path shows up in Room.
        for (int i = 0; i < 2; i++) {
            String id = notas.get(i).getId();
            String[] path = new String[1];
            TestSupport.waitUntil("the download", () -> {
                try (Banco db = ChatHelpers.openDatabase(app)) {
                    Mensagens salva = db.mensagensDao().getMessageById(id);
                    return salva != null && (path[0] = new VoiceMessage(salva.getMessage()).getPathRecebido()) != null;
                }
            });
            assertArrayEquals(vozes[i], Files.readAllBytes(new File(path[0]).toPath()));
        }
    }

    @Test
    public void nudgeShakesTheSenderAndTheFriendsOpenChatOrOpensTheChatWithNudge() {
        chatting();
        assertFalse(shaking(deBia));

        // The nudge button shakes the sender's own screen at once, with no round trip to the
        // backend.
        deAna.findViewById(R.id.btnAtencao).performClick();
        assertTrue(shaking(deAna));
        // The backend pushes the nudge to Bia; Notificacao's broadcast reaches her open chat.
        TestSupport.waitUntil("Bia's chat to shake", () -> shaking(deBia));
        // The open-chat id is Ana's screen's here, so Bia's phone also opens the chat with "nudge".
        TestSupport.waitUntil("the chat opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The chat started by the nudge push carries the "nudge" extra.
        Intent aberta = TestSupport.nextStarted(TelaConversa.class);
        assertTrue(aberta.hasExtra("nudge"));
        TelaConversa nova = Robolectric.buildActivity(TelaConversa.class, aberta).setup().get();
        assertTrue(shaking(nova));
        // The new screen shakes and removes the extra from its intent once it has handled it.
        assertFalse(nova.getIntent().hasExtra("nudge"));
    }

    // ---- two users in one process ----

    /** Bia's chat with Ana is open, then Ana's with Bia. */
    private void chatting() {
        // Bia's screen is opened first and Ana's last, so the process-wide session ends as Ana.
        ana = TestSupport.newUser("Ana Dias");
        bia = TestSupport.newUser("Bia Melo");
        BackendServer.get().addFriendship(ana.id, bia.id);
        deBia = open(bia, ana);
        deAna = open(ana, bia);
        // Both phones share this process's EventBus: the copy of Ana's message that Bia's
        // notification posts would reach Ana's screen too and replace the copy Bia has read.
        EventBus.getDefault().unregister(deAna);
    }

    /** Becomes the user as TelaLogin leaves the session, and opens the chat with the friend. */
    private TelaConversa open(TestSupport.User me, TestSupport.User other) {
        session(me);
        // Subscribing to "user_" plus the id is how pushes addressed to that user reach this
        // process.
        FirebaseMessaging.getInstance().subscribeToTopic("user_" + me.id);
        // Pulls the user's friends from the server into Room; stored() then waits for the row.
        Friends.getFriendsOnServer(app);
        Friends friend = stored(other.id);
        TelaConversa tela = Robolectric.buildActivity(TelaConversa.class,
                new Intent(app, TelaConversa.class).putExtra("friend", friend)).setup().get();
        // The screen is usable once it has both its adapter and its listener on the conversation
        // node.
        TestSupport.waitUntil("the chat", () -> tela.messagesAdapter != null && tela.friendChatListener != null);
        return tela;
    }

    private void session(TestSupport.User me) {
        boolean[] done = new boolean[1];
        // Sign-in completes asynchronously; the flag array lets the listener report back to the
        // poll.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(me.email, TestSupport.SENHA).addOnCompleteListener(t -> done[0] = true);
        TestSupport.waitUntil("the sign-in", () -> done[0]);
        // The session takes the Firebase uid just obtained, with fixed defaults for the remaining
        // profile fields.
        UserSession.getInstance(app).setNewUser(me.id, FirebaseAuth.getInstance().getCurrentUser().getUid(), me.email,
                me.nome, 0, "1", "", Scene.getDefaultCover(), 0);
    }

    private Friends stored(int id) {
        Friends[] f = new Friends[1];
        // Polls Room until the friend's row appears and returns it.
        TestSupport.waitUntil("the friend in Room", () -> {
            try (Banco db = ChatHelpers.openDatabase(app)) {
                return (f[0] = db.friendsDao().getById(id)) != null;
            }
        });
        return f[0];
    }

    private static Mensagens message(String id, int de, int para, String paraId, boolean lida) {
        Mensagens m = new Mensagens();
        // A nanoTime suffix keeps ids unique across calls and tests, so "m1" becomes, for example,
        // "m1123456789".
        m.setId(id + System.nanoTime());
        m.setDe(de);
        m.setPara(para);
        m.setParaId(paraId);
        m.setTipo(508);
        // The text is the short id itself, such as "m1".
        m.setMessage(id);
        m.setTime(System.currentTimeMillis());
        m.setVisualizada(lida);
        return m;
    }

    private static void type(TelaConversa tela, String text) {
        ((EditText) tela.findViewById(R.id.editText)).setText(text);
    }

    /** The message (by its text, or the newest) that the friend's open chat shows. */
    private static Mensagens received(TelaConversa tela, String text) {
        Mensagens[] m = new Mensagens[1];
        TestSupport.waitUntil("the message at the friend's", () -> {
            List<Mensagens> list = tela.messagesAdapter.getList();
            // The last match in the adapter's list wins, so with a null text the newest message is
            // returned.
            for (Mensagens x : list) if (text == null || text.equals(x.getMessage())) m[0] = x;
            return m[0] != null;
        });
        return m[0];
    }

    /** Holds the mic while the recorder "writes" the voice, the finger moving dy, then lets go. */
    private static void hold(View mic, byte[] voz, float dy) throws IOException {
        // All three events share one down time; only the event times and the finger's y change.
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The listener picks its output path on the down event, so the path is read only after it.
        String path = ((ConversaVoiceRecordTouchListener) shadowOf(mic).getOnTouchListener()).audioPath;
        // The bytes go where the recorder writes, so the note sent carries known content.
        Files.write(new File(path).toPath(), voz);
        // The finger moves by dy: 3 px keeps the recording, while 300 px drags it away and drops
        // it.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, 200, 200 + dy, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 200, 200 + dy, 0));
        // Lets posted work run so the send or the refusal is visible before the test checks.
        TestSupport.settle();
    }

    /**
     * Whether the nudge's shake started on the chat's screen: YoYo sets the pivot of the view it
     * plays on (the animation frames themselves don't run under Robolectric here).
     */
    private static boolean shaking(TelaConversa tela) {
        return tela.findViewById(R.id.tela_conversa).isPivotSet();
    }

    private static void post(String path, String... keysAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs keys with values; a trailing key with no value is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        // The backend address comes from the backend.url property, falling back to a local port.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test right here.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
