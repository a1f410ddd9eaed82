/*
 * Checks how the logged-in app reacts to pushes caused by other users. Each test acts as another
 * phone, either posting straight to the backend (`post`) or sending through the app's own message
 * request (`send`). It then polls the shadow NotificationManager, the Room database, shared
 * preferences and open screens until the effect appears. Notifications are looked up by id: the
 * friend's user id for per-friend alerts and 0 for the friend-request ones. Every screen opened
 * through `open` is recorded and destroyed after the test by `closeScreens`. Quick reply, the "now
 * playing" receivers and Room's handling of a foreign database file are covered too.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.text.SpannableString;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.android.volley.Request;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Receiver.MusicReceiver;
import com.elnerel.emoji.Servicos.ResponderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import app.chat.ui.ConversaSendMessageRequest;
import app.model.UserSession;

/** Pushes and their notifications, quick reply, "now playing" and the Room database. */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoJobsTest {

    /**
     * JUnit creates a new instance for each test, so these are fetched from that test's
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void friendRequestAndAcceptancePushesNotifyOnAChannelThatExists() {
        TestSupport.User ana = TestSupport.newUser("Ana Reis");
        TestSupport.User bia = TestSupport.newUser("Bia Nunes");
        TestSupport.User caio = TestSupport.newUser("Caio Dias");
        // Registered through open so TelaPrincipal is destroyed after the test.
        open(TestSupport.login(ana));

        // Bia invites Ana; Ana's phone must show the request alert under id 0.
        post("/convidar", "userId", bia.id, "pessoaId", ana.id);
        Notification n = notification(0);
        assertEquals(app.getString(R.string.nova_solicitacao_de_amizade), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Bia Nunes " + app.getString(R.string.quer_ser_seu_amigo_no_clm), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertShown(n, TelaSocitacaoAmizade.class);
        // The channel was created with a sound, which only an existing channel can return.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()).getSound());

        // Ana invites Caio and Caio accepts. The acceptance alert also uses id 0, where the
        // request alert already sits, so the wait checks the title rather than mere presence.
        post("/convidar", "userId", ana.id, "pessoaId", caio.id);
        post("/responderconvite", "aceitar", "sim", "userId", caio.id, "userConvidou", ana.id);
        String accepted = "Caio Dias " + app.getString(R.string.aceitou_sua_solicitacao_de_amizade);
        TestSupport.waitUntil("the acceptance alert", () -> shadowOf(manager).getNotification(0) != null
                && accepted.equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
        n = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.diga_oi), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertShown(n, TelaPrincipal.class);
        // The accepted friend is added to Room asynchronously, so this is polled too.
        TestSupport.waitUntil("Caio in Room", () -> friend(caio.id) != null);
    }

    @Test
    public void profileStatusAndRemovalPushesUpdateRoomTheListAndNotify() {
        TestSupport.User ana = TestSupport.newUser("Ana Prado");
        TestSupport.User bia = TestSupport.newUser("Bia Costa");
        backend.BackendServer.get().addFriendship(ana.id, bia.id);
        // Written with commit, which is synchronous, before the screen opens.
        app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).edit().putBoolean("mostrar_favoritos", false).commit();
        ActivityController<TelaPrincipal> principal = open(TestSupport.login(ana));
        // Waits for the adapter to exist and hold at least one friend, so later list checks have
        // something to update.
        TestSupport.waitUntil("the friends list", () -> principal.get().amigoAdapter != null
                && !principal.get().amigoAdapter.getFriendsList().isEmpty());

        // Phrase and name pushes each change Bia's Room row; each is awaited before the next push.
        post("/frase", "userId", bia.id, "frase", "Praia hoje");
        TestSupport.waitUntil("the phrase in Room", () -> "Praia hoje".equals(friend(bia.id).getFrase()));
        post("/usuarios/nome", "userId", bia.id, "nome", "Bia C.");
        TestSupport.waitUntil("the name in Room", () -> "Bia C.".equals(friend(bia.id).getName()));

        // A status of 0 must notify under Bia's id with her stored phrase as text and the online
        // sound.
        post("/updatestatus", "userId", bia.id, "status", "0");
        Notification n = notification(bia.id);
        assertEquals(app.getString(R.string.acabou_de_entrar), n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Praia hoje", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("android.resource://com.elnerel.emoji/raw/contact_online/", String.valueOf(manager.getNotificationChannel(n.getChannelId()).getSound()));
        Intent tap = assertShown(n, TelaConversa.class);
        // The tap intent carries Bia as a parcelable "friend", so it opens her chat.
        assertEquals(bia.id, ((Friends) tap.getParcelableExtra("friend")).getId());
        assertEquals(0, friend(bia.id).getStatus());
        TestSupport.waitUntil("the list to show Bia online", () -> principal.get().amigoAdapter.getFriendsList().stream()
                .anyMatch(f -> f.getId() == bia.id && f.getStatus() == 0 && "Bia C.".equals(f.getName())));

        // Bia removing Ana must delete her Room row and, with no friends left, show the empty-list
        // view.
        post("/deletarcontato", "userId", bia.id, "pessoaId", ana.id);
        TestSupport.waitUntil("Bia gone from Room and the screen", () -> friend(bia.id) == null
                && TestSupport.visible(principal.get().findViewById(R.id.semAmigos)));
    }

    @Test
    public void messageWinkAndNudgePushesRespectTheOpenChatAndThePerFriendSwitches() {
        TestSupport.User ana = TestSupport.newUser("Ana Lopes");
        TestSupport.User bia = TestSupport.newUser("Bia Melo");
        backend.BackendServer.get().addFriendship(ana.id, bia.id);
        open(TestSupport.login(ana));
        // Read from Room after the login, so it matches what the app stored.
        Friends biaFriend = friend(bia.id);

        // the chat with Bia open: neither a notification nor a nudge screen (the open chat plays the nudge)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<TelaConversa> chat = open(Robolectric.buildActivity(TelaConversa.class,
                new Intent(app, TelaConversa.class).putExtra("friend", biaFriend)).setup());
        // Dropped so any activity started by the pushes below would be the only one found.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        send(bia, ana, "sms", 508, "com o chat aberto");
        post("/chamaratencao", "userId", bia.id, "tipo", 703, "para", ana.id);
        TestSupport.settle();
        assertNull(shadowOf(manager).getNotification(bia.id));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The chat is closed before the next part, so the pushes below arrive with no chat open.
        chat.pause().stop().destroy();

        // switches off: the wink is kept unread, nothing shows
        app.getSharedPreferences("NOTIFICPESSOA" + bia.id, Context.MODE_PRIVATE).edit()
                .putBoolean("EXIBIRNOTIFICACAO", false).putBoolean("EXIBIRWINKS", false).putBoolean("EXIBIRATENCAO", false).commit();
        send(bia, ana, "sms", 508, "silenciada");
        send(bia, ana, "wink", 256, "3");
        post("/chamaratencao", "userId", bia.id, "tipo", 703, "para", ana.id);
        // Only one unread message is expected from Bia: the wink.
        TestSupport.waitUntil("the wink stored", () -> unread(bia.id).size() == 1);
        TestSupport.settle();
        assertNull(shadowOf(manager).getNotification(bia.id));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // switches on: the message notification lists the wink and the text; a nudge opens the chat
        app.getSharedPreferences("NOTIFICPESSOA" + bia.id, Context.MODE_PRIVATE).edit().clear().commit();
        send(bia, ana, "sms", 508, "Oi Ana!");
        Notification n = notification(bia.id);
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n);
        assertEquals("Bia Melo", String.valueOf(style.getConversationTitle()));
        // The earlier unread wink comes first in the message style, then the new text.
        assertEquals(app.getString(R.string.enviou_um_wink), style.getMessages().get(0).getText().toString());
        assertEquals("Oi Ana!", style.getMessages().get(1).getText().toString());
        assertEquals("android.resource://com.elnerel.emoji/raw/type/", String.valueOf(manager.getNotificationChannel(n.getChannelId()).getSound()));
        assertEquals(bia.id, ((Friends) assertShown(n, TelaConversa.class).getParcelableExtra("friend")).getId());
        // The first action takes remote input under "reply", the key the quick-reply test fills.
        assertEquals("reply", n.actions[0].getRemoteInputs()[0].getResultKey());

        // With no chat open, a nudge must start TelaConversa itself with the "nudge" flag and Bia
        // as the friend.
        post("/chamaratencao", "userId", bia.id, "tipo", 703, "para", ana.id);
        Intent[] started = new Intent[1];
        TestSupport.waitUntil("the nudge to open the chat", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TelaConversa.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("nudge", false));
        assertEquals(bia.id, ((Friends) started[0].getParcelableExtra("friend")).getId());
    }

    @Test
    public void quickReplyGoesIntoTheChatTheFriendReadsAndRemovesTheNotification() {
        TestSupport.User ana = TestSupport.newUser("Ana Faria");
        TestSupport.User bia = TestSupport.newUser("Bia Rocha");
        TestSupport.User caio = TestSupport.newUser("Caio Lima");
        backend.BackendServer.get().addFriendship(ana.id, bia.id);
        backend.BackendServer.get().addFriendship(ana.id, caio.id);
        ActivityController<TelaPrincipal> principal = open(TestSupport.login(ana));
        // Caio writes first, then Bia; each alert sits under its sender's id, so both exist at
        // once.
        send(caio, ana, "sms", 508, "Cheguei");
        Notification older = notification(caio.id);
        send(bia, ana, "sms", 508, "Vem hoje?");
        Notification n = notification(bia.id);
        // each notification keeps its own friend: a tap on Caio's opens his chat
        assertEquals(caio.id, ((Friends) shadowOf(older.contentIntent).getSavedIntent().getParcelableExtra("friend")).getId());

        // Android runs the reply action's intent with the typed (styled) text added as RemoteInput results
        Notification.Action action = n.actions[0];
        // The saved intent of the reply action, the one Android would deliver to the service.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        Bundle results = new Bundle();
        results.putCharSequence("reply", new SpannableString("Vou sim"));
        // Adds the typed text the way the system does, under the same "reply" key.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("reply").build()}, intent, results);
        // onHandleIntent is called directly, so the reply is handled on the test thread.
        Robolectric.buildService(ResponderService.class, intent).create().get().onHandleIntent(intent);
        TestSupport.waitUntil("the notification removed", () -> shadowOf(manager).getNotification(bia.id) == null);

        // Bia opens her chat with Ana and reads it, also after reopening (from Room by paraId)
        principal.pause().stop().destroy();
        // Ana's screen is destroyed first; Bia then logs in on the same app.
        open(TestSupport.login(bia));
        Friends anaFriend = friend(ana.id);
        // The second round reopens the chat, so the reply must also load from Room, not only from
        // the first screen.
        for (int round = 0; round < 2; round++) {
            ActivityController<TelaConversa> chat = open(Robolectric.buildActivity(TelaConversa.class,
                    new Intent(app, TelaConversa.class).putExtra("friend", anaFriend)).setup());
            TestSupport.waitUntil("the reply in Bia's chat", () -> chat.get().messagesAdapter != null
                    && shown(chat.get().messagesAdapter).stream().anyMatch(m -> "Vou sim".equals(m.getMessage())));
            chat.pause().stop().destroy();
            TestSupport.settle();
        }
    }

    @Test
    public void nowPlayingPutsTheTrackInMyPhraseAndStoppingBringsMineBack() {
        TestSupport.User ana = TestSupport.newUser("Ana Vaz");
        // Set on the backend before the login, so the session starts with "Do login" as the
        // phrase.
        post("/frase", "userId", ana.id, "frase", "Do login");
        ActivityController<TelaPrincipal> principal = open(TestSupport.login(ana));
        UserSession session = UserSession.getInstance(app);
        // the phrase that came with the login comes back after a track, through either receiver
        for (android.content.BroadcastReceiver r : List.of(new MusicReceiver(), principal.get().musicReceiver)) {
            // Cleared so each round starts with no saved earlier phrase.
            app.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).edit().clear().commit();
            r.onReceive(principal.get(), playState(true));
            TestSupport.waitUntil("the track as phrase", () -> session.getFrase().startsWith("\u266A\u266B Song"));
            r.onReceive(principal.get(), playState(false));
            TestSupport.waitUntil("the phrase of the login back", () -> "Do login".equals(session.getFrase()));
        }
        // Changes the phrase through the session, which the track must later give back.
        session.updateFrase(app, "Minha frase");
        TestSupport.waitUntil("my phrase", () -> "Minha frase".equals(session.getFrase()));

        // with a themed screen open: its registered receiver (Android 8+ keeps this broadcast from the manifest's)
        android.content.BroadcastReceiver screen = principal.get().musicReceiver;
        // The screen's receiver is registered for the play-state action, so a real broadcast would
        // reach it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(playState(true)).contains(screen));
        screen.onReceive(principal.get(), playState(true));
        TestSupport.waitUntil("the track as phrase", () -> "\u266A\u266B Song - Band \u266B\u266A".equals(session.getFrase()));
        TestSupport.settle();
        // FRASEOLD keeps the phrase in force before the track, ready to be restored on stop.
        assertEquals("Minha frase", app.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).getString("FRASEOLD", ""));
        screen.onReceive(principal.get(), playState(false));
        TestSupport.waitUntil("my phrase back", () -> "Minha frase".equals(session.getFrase()));
        principal.pause().stop().destroy();

        // app closed: the manifest's receiver
        app.sendBroadcast(playState(true));
        TestSupport.waitUntil("the track as phrase", () -> session.getFrase().startsWith("\u266A\u266B Song"));
        TestSupport.settle();
        app.sendBroadcast(playState(false));
        TestSupport.waitUntil("my phrase back", () -> "Minha frase".equals(session.getFrase()));

        // privacy switch off: the track is not shown
        app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).edit().putBoolean("music", false).commit();
        app.sendBroadcast(playState(true));
        TestSupport.settle();
        assertEquals("Minha frase", session.getFrase());
    }

    @Test
    public void roomDatabaseIsCreatedReopenedAndAFileOfAnotherSchemaRefused() {
        // Deletes any earlier file so Room creates the database fresh.
        app.deleteDatabase("amigos");
        try (Banco db = ChatHelpers.openDatabase(app)) {
            Friends f = new Friends();
            f.setId(5);
            f.setName("Dora");
            db.friendsDao().insert(f);
        }
        // A second open must find the row, showing the data persists across instances.
        try (Banco db = ChatHelpers.openDatabase(app)) {
            assertEquals("Dora", db.friendsDao().getById(5).getName());
        }

        app.deleteDatabase("amigos");
        // A hand-made file with a different Friends table at version 3 stands in for a database of
        // another schema.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("amigos"), null);
        other.execSQL("CREATE TABLE Friends (id INTEGER PRIMARY KEY, apelido TEXT)");
        other.setVersion(3);
        other.close();
        try (Banco db = ChatHelpers.openDatabase(app)) {
            db.friendsDao().getById(5);
            // Reached only if the query ran without an exception, which the test treats as a
            // failure.
            throw new AssertionError("a file of another schema was opened");
        } catch (IllegalStateException expected) {
            // The error must name the Friends table.
            assertTrue(expected.getMessage().contains("Friends"));
        }
    }

    // ---- helpers ----

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Records the controller for closeScreens and returns it unchanged, so it can wrap builder
     * calls.
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** Screens left open would stay subscribed to the process-wide EventBus. */
    @After
    public void closeScreens() {
        // Screens the test already destroyed throw on a second lifecycle pass; the catch skips
        // them.
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // closed by the test
            }
        }
    }

    /** An action of another user's phone on the backend. */
    private static void post(String path, Object... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are read two at a time, so an odd count throws. Only values are URL-encoded:
            // ("userId", 7, "frase", "Praia hoje") gives "userId=7&frase=Praia+hoje".
            for (int i = 0; i < keysAndValues.length; i += 2)
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test; the body is then read to complete the
            // exchange.
            assertEquals(200, c.getResponseCode());
            c.getInputStream().readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A message from one user to another, pushed through the app's own request. */
    private static void send(TestSupport.User from, TestSupport.User to, String tipo, int code, String text) {
        // nanoTime gives each message its own id.
        Mensagens m = new Mensagens();
        m.setId("m" + System.nanoTime());
        m.setDe(from.id);
        m.setPara(to.id);
        m.setTipo(code);
        m.setMessage(text);
        m.setTime(System.currentTimeMillis());
        boolean[] done = new boolean[1];
        // Both the success and error callbacks set done, so the wait ends either way; the outcome
        // itself is checked through the notifications.
        App.requestQueue.add(new ConversaSendMessageRequest(null, Request.Method.POST, "https://messenger-api.example/notificamensagem",
                r -> done[0] = true, e -> done[0] = true, tipo, m));
        TestSupport.waitUntil("the message sent", () -> done[0]);
    }

    /**
     * Polls until a notification with this id exists, then returns it.
     */
    private Notification notification(int id) {
        TestSupport.waitUntil("notification " + id, () -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** Small icon, a channel that exists, and the screen a tap opens. */
    private Intent assertShown(Notification n, Class<?> screen) {
        // The tap's saved intent is returned so callers can check its extras.
        assertEquals(R.drawable.ic_msn_notification, n.getSmallIcon().getResId());
        assertNotNull("channel " + n.getChannelId(), manager.getNotificationChannel(n.getChannelId()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /**
     * Opens and closes the database on each lookup. getById gives null when there is no row, which
     * the removal check relies on.
     */
    private static Friends friend(int id) {
        try (Banco db = ChatHelpers.openDatabase(RuntimeEnvironment.getApplication())) {
            return db.friendsDao().getById(id);
        }
    }

    /**
     * Unread messages from one sender, read straight from Room.
     */
    private static List<Mensagens> unread(int de) {
        try (Banco db = ChatHelpers.openDatabase(RuntimeEnvironment.getApplication())) {
            return db.mensagensDao().getUnreadByDe(de);
        }
    }

    private static List<Mensagens> shown(com.elnerel.emoji.Adapters.MensagensAdapter adapter) {
        return adapter.getList();
    }

    /**
     * Builds the music play-state broadcast with a fixed track and artist; `playing` tells start
     * from stop.
     */
    private static Intent playState(boolean playing) {
        return new Intent("com.android.music.playstatechanged").putExtra("playing", playing)
                .putExtra("track", "Song").putExtra("artist", "Band");
    }
}
