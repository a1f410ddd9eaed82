/*
 * Robolectric tests that drive the settings hub, the chat look, privacy, sounds and about screens
 * against the backend server. They check the stored preferences, what each screen shows, the
 * screens it starts, and the effects on sent messages, on search and on notification sounds.
 * Helpers log in through TestSupport, find list rows by their name text, read friends from the
 * local Room database and POST form bodies straight to the backend. The tests share the
 * application's preferences and the backend, so each test creates its own users.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.elnerel.emoji.Adapters.SonsAdapter;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.rarepebble.colorpicker.ColorPickerView;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.chat.ui.ConversaSendMessageRequest;
import app.model.UserSession;
import backend.BackendServer;

/** The settings screens and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesJobsTest {

    /**
     * The application context, used for preferences, resources and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void hubGreetsShowsTheRingedTintedAvatarAndOpensEachScreen() {
        // The expected greeting is the hello string followed by "Ana", the first word of "Ana
        // Maria Souza".
        login(TestSupport.newUser("Ana Maria Souza"));
        // Gives every data source a 1000 ms duration, so shadowed media players can be prepared
        // and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<TelaConfiguracoes> c = Robolectric.buildActivity(TelaConfiguracoes.class).setup();
        TelaConfiguracoes tela = c.get();
        UserSession session = UserSession.getInstance(tela);
        assertEquals(tela.getString(R.string.hello) + "Ana", ((TextView) tela.findViewById(R.id.txtNome)).getText().toString());
        // The status ring is picked by indexing this array with the session status: 0 for online
        // up to 3 for offline.
        int[] rings = {R.drawable.av_online, R.drawable.av_ocupado, R.drawable.av_ausente, R.drawable.av_offline};
        ImageView img = tela.findViewById(R.id.img);
        assertEquals(rings[session.getStatus()], shadowOf(img.getBackground()).getCreatedFromResId());
        // PorterDuffColorFilter equality compares colour and mode, so each of the six icons must
        // be tinted with the scene colour in SRC_ATOP.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(session.getScene().getCor(), PorterDuff.Mode.SRC_ATOP);
        for (int id : new int[]{R.id.imgProfile, R.id.imgCvs, R.id.imgSons, R.id.imgSecurity, R.id.imgHelp, R.id.imgDisplay})
            assertEquals(tint, ((ImageButton) tela.findViewById(id)).getColorFilter());

        // Rows and screens are paired by index. Each click must start its paired screen, which is
        // then built from the started intent and taken through its whole lifecycle.
        int[] rows = {R.id.rlConta, R.id.rlChats, R.id.rlDisplay, R.id.rlPrivacy, R.id.rlSons, R.id.rlAjuda};
        Class<?>[] screens = {TelaMeuPerfil.class, TelaConfiguracoesConversa.class, ConfiguracaoExibicao.class,
                TelaConfiguracoesPrivacidade.class, TelaConfiguracoesSons.class, SobreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(tela.findViewById(rows[i]).performClick());
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), TestSupport.nextStarted(screens[i]))
                    .setup().pause().stop().destroy();
        }
        // A click on the avatar opens the profile screen with the alterarImagem flag set.
        img.performClick();
        assertTrue(TestSupport.nextStarted(TelaMeuPerfil.class).getBooleanExtra("alterarImagem", false));

        tela.mostrarTermosDeUso(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the banner stand-in: one empty view while resumed, gone after a pause
        ViewGroup ads = tela.findViewById(R.id.adViewLayout);
        TestSupport.settle();
        assertEquals(1, ads.getChildCount());
        assertEquals(0, ((ViewGroup) ads.getChildAt(0)).getChildCount());
        c.pause();
        assertEquals(0, ads.getChildCount());
        c.resume();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void chatLookIsSavedShownOnTheExampleAndUsedByTheChatWhereEnterSends() {
        // The two users are made friends on the backend so that Ana can open a chat with Bia.
        TestSupport.User ana = TestSupport.newUser("Ana Estilo");
        TestSupport.User bia = TestSupport.newUser("Bia Estilo");
        BackendServer.get().addFriendship(ana.id, bia.id);
        login(ana);
        TelaConfiguracoesConversa tela = Robolectric.buildActivity(TelaConfiguracoesConversa.class).setup().get();
        TextView exemplo = tela.findViewById(R.id.txtExample);

        ((ColorPickerView) tela.findViewById(R.id.colorPicker)).setCurrentColor(0xFF3366CC);
        ((Spinner) tela.findViewById(R.id.spnFonte)).setSelection(3);
        // Settling lets the colour and spinner callbacks run before the check boxes are clicked.
        TestSupport.settle();
        // Each of the five check boxes is clicked once; the checks below expect all five to be on
        // afterwards.
        for (int id : new int[]{R.id.chNegrito, R.id.chItalico, R.id.chSublinhado, R.id.chRiscado, R.id.chTeclaEnterEnvia})
            tela.findViewById(id).performClick();

        SharedPreferences fontColor = app.getSharedPreferences("FONTCOLOR", Context.MODE_PRIVATE);
        assertEquals(0xFF3366CC, fontColor.getInt("COLOR", 0));
        assertEquals(3, fontColor.getInt("FONTE", 0));
        assertTrue(app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).getBoolean("ENTERENVIA", false));
        // The example's background is tinted with the chosen colour in SRC_IN.
        assertEquals(new PorterDuffColorFilter(0xFF3366CC, PorterDuff.Mode.SRC_IN), exemplo.getBackground().getColorFilter());
        assertEquals("casual", shadowOf(exemplo.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Typeface.BOLD_ITALIC, exemplo.getTypeface().getStyle());
        int flags = Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
        // Masking with the two flags checks that both are set and ignores any other paint flags.
        assertEquals(flags, exemplo.getPaintFlags() & flags);
        // A new instance of the screen must read the saved look back from preferences and show the
        // same font and style.
        TextView reaberto = Robolectric.buildActivity(TelaConfiguracoesConversa.class).setup().get().findViewById(R.id.txtExample);
        TestSupport.settle();
        assertEquals("casual", shadowOf(reaberto.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Typeface.BOLD_ITALIC, reaberto.getTypeface().getStyle());

        // the chat: Enter sends, and the message carries the chosen look
        TelaConversa chat = Robolectric.buildActivity(TelaConversa.class,
                new Intent(app, TelaConversa.class).putExtra("friend", friend(bia.id))).setup().get();
        TestSupport.waitUntil("the messages", () -> chat.messagesAdapter != null);
        EditText edit = chat.findViewById(R.id.editText);
        edit.setText("Oi Bia");
        // Only the Enter key-down event is dispatched. With ENTERENVIA saved as true it sends the
        // text, so exactly one message should appear.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitUntil("the message sent", () -> chat.messagesAdapter.getItemCount() == 1);
        Mensagens m = chat.messagesAdapter.getList().get(0);
        assertEquals("Oi Bia", m.getMessage());
        // The sent message carries the saved colour, font index 3 and all four style flags.
        assertEquals(0xFF3366CC, m.getColor());
        assertEquals(3, m.getFont());
        assertTrue(m.isNegrito() && m.isItalico() && m.isSublinhado() && m.isRiscado());
    }

    @Test
    public void musicOffRestoresTheRememberedPhraseAndHiddenUsersAreNotFound() {
        // The nanoTime mark makes the names unique, so the search at the end can only match users
        // created here.
        String marca = "Priv" + System.nanoTime();
        TestSupport.User ana = TestSupport.newUser("Ana " + marca);
        TestSupport.User caio = TestSupport.newUser("Caio " + marca);
        login(ana);
        // The remembered phrase is stored before the screen opens, so turning music off has a
        // phrase to restore.
        app.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).edit().putString("FRASEOLD", "Frase antiga").commit();
        TelaConfiguracoesPrivacidade tela = Robolectric.buildActivity(TelaConfiguracoesPrivacidade.class).setup().get();

        Switch music = tela.findViewById(R.id.switch1);
        // Music starts switched on. One click saves music as false, and the session's phrase then
        // returns to the remembered one asynchronously.
        assertTrue(music.isChecked());
        music.performClick();
        assertFalse(app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).getBoolean("music", true));
        TestSupport.waitUntil("the old phrase back", () -> "Frase antiga".equals(UserSession.getInstance(app).getFrase()));

        Switch privacidade = tela.findViewById(R.id.switch2);
        // Turning the privacy switch off hides Ana from searches.
        privacidade.performClick();
        assertFalse(app.getSharedPreferences("DESIGN", Context.MODE_PRIVATE).getBoolean("privacidade", true));
        TestSupport.settle();

        // A third user performs the search. Only Caio may appear, because Ana, who has the same
        // mark, is hidden.
        login(TestSupport.newUser("Bia Busca"));
        BuscarContatos busca = Robolectric.buildActivity(BuscarContatos.class,
                new Intent(app, BuscarContatos.class).putExtra("busca", marca)).setup().get();
        TestSupport.waitUntil("the search", () -> busca.findViewById(R.id.pbBusca).getVisibility() == View.GONE);
        assertEquals(1, busca.resultados.size());
        assertEquals(caio.nome, ((com.elnerel.emoji.Entidades.Pessoa) busca.resultados.get(0)).getNome());
    }

    @Test
    public void soundListsExpandPreviewAndChooseTheSoundsOfTheNextNotifications() {
        TestSupport.User ana = TestSupport.newUser("Ana Som");
        TestSupport.User bia = TestSupport.newUser("Bia Som");
        BackendServer.get().addFriendship(ana.id, bia.id);
        login(ana);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // before any choice: the default sounds, which the screen shows as chosen
        assertEquals("raw/type/", soundOfNextNotification(bia.id, () -> message(bia, ana)));
        assertEquals("raw/contact_online/", soundOfNextNotification(bia.id, () -> post("/updatestatus", "userId=" + bia.id + "&status=0")));
        // Bia is set back to status 3, and the test waits until the local friend row shows it, so
        // the status 0 post at the end is again a change.
        post("/updatestatus", "userId=" + bia.id + "&status=3");
        TestSupport.waitUntil("Bia offline", () -> friend(bia.id).getStatus() == 3);
        TelaConfiguracoesSons tela = Robolectric.buildActivity(TelaConfiguracoesSons.class).setup().get();

        ExpandableLayout mensagens = tela.findViewById(R.id.expandableLayout);
        ExpandableLayout online = tela.findViewById(R.id.expandableLayoutContactOnline);
        assertFalse(mensagens.isExpanded());
        // Each hideShow call toggles its section and is called with a null view. The second call
        // to hideShowNewMessage closes the messages section again.
        tela.hideShowNewMessage(null);
        tela.hideShowContactOnline(null);
        assertTrue(mensagens.isExpanded() && online.isExpanded());
        // The chosen sound's row is drawn in text_dark, and "Contact online" is the one chosen by
        // default.
        int escolhido = app.getResources().getColor(R.color.text_dark);
        assertEquals(escolhido, ((TextView) row(tela.findViewById(R.id.rcSomContactOnline), "Contact online").findViewById(R.id.txtNome)).getCurrentTextColor());

        RecyclerView rcSms = tela.findViewById(R.id.rcSomSms);
        View gong = row(rcSms, "Gong");
        // The play button starts a preview on the adapter's own media player.
        gong.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(((SonsAdapter) rcSms.getAdapter()).mediaPlayer.isPlaying());
        // Tapping a name chooses that sound: Gong for messages and Kiss for a contact coming
        // online.
        gong.findViewById(R.id.txtNome).performClick();
        row(tela.findViewById(R.id.rcSomContactOnline), "Kiss").findViewById(R.id.txtNome).performClick();
        tela.hideShowNewMessage(null);
        assertFalse(mensagens.isExpanded());

        // The next notifications of each kind must use the newly chosen sounds.
        assertEquals("raw/gong/", soundOfNextNotification(bia.id, () -> message(bia, ana)));
        assertEquals("raw/kiss/", soundOfNextNotification(bia.id, () -> post("/updatestatus", "userId=" + bia.id + "&status=0")));
    }

    /** The sound (its path under the app's resources) of the notification about Bia that the action brings. */
    private String soundOfNextNotification(int id, Runnable action) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification antes = shadowOf(manager).getNotification(id);
        action.run();
        TestSupport.waitUntil("the notification", () -> shadowOf(manager).getNotification(id) != antes);
        String canal = shadowOf(manager).getNotification(id).getChannelId();
        return String.valueOf(manager.getNotificationChannel(canal).getSound()).replace("android.resource://com.elnerel.emoji/", "");
    }

    private static void message(TestSupport.User from, TestSupport.User to) {
        // Builds a type 508 text message with a unique id from one user to the other. It is queued
        // to the notificamensagem endpoint on the app's request queue with empty callbacks; the
        // caller checks the effect through the notification it brings.
        Mensagens m = new Mensagens();
        m.setId("m" + System.nanoTime());
        m.setDe(from.id);
        m.setPara(to.id);
        m.setTipo(508);
        m.setMessage("Oi");
        m.setTime(System.currentTimeMillis());
        App.requestQueue.add(new ConversaSendMessageRequest(null, Request.Method.POST, "https://messenger-api.example/notificamensagem",
                r -> { }, e -> { }, "sms", m));
    }

    @Test
    public void aboutListsTheSupportersWhoseRowsOpenTheirProfileAndLinks() {
        login(TestSupport.newUser("Ana Sobre"));
        SobreActivity tela = Robolectric.buildActivity(SobreActivity.class).setup().get();
        RecyclerView lista = tela.findViewById(R.id.rcApoiadores);
        View paulo = row(lista, "Paulo Andrade");
        // The supporters list has four rows.
        assertEquals(4, lista.getAdapter().getItemCount());

        paulo.performClick();
        // The row click and the CLM button both open the profile with id 2.
        assertEquals(2, TestSupport.nextStarted(TelaPerfil.class).getIntExtra("id", -1));
        paulo.findViewById(R.id.btnClm).performClick();
        assertEquals(2, TestSupport.nextStarted(TelaPerfil.class).getIntExtra("id", -1));
        paulo.findViewById(R.id.btnInsta).performClick();
        // The Instagram and Facebook buttons each start an activity whose data is the supporter's
        // page link.
        assertEquals("https://www.instagram.com/paulo.andrade.dev/", shadowOf(tela).getNextStartedActivity().getDataString());
        paulo.findViewById(R.id.btnFace).performClick();
        assertEquals("https://www.facebook.com/paulo.andrade.dev", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    /** Logs in through the app and closes the main screen that the login opens. */
    private static void login(TestSupport.User user) {
        // TestSupport.login returns the controller of the main screen that the login opens, which
        // is then taken through pause, stop and destroy.
        TestSupport.login(user).pause().stop().destroy();
    }

    /** The row of a list whose name text is the given one, after a layout pass. */
    private static View row(RecyclerView lista, String nome) {
        // A width of exactly 1000 and a height of up to 20000 px are used so the list creates
        // child views for its rows. A name that matches no created row throws an AssertionError.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 1000, 20000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View v = lista.getChildAt(i);
            if (nome.equals(((TextView) v.findViewById(R.id.txtNome)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + nome);
    }

    private static Friends friend(int id) {
        // openDatabase builds a new Room instance on each call, so the helper closes it with
        // try-with-resources.
        try (Banco db = ChatHelpers.openDatabase(RuntimeEnvironment.getApplication())) {
            return db.friendsDao().getById(id);
        }
    }

    private static void post(String path, String body) {
        try {
            // The base URL comes from the backend.url system property, with a local default.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test. An IOException is rethrown as an
            // AssertionError, so callers need no throws clause.
            assertEquals(200, c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
