/*
 * Exercises the chat screen's winks, emoji keyboard, attachments, message rows, toolbar menu and
 * what happens on leaving. Each test makes a pair of friends with friends(). chat() closes
 * whatever is open, logs in as one user and opens TelaConversa through the friend's
 * startConversation, keeping both controllers in screens so closeScreens() can shut them after the
 * test or before the next chat. Attachments are sent by answering the picker with pick() and
 * running the upload service with run(). The friend receives them when download() feeds queued
 * BaixarFiles intents to a single service. layout(), row() and pinch() supply the layout passes
 * and touches that Robolectric does not perform by itself.
 */
package com.elnerel.emoji;

import static com.elnerel.emoji.TestSupport.nextStarted;
import static com.elnerel.emoji.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.Adapters.MensagensAdapter;
import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.*;
import com.elnerel.emoji.Servicos.*;
import com.elnerel.emoji.TestSupport.User;
import com.elnerel.filepicker.filter.entity.*;
import com.fxn.pix.Pix;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import app.model.WinkSticker;
import b.n.a.a.b_2;
import backend.BackendServer;

/** The chat screen's winks, emoji, attachments, message rows, menu and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ConversaMenuJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by chat(): index 0 is the logged-in main screen and index 1 the chat, which the
     * leaving test pauses.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The bus and the stand-ins outlive a test: the screens it leaves open are closed. */
    @After
    public void closeScreens() {
        // A screen the test has already destroyed is skipped, so it is not destroyed twice.
        for (ActivityController<?> c : screens)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    @Test
    public void winkIsPreviewedSentAndPlayedOnTheFriendsScreen() {
        User[] u = friends("Wink");
        TelaConversa tela = chat(u[0], u[1]);
        tela.findViewById(R.id.btnWink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.rcWinks);
        // The dialog's grid gets holders only after a layout pass.
        layout(grid);
        // Picks the fourth wink; the preview image must come from the same drawable as WinkSticker
        // entry 3.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        ImageView chosen = dialog.findViewById(R.id.imgWinkSelecionado);
        assertEquals(WinkSticker.getAll().get(3).getDrawableRes(), shadowOf(chosen.getDrawable()).getCreatedFromResId());
        String video = "android.resource://" + app.getPackageName() + "/" + R.raw.reverencia;
        // button3 plays the preview in the dialog and button4 sends the wink.
        dialog.findViewById(R.id.button3).performClick();
        assertEquals(video, shadowOf((VideoView) dialog.findViewById(R.id.videview_dialog)).getVideoURIString());
        dialog.findViewById(R.id.button4).performClick();
        waitUntil("the wink to go out", () -> tela.messagesAdapter.getItemCount() == 1
                && tela.messagesAdapter.getList().get(0).isEnviado());
        // A wink's message body is the wink's index as text.
        assertEquals("3", tela.messagesAdapter.getList().get(0).getMessage());
        assertEquals(video, shadowOf(tela.videoView).getVideoURIString());

        // Reopening as the friend closes the sender's screens first; the friend's screen hides its
        // list while the video plays.
        TelaConversa amiga = chat(u[1], u[0]);
        waitUntil("the friend's screen to play it", () -> amiga.rcMensagens.getVisibility() == View.INVISIBLE);
        assertEquals(video, shadowOf(amiga.videoView).getVideoURIString());
    }

    @Test
    public void emojiKeyboardOpensTypesTheTappedEmojiAndCloses() {
        User[] u = friends("Emoji");
        TelaConversa tela = chat(u[0], u[1]);
        EditText edt = tela.findViewById(R.id.editText);
        // Opens the emoji popup; the grid is the third child of its content view.
        tela.findViewById(R.id.imageView18).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView emojis = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(2);
        String first = ((b_2) emojis.getItemAtPosition(0)).a_5;
        emojis.performItemClick(null, 0, 0);
        assertEquals(first, edt.getText().toString());
        // Tapping the text field closes the popup again.
        edt.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void attachmentsGoUpAndTheFriendDownloadsEach() throws Exception {
        User[] u = friends("Anexo");
        List<File> files = sendAttachments(chat(u[0], u[1]));
        TelaConversa amiga = chat(u[1], u[0]);
        download(amiga, 4);
        for (Mensagens m : amiga.messagesAdapter.getList()) {
            // AudioMessage is used here only to read each body's received path, whatever the
            // attachment's type.
            File got = new File(new AudioMessage(m.getMessage()).getPathRecebido());
            assertTrue(got.length() > 0);
            // The list gives the type expected for each sent file in order: image, video, audio,
            // document.
            if (m.getTipo() != 840) // an image goes up as a scaled JPEG
                assertArrayEquals(Files.readAllBytes(files.get(Arrays.asList(840, 43, 47, 4484).indexOf(m.getTipo())).toPath()),
                        Files.readAllBytes(got.toPath()));
        }
        // A document without an extension gets the generic icon; a video keeps its caption.
        DocumentMessage texto = new DocumentMessage();
        texto.setMimeType("text/plain");
        assertEquals(R.drawable.file_desconhecido, texto.getIcone());
        assertEquals("Olha", new VideoMessage("{\"text\":\"Olha\"}").getText());
    }

    @Test
    public void sameNamedAudioFilesADotlessDocumentAndALongVideoGoUpAndComeDownApart() throws Exception {
        User[] u = friends("Xara");
        TelaConversa tela = chat(u[0], u[1]);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/xara");
        dir.mkdirs();
        // Two audio files under one display name, an extensionless document and a 600 KiB video.
        File[] f = {new File(dir, "1.mp3"), new File(dir, "2.mp3"), new File(dir, "contas"), new File(dir, "longo.mp4")};
        // The first three files hold short distinct text, while the video is 600 KiB of zeros.
        for (int i = 0; i < 4; i++) Files.write(f[i].toPath(), i < 3 ? ("parte " + i).getBytes() : new byte[600 * 1024]);
        // Each enviar* call starts a picker that pick() answers, then run() executes the upload
        // service it started.
        tela.enviarAudio(null);
        // Both audio files are offered under the same name, "musica", so their uploads must not
        // overwrite each other.
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickAudio", new ArrayList<>(List.of(
                new AudioFile("musica", f[0].getPath(), 7, 4000), new AudioFile("musica", f[1].getPath(), 7, 4000)))));
        run(EnviarAudio.class);
        tela.enviarDocumento(null);
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickFILE", new ArrayList<>(List.of(new NormalFile("contas", f[2].getPath(), 7, "application/pdf")))));
        run(EnviarDocumentos.class);
        tela.enviarVideos(null);
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickVideo", new ArrayList<>(List.of(new VideoFile("longo.mp4", f[3].getPath(), 600 * 1024, 3000)))));
        EnviarVideo video = run(EnviarVideo.class);
        waitUntil("the four uploads", () -> tela.messagesAdapter.getList().stream()
                .filter(m -> m.isEnviado() && new AudioMessage(m.getMessage()).getUrl() != null).count() == 4);
        assertEquals(0, video.numberOfTasks); // one task per upload, however often it reports progress

        TelaConversa amiga = chat(u[1], u[0]);
        download(amiga, 4);
        // Type 47 is audio; each received copy has to match its own sent file byte for byte.
        for (Mensagens m : amiga.messagesAdapter.getList())
            if (m.getTipo() == 47) {
                AudioMessage audio = new AudioMessage(m.getMessage());
                assertArrayEquals(Files.readAllBytes(new File(audio.getPathEnviado()).toPath()), Files.readAllBytes(new File(audio.getPathRecebido()).toPath()));
            }
    }

    @Test
    public void rowsOpenTheImageFileAndVideoAndPlayAndSeekTheAudio() throws Exception {
        User[] u = friends("Linha");
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed only while the chat is created and restored right after, so the rest
        // of the run keeps the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half-hour offset: durations stay minutes and seconds
        TelaConversa tela = chat(u[0], u[1]);
        TimeZone.setDefault(zone);
        List<File> files = sendAttachments(tela);

        // The image row opens the viewer with its caption; the pinch must then zoom the image past
        // 1.5 times.
        row(tela, 840).performClick();
        VisualizarImagem visor = Robolectric.buildActivity(VisualizarImagem.class, nextStarted(VisualizarImagem.class)).setup().get();
        assertEquals("Na praia", ((TextView) visor.findViewById(R.id.textView55)).getText().toString());
        ImageView img = visor.findViewById(R.id.img);
        pinch(img, 200, 400);
        float[] zoom = new float[9];
        img.getImageMatrix().getValues(zoom);
        assertTrue(zoom[0] > 1.5f);

        // The document row opens ACTION_VIEW on a content URI from the app's FileProvider.
        row(tela, 4484).performClick();
        Intent doc = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals("com.elnerel.emoji.provider", doc.getData().getAuthority());
        row(tela, 43).performClick();
        // The video row starts a chooser, so the real view intent is read from EXTRA_INTENT.
        Intent video = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.elnerel.emoji.provider", video.getData().getAuthority());
        assertEquals("video/mp4", video.getType());

        // files.get(2) is the mp3, and the player is told it lasts 4000 ms, which sets the seek
        // bar's maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(files.get(2))),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        MensagensAdapter.VoiceHolder audio = (MensagensAdapter.VoiceHolder) tela.rcMensagens.getChildViewHolder(row(tela, 47));
        audio.playPauseButton.performClick();
        assertEquals(4000, audio.seekBar.getMax());
        // Acts as a user seek to 2500 ms; after 150 ms of main-looper time the label reads 00:02.
        audio.onProgressChanged(audio.seekBar, 2500, true);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertTrue(audio.seekBar.getProgress() >= 2500);
        assertEquals("00:02", audio.currentTimeText.getText().toString());
        // A second tap pauses playback and turns the button back to the play icon.
        audio.playPauseButton.performClick();
        assertEquals(R.drawable.ic_play_circle_filled_white_24dp, shadowOf(audio.playPauseButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuFavouriteNicknameFontColourClearProfileAndRemove() throws Exception {
        User[] u = friends("Menu");
        TelaConversa tela = chat(u[0], u[1]);
        Menu menu = ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu();

        // Favouriting swaps which of the two menu items is visible, and the change also shows up
        // in Room.
        menu.performIdentifierAction(R.id.opFazerFavorito, 0);
        waitUntil("the favourite", () -> friend(u[1]).isFavorite() && menu.findItem(R.id.opRemoverFavorito).isVisible());
        menu.performIdentifierAction(R.id.opRemoverFavorito, 0);
        waitUntil("no favourite", () -> !friend(u[1]).isFavorite() && menu.findItem(R.id.opFazerFavorito).isVisible());

        menu.performIdentifierAction(R.id.opAlterarApelido, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtFraseRap)).setText("Bibi");
        sheet.findViewById(R.id.fab).performClick();
        waitUntil("the nickname", () -> "Bibi".equals(((TextView) tela.findViewById(R.id.txtNome)).getText().toString()));
        assertEquals("Bibi", friend(u[1]).getNickName());

        menu.performIdentifierAction(R.id.opConfig, 0);
        Dialog cfg = ShadowDialog.getLatestDialog();
        ColorPickerView picker = cfg.findViewById(R.id.colorPicker);
        layout(picker);
        View field = picker.getChildAt(0);
        // A touch a third of the way across the picker's first child chooses a colour away from
        // the starting one.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getWidth() / 3f, 100, 0));
        int cor = picker.getColor();
        Spinner fontes = cfg.findViewById(R.id.spnFonte);
        fontes.setSelection(3);
        // setSelection alone does not reach the listener here, so the listener is called directly
        // with position 3.
        fontes.getOnItemSelectedListener().onItemSelected(fontes, null, 3, 3);
        ((CheckBox) cfg.findViewById(R.id.chNegrito)).performClick();
        cfg.dismiss();
        ((EditText) tela.findViewById(R.id.editText)).setText("Com estilo");
        tela.findViewById(R.id.btnEnviar).performClick();
        // The first message in the list is the one just sent, carrying the chosen colour, font and
        // bold.
        Mensagens sent = tela.messagesAdapter.getList().get(0);
        assertEquals(cor, sent.getColor());
        assertNotEquals(0xFF1AA18D, cor); // the colour before the pick
        assertEquals(3, sent.getFont());
        assertTrue(sent.isNegrito());
        waitUntil("the message to go out", sent::isEnviado);

        // Clearing the chat after confirming empties both the screen's list and the messages
        // stored in Room.
        menu.performIdentifierAction(R.id.opLimparConversa, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the empty chat", () -> tela.messagesAdapter.getItemCount() == 0);
        try (Banco db = ChatHelpers.openDatabase(app)) {
            assertTrue(db.mensagensDao().getMessagesByParaId(friend(u[1]).getParaId()).isEmpty());
        }

        // The name and the avatar each open the friend's profile with the "pessoa" extra.
        tela.findViewById(R.id.txtNome).performClick();
        assertTrue(nextStarted(TelaPerfil.class).hasExtra("pessoa"));
        tela.findViewById(R.id.img).performClick();
        assertTrue(nextStarted(TelaPerfil.class).hasExtra("pessoa"));

        // Removing the contact drops the friend's row from Room, finishes the screen and
        // unsubscribes from "user_friends_" plus the friend's id.
        assertTrue(topics().contains("user_friends_" + u[1].id));
        menu.performIdentifierAction(R.id.opRemover, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the contact to go", tela::isFinishing);
        assertNull(friend(u[1]));
        assertFalse(topics().contains("user_friends_" + u[1].id));
    }

    @Test
    public void leavingTheChatLetsTheFriendsNotificationsShowAgain() {
        User[] u = friends("Sai");
        chat(u[0], u[1]);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // With the chat open, a message from the friend shows no notification.
        smsFrom(u[1], u[0], "Oi");
        TestSupport.settle();
        assertNull(shadowOf(manager).getNotification(u[1].id));
        // Stopping the chat screen is enough; after that the next message is notified.
        screens.get(1).pause().stop();
        smsFrom(u[1], u[0], "Voltei");
        waitUntil("the notification", () -> shadowOf(manager).getNotification(u[1].id) != null);
    }

    private static User[] friends(String nome) {
        User[] u = {TestSupport.newUser("Ana " + nome), TestSupport.newUser("Bia " + nome)};
        BackendServer.get().addFriendship(u[0].id, u[1].id);
        return u;
    }

    /** Closes the screens open, logs in as me and opens the chat with friend as the friends list does. */
    private TelaConversa chat(User me, User friend) {
        // Shuts the previous pair of screens and empties the list before logging in as another
        // user.
        closeScreens();
        screens.clear();
        screens.add(TestSupport.login(me));
        // Starts the chat from the main screen just as the friends list does, then builds the
        // intent it started.
        friend(friend).startConversation((Activity) screens.get(0).get());
        ActivityController<TelaConversa> chat = Robolectric.buildActivity(TelaConversa.class, nextStarted(TelaConversa.class)).setup();
        screens.add(chat);
        waitUntil("the history", () -> chat.get().messagesAdapter != null);
        return chat.get();
    }

    private Friends friend(User user) {
        // Returns null once the friend is gone from Room, which the removal check relies on.
        try (Banco db = ChatHelpers.openDatabase(app)) {
            return db.friendsDao().getById(user.id);
        }
    }

    /** Picks an image (captioned), a video, an audio file and a document, and runs the senders. */
    private List<File> sendAttachments(TelaConversa tela) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // A 40 by 30 PNG, so the image upload has a real bitmap to scale.
        List<File> files = new ArrayList<>(List.of(new File(dir, "praia.png")));
        try (FileOutputStream out = new FileOutputStream(files.get(0))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String name : new String[]{"filme.mp4", "musica.mp3", "contas.pdf"}) {
            files.add(new File(dir, name));
            // A nanoTime suffix keeps each file's content distinct, so byte comparisons really
            // tell the files apart.
            Files.write(files.get(files.size() - 1).toPath(), (name + System.nanoTime()).getBytes());
        }
        // p follows the order of files: image, video, audio, document.
        String[] p = files.stream().map(File::getPath).toArray(String[]::new);
        tela.findViewById(R.id.imgFoto).performClick();
        pick(tela, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(List.of(p[0]))));
        TelaPreEnviarImagem pre = Robolectric.buildActivity(TelaPreEnviarImagem.class, nextStarted(TelaPreEnviarImagem.class)).setup().get();
        RecyclerView previews = pre.findViewById(R.id.rcPreImagens);
        // The preview list is laid out so its first row's caption field exists.
        layout(previews);
        ((EditText) previews.getChildAt(0).findViewById(R.id.edtPreLegenda)).setText("Na praia");
        pre.enviar(null);
        run(EnviarImagens.class);
        tela.enviarVideos(null);
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickVideo", new ArrayList<>(List.of(new VideoFile("filme.mp4", p[1], 30, 3000)))));
        run(EnviarVideo.class);
        tela.enviarAudio(null);
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickAudio", new ArrayList<>(List.of(new AudioFile("musica", p[2], 30, 4000)))));
        run(EnviarAudio.class);
        tela.enviarDocumento(null);
        pick(tela, new Intent().putParcelableArrayListExtra("ResultPickFILE", new ArrayList<>(List.of(new NormalFile("contas", p[3], 30, "application/pdf")))));
        run(EnviarDocumentos.class);
        // All four are done when each message is marked sent and has an upload URL.
        waitUntil("the four uploads", () -> tela.messagesAdapter.getList().stream()
                .filter(m -> m.isEnviado() && new AudioMessage(m.getMessage()).getUrl() != null).count() == 4);
        return files;
    }

    /** Answers the picker that the screen started last, as the picker would. */
    private void pick(Activity screen, Intent result) {
        // Answers the activity most recently started by the app, which is the picker the screen
        // just opened.
        shadowOf(screen).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** Runs the service that the screens started last, as Android would. */
    private <T extends Service> T run(Class<T> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails if the last started service is not the one the caller expects.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers the start command with flags 0 and start id 1.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /**
     * Hands the friend's downloads to one service, as Android does, until n files are down, then
     * lets the savers post to the bus before the test ends.
     */
    private void download(TelaConversa amiga, long n) {
        BaixarFiles baixar = Robolectric.buildService(BaixarFiles.class).create().get();
        waitUntil("the downloads", () -> {
            // Drains every queued service start, feeding BaixarFiles intents to one instance and
            // dropping any others.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(BaixarFiles.class.getName()))
                    baixar.onHandleIntent(i);
            // Done when n messages at the friend's have a received path.
            return amiga.messagesAdapter.getList().stream()
                    .filter(m -> new AudioMessage(m.getMessage()).getPathRecebido() != null).count() == n;
        });
        TestSupport.settle();
    }

    /**
     * Returns the first row of the given type, and fails when there is none.
     */
    private View row(TelaConversa tela, int tipo) {
        layout(tela.rcMensagens);
        List<Mensagens> list = tela.messagesAdapter.getList();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getTipo() == tipo) return tela.rcMensagens.findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError("no row of type " + tipo);
    }

    private static void layout(View view) {
        // The tall 1080 by 6000 size gives every row a test looks up a view holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /** Two fingers on the view, moved apart from one span to the other. */
    private static void pinch(View view, float from, float to) {
        // The first finger goes down at (300, 500).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        for (int step = 0; step <= 4; step++) {
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The span moves in four equal steps, so 200 to 400 gives 200, 250, 300, 350 and 400.
            float span = from + (to - from) * step / 4;
            for (int i = 0; i < 2; i++) {
                props[i].id = i;
                // The fingers sit symmetrically around x 300; at span 200 they are at 200 and 400.
                coords[i].x = 300 + (i == 0 ? -span : span) / 2;
                coords[i].y = 500;
            }
            // Step 0 puts the second finger down as pointer index 1; the later steps are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Each event carries both pointers, with an event time of 10 ms per step.
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** A message push from the friend, as the backend sends it to the user's topic. */
    private static void smsFrom(User de, User para, String text) {
        // Builds the message JSON in the fields the backend sends, with a fresh id for each call.
        String m = new Gson().toJson(Map.of("id", "m" + System.nanoTime(), "de", de.id, "para", para.id, "tipo", 508,
                "message", text, "time", System.currentTimeMillis()));
        FirebaseMessaging.deliverToTopic("user_" + para.id, Map.of("tipo", "sms", "data", m, "de", "" + de.id));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws ReflectiveOperationException {
        // Reads FirebaseMessaging's static topics field to see the current subscriptions.
        Field field = FirebaseMessaging.class.getDeclaredField("topics");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }
}
