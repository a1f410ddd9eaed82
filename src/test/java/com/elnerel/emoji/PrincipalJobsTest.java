/*
 * Robolectric tests that drive TelaPrincipal and the screens it opens against the backend, the
 * Room database opened through ChatHelpers, Firebase and EventBus, and then check the lists,
 * counts and notifications that result. Each test creates its users through TestSupport and logs
 * one of them in. Every activity controller it builds goes through open() into a list, which
 * closeScreens tears down after the test. Backend and database work finishes asynchronously, so
 * assertions first wait through TestSupport.waitUntil or settle. Helpers lay RecyclerViews out at
 * a fixed size so view holders exist, build messages, read notification titles and query the
 * backend over HTTP.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.Pessoa;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.fragments.FriendsFragment;
import app.fragments.NewPeopleFragment;
import app.fragments.ReportFragment;
import app.model.ChatState;
import app.model.UserSession;
import app.events.UserChangedEvent;
import backend.BackendServer;

/** The main screen's friends list, status, invites, contacts and live updates. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalJobsTest {

    /**
     * The application context from Robolectric, used for the session, the database, string
     * resources and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers built by the current test, kept only so closeScreens can end their lifecycles.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshSession() {
        // The session is process-wide: bind it to this test's application as a new process would.
        UserSession.instance = null;
        // Clearing instance first makes getInstance build a new session instead of returning the
        // one a previous test left behind.
        App.session = UserSession.getInstance(app);
    }

    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy in that order, as an activity leaving
        // would.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    // Friends from the backend in Room and on screen, favourites, unread count, online
    // count, and the display choices applied on return (MSN style opens TelaConversaMSN).
    @Test
    public void friendsListAndDisplayChoices() {
        // Ana is the one who logs in, and the other three become her friends.
        TestSupport.User ana = TestSupport.newUser("Ana Lista");
        TestSupport.User bia = TestSupport.newUser("Bia Lista");
        TestSupport.User caio = TestSupport.newUser("Caio Lista");
        TestSupport.User abel = TestSupport.newUser("Abel Lista");
        // The friendships exist on the backend before login, so the first load already returns all
        // three.
        for (TestSupport.User u : List.of(bia, caio, abel)) BackendServer.get().addFriendship(ana.id, u.id);
        TelaPrincipal p = open(TestSupport.login(ana));
        // The adapter is created once the asynchronous load returns, so it can still be null while
        // polling.
        TestSupport.waitUntil("the friends", () -> p.amigoAdapter != null && p.amigoAdapter.getItemCount() == 3);
        // None of the three is online yet, so the count reads zero out of three.
        assertEquals("  (0/3)", text(p, R.id.txtAmigos));

        // The edits go straight to Room: bia gets status 0 and becomes a favourite, abel gets
        // status 1, and one message from bia to ana is stored so it counts as unread.
        try (Banco db = ChatHelpers.openDatabase(app)) {
            Friends f = db.friendsDao().getById(bia.id);
            f.setStatus(0);
            f.setFavorite(true);
            db.friendsDao().update(f);
            f = db.friendsDao().getById(abel.id);
            f.setStatus(1);
            db.friendsDao().update(f);
            db.mensagensDao().insert(message(bia, ana, "m" + System.nanoTime()));
        }
        // The button only starts ConfiguracaoExibicao, so the test builds that screen itself from
        // the intent TelaPrincipal started.
        p.findViewById(R.id.btnExibicoes).performClick();
        ConfiguracaoExibicao conf = open(Robolectric.buildActivity(ConfiguracaoExibicao.class,
                TestSupport.nextStarted(ConfiguracaoExibicao.class)).setup());
        ((Switch) conf.findViewById(R.id.swExibOffline)).setChecked(false);
        ((Switch) conf.findViewById(R.id.swExibGrupos)).setChecked(false);
        ((Switch) conf.findViewById(R.id.swExibMsn)).setChecked(true);
        // Ordering by name puts Abel before Bia, which the assertion on position 0 relies on.
        conf.findViewById(R.id.rbNome).performClick();
        conf.findViewById(R.id.rbAmigosGrande).performClick();
        conf.finish();
        // The two screens are built separately and no result travels between them, so the test
        // delivers request code 562 itself, as it would arrive on return.
        p.onActivityResult(562, 0, null);

        // Caio was never given a status and stays offline, so with offline friends hidden only bia
        // and abel remain.
        TestSupport.waitUntil("the list without caio", () -> p.amigoAdapter.type == 526 && p.amigoAdapter.getItemCount() == 2);
        // Both friends still listed are online, so the count becomes two out of two.
        assertEquals("  (2/2)", text(p, R.id.txtAmigos));
        // Turning swExibGrupos off hides the groups list.
        assertEquals(View.GONE, p.findViewById(R.id.rcGroups).getVisibility());
        assertEquals(abel.id, p.amigoAdapter.getFriendsList().get(0).getId());
        // Bia was marked as a favourite, so she is the first entry in the favourites list.
        assertEquals(bia.id, p.favoritoAdapter.getFriendsList().get(0).getId());
        // an update of caio, who is hidden now, leaves the list as it is
        try (Banco db = ChatHelpers.openDatabase(app)) {
            // Caio's row is posted on EventBus as a live update, although he is filtered out now.
            EventBus.getDefault().post(db.friendsDao().getById(caio.id));
        }
        TestSupport.settle();
        assertEquals(2, p.amigoAdapter.getItemCount());
        // Row 1 is bia, because abel sorts first. Her badge counts the single message inserted
        // above.
        RecyclerView.ViewHolder row = row(p.findViewById(R.id.rcAmigos), 1);
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.txtNaoLidas)).getText().toString());
        row.itemView.performClick();
        // With the MSN style switched on, tapping a row starts TelaConversaMSN with bia parcelled
        // under "friend".
        assertEquals(bia.id, ((Friends) TestSupport.nextStarted(TelaConversaMSN.class).getParcelableExtra("friend")).getId());
    }

    // A status chosen in the spinner reaches the backend, is stored and rings the avatar.
    @Test
    public void statusSpinnerChangesMyStatus() {
        TestSupport.User eva = TestSupport.newUser("Eva Status");
        TelaPrincipal p = open(TestSupport.login(eva));
        // The photo is set before the status changes, so the assertion below can show that the
        // change keeps it.
        UserSession.getInstance(app).setFoto("fotos/eva.jpg");
        StatusReader reader = new StatusReader();
        // The reader is registered before the change, so it sees every UserChangedEvent the change
        // posts.
        EventBus.getDefault().register(reader);
        ((Spinner) p.findViewById(R.id.spnStatus)).setSelection(1);
        // The spinner's position 1 is expected to become status 1 in the session.
        TestSupport.waitUntil("the status stored", () -> UserSession.getInstance(app).getStatus() == 1);
        // False means that no event arrived while the session and the stored STATUS value still
        // disagreed.
        assertFalse(reader.stale);
        assertEquals("fotos/eva.jpg", UserSession.getInstance(app).getFoto());
        // The backend's own record of the user must carry the new status as well.
        assertEquals(1, backend("/usuarios/" + eva.id + "?userId=0", "status"));
        ImageView avatar = p.findViewById(R.id.frameImg);
        // Status 1 draws the avatar's ring from av_ocupado.
        assertEquals(R.drawable.av_ocupado, shadowOf(avatar.getBackground()).getCreatedFromResId());
    }

    // The banner counts the invites, TelaSocitacaoAmizade pages them; accepting lists the
    // new friend and tells the inviter, rejecting drops the invite.
    @Test
    public void invitesPagedAcceptedAndRejected() {
        TestSupport.User ana = TestSupport.newUser("Ana Convites");
        List<TestSupport.User> inviters = new ArrayList<>();
        // Eleven inviters are one more than the first page of ten, so a second page is needed.
        for (int i = 0; i < 11; i++) {
            inviters.add(TestSupport.newUser("Convidante " + i));
            BackendServer.get().addInvite(inviters.get(i).id, ana.id);
        }
        TelaPrincipal p = open(TestSupport.login(ana));
        // The banner becomes visible only after the invite count has loaded.
        TestSupport.waitUntil("the banner", () -> TestSupport.visible(p.findViewById(R.id.convites)));
        assertEquals("Você tem 11 convite(s) de amizade", text(p, R.id.txtConvites));

        p.findViewById(R.id.convites).performClick();
        TelaSocitacaoAmizade sol = open(Robolectric.buildActivity(TelaSocitacaoAmizade.class,
                TestSupport.nextStarted(TelaSocitacaoAmizade.class)).setup());
        assertEquals("Você tem 11 convite(s) de amizade", text(sol, R.id.txtSolTexto));
        // The activity's live list is read once, so later waits see it grow as pages arrive.
        List<?> requests = TelaSocitacaoAmizade.getFriendsRequests(sol);
        TestSupport.waitUntil("the first page", () -> requests.size() == 10);
        RecyclerView list = sol.findViewById(R.id.rcSolicitacoes);
        // Laying out and reaching row 9, the last row of the first page, triggers loading the next
        // page, which brings the total to 11.
        row(list, 9);
        TestSupport.waitUntil("the second page", () -> requests.size() == 11);

        TestSupport.User first = inviters.get(0);
        // Subscribing to the inviter's topic delivers the push meant for the inviter in this
        // process, where it becomes notification 0.
        FirebaseMessaging.getInstance().subscribeToTopic("user_" + first.id);
        row(list, 0).itemView.findViewById(R.id.btnSolAceitar).performClick();
        TestSupport.waitUntil("the new friend listed", () -> p.amigoAdapter != null
                && p.amigoAdapter.getItemCount() == 1 && p.amigoAdapter.getFriendsList().get(0).getId() == first.id);
        // The expected title is ana's name, then the acceptance string.
        String told = ana.nome + " " + app.getString(R.string.aceitou_sua_solicitacao_de_amizade);
        TestSupport.waitUntil("the inviter told", () -> told.equals(title(0)));

        // After the accept, row 0 holds the next invite. Rejecting it leaves 11 − 1 accepted − 1
        // rejected = 9.
        row(list, 0).itemView.findViewById(R.id.btnSolRecusar).performClick();
        TestSupport.waitUntil("the rejected invite gone", () -> requests.size() == 9);
        assertEquals(9, backend("/convitescount/" + ana.id, "quantidade"));
        // Request code 22 stands for coming back from the invites screen and makes TelaPrincipal
        // reload the banner count.
        p.onActivityResult(22, 0, null);
        TestSupport.waitUntil("the banner count", () -> text(p, R.id.txtConvites).contains(" 9 "));
    }

    // The add dialog (an e-mail) and the search field (a name) open BuscarContatos; a
    // result opens TelaPerfil, whose invite reaches the other person as a push.
    @Test
    public void addContactThroughSearchAndProfile() {
        TestSupport.User ana = TestSupport.newUser("Ana Busca");
        // The nanoTime suffix makes the name unique, so the name search can return exactly one
        // person.
        String nome = "Dora Q" + System.nanoTime();
        TestSupport.User dora = TestSupport.newUser(nome);
        TelaPrincipal p = open(TestSupport.login(ana));

        p.findViewById(R.id.btnAdd).performClick();
        // The latest dialog is the add dialog that btnAdd just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText(dora.email);
        dialog.findViewById(R.id.btnAdicionar).performClick();
        Intent search = TestSupport.nextStarted(BuscarContatos.class);
        // The e-mail typed in the dialog is passed under "busca".
        assertEquals(dora.email, search.getStringExtra("busca"));
        ((EditText) p.findViewById(R.id.edtProcurar)).setText(nome);
        p.findViewById(R.id.btnProcurar).performClick();
        assertEquals(nome, TestSupport.nextStarted(BuscarContatos.class).getStringExtra("busca"));
        // The search field is emptied after it starts the search.
        assertEquals("", text(p, R.id.edtProcurar));

        // The screen is built from the first intent, the e-mail search.
        BuscarContatos busca = open(Robolectric.buildActivity(BuscarContatos.class, search).setup());
        TestSupport.waitUntil("the result", () -> busca.resultados.size() == 1);
        row(busca.findViewById(R.id.rcBusca), 0).itemView.performClick();
        TelaPerfil perfil = open(Robolectric.buildActivity(TelaPerfil.class, TestSupport.nextStarted(TelaPerfil.class)).setup());
        assertEquals(nome, text(perfil, R.id.txtPerfilNome));

        // Dora's topic is subscribed so the invite's push shows up here as notification 0.
        FirebaseMessaging.getInstance().subscribeToTopic("user_" + dora.id);
        perfil.findViewById(R.id.btnPerfilConvidar).performClick();
        TestSupport.waitUntil("the invite pushed to dora", () -> app.getString(R.string.nova_solicitacao_de_amizade).equals(title(0)));
        // The backend counts exactly one pending invite for dora.
        assertEquals(1, backend("/convitescount/" + dora.id, "quantidade"));

        // a person without a name, bound to dora's row, shows no name
        RecyclerView.ViewHolder shown = row(busca.findViewById(R.id.rcBusca), 0);
        ((Pessoa) busca.resultados.get(0)).setNome("");
        ((RecyclerView) busca.findViewById(R.id.rcBusca)).getAdapter().onBindViewHolder(shown, 0);
        // Rebinding the same holder with an empty name must replace dora's name rather than keep
        // the text left from the last bind.
        assertEquals("", ((TextView) shown.itemView.findViewById(R.id.txtNome)).getText().toString());
    }

    // The new people panel opens a profile whose tabs list that person's friends and send
    // a report to the backend.
    @Test
    public void newPeopleAndProfileTabs() {
        TestSupport.User ana = TestSupport.newUser("Ana Novas");
        TestSupport.User eva = TestSupport.newUser("Eva Sugerida");
        TestSupport.User fabio = TestSupport.newUser("Fabio Amigo");
        // Eva has one friend, fabio, who should show in her profile's friends tab.
        BackendServer.get().addFriendship(eva.id, fabio.id);
        TelaPrincipal p = open(TestSupport.login(ana));
        // The fragment and its suggestions both load later, so either can still be missing while
        // polling.
        TestSupport.waitUntil("the suggestions", () -> {
            NewPeopleFragment f = (NewPeopleFragment) p.getSupportFragmentManager().findFragmentById(R.id.newsFrameNoFriend);
            return f != null && f.sugestoes.size() > 1;
        });
        NewPeopleFragment news = (NewPeopleFragment) p.getSupportFragmentManager().findFragmentById(R.id.newsFrameNoFriend);
        // Position 1 holds eva, and the row tapped below relies on that.
        assertEquals(eva.id, news.sugestoes.get(1).getId());
        row(news.getView().findViewById(R.id.rcNovasPessoas), 1).itemView.performClick();
        TelaPerfil perfil = open(Robolectric.buildActivity(TelaPerfil.class, TestSupport.nextStarted(TelaPerfil.class)).setup());
        // The ViewPager is laid out so that it creates its tab fragments.
        layout(perfil.findViewById(R.id.vpPerfil));
        FriendsFragment amigos = tab(perfil, FriendsFragment.class);
        TestSupport.waitUntil("eva's friends", () -> amigos.amigos.size() == 1);
        assertEquals(fabio.id, amigos.amigos.get(0).getId());

        // The textView45 entry in the report tab opens the report dialog.
        tab(perfil, ReportFragment.class).getView().findViewById(R.id.textView45).performClick();
        AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextInputLayout) report.findViewById(R.id.tilMotivo)).getEditText().setText("spam");
        ((TextInputLayout) report.findViewById(R.id.tilExtras)).getEditText().setText("muitas mensagens");
        // The positive button sends the reason and the extra text to the backend.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the report on the backend", () -> {
            // The backend keeps each report as strings, so the ids are compared as strings.
            for (Map<String, String> r : BackendServer.get().reports())
                if (String.valueOf(eva.id).equals(r.get("pessoaId")) && "spam".equals(r.get("motivo"))
                        && String.valueOf(ana.id).equals(r.get("userId"))) return true;
            return false;
        });
    }

    // With no chat open, a friend's typing shows on the row; swiping reloads friends and
    // invites and counts the friend's new message as unread.
    @Test
    public void typingUnreadAndSwipeToRefresh() throws Exception {
        TestSupport.User ana = TestSupport.newUser("Ana Aviso");
        TestSupport.User bia = TestSupport.newUser("Bia Aviso");
        TestSupport.User caio = TestSupport.newUser("Caio Aviso");
        TestSupport.User dan = TestSupport.newUser("Dan Aviso");
        BackendServer.get().addFriendship(ana.id, bia.id);
        TelaPrincipal p = open(TestSupport.login(ana));
        TestSupport.waitUntil("the friends", () -> p.amigoAdapter != null && p.amigoAdapter.getItemCount() == 1);

        // A typing event from bia, stamped with the current time, as the other phone would send
        // it.
        ChatState typing = new ChatState();
        typing.setDe(bia.id);
        typing.setTipo(ChatState.TYPING);
        typing.setTyping(true);
        typing.setTime(System.currentTimeMillis());
        // The event goes under ana's id and the session's uid, the node that TelaPrincipal listens
        // on while no chat is open.
        ChatHelpers.events(ana.id, UserSession.getInstance(app).getUid()).push().setValue(typing);
        TestSupport.waitUntil("bia typing", () -> p.amigoAdapter.getFriendsList().get(0).isDigitando());
        TextView frase = row(p.findViewById(R.id.rcAmigos), 0).itemView.findViewById(R.id.txtFrase);
        // While typing, the row's phrase is replaced by esta_digitando.
        assertEquals(app.getString(R.string.esta_digitando), frase.getText().toString());

        Friends biaFriend = p.amigoAdapter.getFriendsList().get(0);
        DatabaseReference ref = ChatHelpers.conversation(biaFriend).push();
        // The Firebase key doubles as the message id.
        ref.setValue(message(bia, ana, ref.getKey()));
        BackendServer.get().addFriendship(ana.id, caio.id);
        // The new friendship and invite are added after the first load, so only the refresh can
        // pick them up.
        BackendServer.get().addInvite(dan.id, ana.id);
        // SwipeRefreshLayout has no public way to fire its listener, so reflection reads the
        // private mListener and calls onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(p.findViewById(R.id.swp))).onRefresh();

        // Bia's message was written before the refresh and has to be counted as one unread after
        // it.
        TestSupport.waitUntil("caio listed and bia's message unread", () -> p.amigoAdapter.getItemCount() == 2
                && unreadOf(p, bia.id) == 1);
        TestSupport.waitUntil("the invite banner", () -> TestSupport.visible(p.findViewById(R.id.convites)));

        // bia's row bound again as a recycled row: to caio typing, then to bia's link that is not JSON
        int b = p.amigoAdapter.getFriendsList().get(0).getId() == bia.id ? 0 : 1;
        RecyclerView.ViewHolder recycled = row(p.findViewById(R.id.rcAmigos), b);
        TextView badge = recycled.itemView.findViewById(R.id.txtNaoLidas);
        // The holder shows bia's badge before it is reused.
        assertEquals(View.VISIBLE, badge.getVisibility());
        p.amigoAdapter.getFriendsList().get(1 - b).setDigitando(true);
        p.amigoAdapter.onBindViewHolder(recycled, 1 - b);
        // Bound to caio, who is typing, the holder must hide the badge left over from bia.
        assertEquals(View.GONE, badge.getVisibility());
        Mensagens link = message(bia, ana, "link" + System.nanoTime());
        // Type 845 with a plain link for its text, a message whose content is not JSON.
        link.setTipo(845);
        link.setMessage("https://youtu.be/abc");
        p.amigoAdapter.getFriendsList().get(b).getNaoLidas().add(link);
        p.amigoAdapter.onBindViewHolder(recycled, b);
        // Bia's unread list now holds two messages, and binding her again shows "2".
        assertEquals("2", badge.getText().toString());
    }

    // ---- helpers ----

    /** Notes whether the session still had an old status when it said it changed. */
    public static class StatusReader {
        /**
         * volatile because the subscriber may run on the thread that posts the event, not on the
         * test thread that reads the flag.
         */
        volatile boolean stale;

        @Subscribe
        public void changed(UserChangedEvent event) {
            // Compares the session's status with the STATUS value in usuarioconfig, using -1 when
            // absent. Any mismatch sets stale, and |= keeps it set for later events.
            stale |= UserSession.getInstance(RuntimeEnvironment.getApplication()).getStatus() != UserSession.usuarioconfig.getInt("STATUS", -1);
        }
    }

    /**
     * Keeps the controller for closeScreens and hands back the activity it holds.
     */
    private <T extends android.app.Activity> T open(ActivityController<T> c) {
        opened.add(c);
        return c.get();
    }

    private static <T> T tab(TelaPerfil perfil, Class<T> type) {
        // Returns the first fragment of the profile that is of the given type and fails the test
        // when no tab matches.
        for (Object f : perfil.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out as the screen would and returns the row at the position. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Without a layout pass no holders exist, and findViewHolderForAdapterPosition returns
        // null for positions not laid out.
        layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void layout(View view) {
        // An exact 1080 × 4000 size is tall enough for every row the tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Builds a short "oi" message of type 508 from one user to another, timed now, with the id the
     * caller gives.
     */
    private static Mensagens message(TestSupport.User from, TestSupport.User to, String id) {
        Mensagens m = new Mensagens();
        m.setId(id);
        m.setDe(from.id);
        m.setPara(to.id);
        m.setTipo(508);
        m.setMessage("oi");
        m.setTime(System.currentTimeMillis());
        return m;
    }

    /**
     * Returns -1 when the friend is not listed and 0 when the unread list is null, so a wait for 1
     * keeps polling in both cases.
     */
    private static int unreadOf(TelaPrincipal p, int id) {
        for (Friends f : p.amigoAdapter.getFriendsList())
            if (f.getId() == id) return f.getNaoLidas() == null ? 0 : f.getNaoLidas().size();
        return -1;
    }

    private String title(int id) {
        // Returns null until a notification with that id has been posted, which lets waitUntil
        // keep polling.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** A number that the backend answers to a GET, as another phone would read it. */
    private static int backend(String path, String key) {
        // The base address comes from the backend.url system property and falls back to the local
        // port 8089.
        try (InputStream in = new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt(key);
        } catch (Exception e) {
            // A failed connection, a body that is not JSON or a missing key all fail the test.
            throw new AssertionError(e);
        }
    }
}
