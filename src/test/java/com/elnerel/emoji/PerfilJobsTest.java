/*
 * Drives the profile screen, the scene list and the own-scene screen under Robolectric, each as a
 * freshly created, logged-in user, and checks every change in three places: the UserSession, the
 * user's JSON fetched from the backend over HTTP, and the image files that storage addresses
 * resolve to on local disk. Each test logs in through TelaPrincipal, pauses it before building the
 * next screen, and some resume it at the end to see it pick up the change. Helpers write real PNG
 * files of a chosen size, read widths back to prove which file was uploaded, and find the latest
 * progress dialog. A content provider registered under the "media" authority answers the gallery's
 * path query from a static field that tests set before each pick.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.model.Scene;
import app.model.UserSession;
import b.n.a.a.b_2;

/** The profile screen, the scene list and the own-scene screen, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerfilJobsTest {

    /**
     * Set before every test by grant(); the helpers below read files, strings and the session
     * through it.
     */
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the application shadow, so a permission check for camera
        // or external storage returns granted and the camera and gallery flows can run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private UserSession session() {
        // Fetched on each call rather than cached, so the lambdas passed to waitUntil poll current
        // session values.
        return UserSession.getInstance(app);
    }

    /** The user as the backend keeps it. */
    private static JsonObject backend(TestSupport.User u) {
        // The base address comes from the backend.url system property, defaulting to port 8089 on
        // the loopback address; the user's id appears both in the path and as the userId query
        // parameter.
        try (InputStream in = new URL(System.getProperty("backend.url", "http://127.0.0.1:8089")
                + "/usuarios/" + u.id + "?userId=" + u.id).openStream()) {
            // The whole body is read and decoded as UTF-8; getAsJsonObject throws
            // IllegalStateException if the body is not a JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so backend() and cover() can be called inside the lambdas given
            // to waitUntil, which cannot throw checked exceptions.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The scene the backend keeps for the user, or null. */
    private static Scene cover(TestSupport.User u) {
        JsonObject o = backend(u);
        // The cover field holds the scene as a string; with no such key the result is null, so
        // waits either null-check it first or call equals on the expected scene.
        return o.has("cover") ? Scene.fromJson(o.get("cover").getAsString()) : null;
    }

    /** A real image file, as the camera or the gallery leaves it. */
    private File png(String name, int w, int h, int color) throws Exception {
        // Written to the app's external files folder under the given name, so a repeated name
        // overwrites the earlier file.
        File f = new File(app.getExternalFilesDir(null), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel gets one colour, so screens that derive a colour from the image have a clear
        // expected value, such as red above 200 and green below 60 for Color.RED.
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect and the width survives
            // exactly, e.g. a 40×30 file reads back as 40.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The width of the image stored at a storage address. */
    private static int width(String url) throws Exception {
        // Only the path part of the address is opened as a local file, which works for the
        // file-style addresses local storage hands back; an undecodable file makes decodeStream
        // return null and getWidth throw.
        try (InputStream in = new java.io.FileInputStream(Uri.parse(url).getPath())) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    /** The upload's progress dialog shown last. */
    private static Dialog progress() {
        Dialog last = null;
        // Every shown dialog is scanned and the last ProgressDialog kept, so the result is null
        // when no upload has started; comparing the result before and after an action shows
        // whether a new upload began.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog) last = d;
        return last;
    }

    private boolean toasted(int message) {
        // With no toast shown the latest text is null, and equals then gives false.
        return app.getString(message).equals(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView binds holders during a layout pass, so after scrolling the holder may not
        // exist yet; the wait blocks until it does, and a position past the item count never gets
        // one.
        rv.scrollToPosition(position);
        TestSupport.waitUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean essa(RecyclerView rv, int position) {
        // The txtEssa label on a row is visible only on the scene currently chosen.
        return row(rv, position).findViewById(R.id.txtEssa).getVisibility() == View.VISIBLE;
    }

    /** Stands in for the media store that the gallery pick asks for the file path; no path, no cursor. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the value set by a test is seen by whatever provider instance Robolectric
         * creates; null makes query return no cursor, while an empty string gives a cursor whose
         * one row holds an empty path.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
            if (path == null) return null;
            // One DATA column with one row, the shape a path lookup on the media store reads.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * The remaining operations change nothing and report zero rows or no address, since the
         * gallery flow only queries.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // TelaPrincipal's phrase opens the sheet; the emoji keyboard types into it; the phrase
    // is stored, sent and shown on TelaPrincipal on return.
    @Test
    public void phraseSheetWithEmojiKeyboardIsSavedAndShownOnTelaPrincipal() throws Exception {
        TestSupport.User ana = TestSupport.newUser("Ana Frase");
        ActivityController<TelaPrincipal> principal = TestSupport.login(ana);
        // Tapping the phrase opens TelaMeuPerfil; pausing TelaPrincipal afterwards mirrors it
        // leaving the foreground.
        principal.get().onClick(principal.get().findViewById(R.id.txtFrase));
        principal.pause();
        // Built from the intent TelaPrincipal started, so its extras reach the profile screen;
        // after setup the phrase sheet is already showing, which is why the next step reads the
        // latest dialog.
        ActivityController<TelaMeuPerfil> perfil = Robolectric.buildActivity(TelaMeuPerfil.class, TestSupport.nextStarted(TelaMeuPerfil.class)).setup();

        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.edtFraseRap);
        input.setText("Bom dia ");
        // The cursor is moved to the end so the emoji lands after "Bom dia " rather than at the
        // start.
        input.setSelection(input.length());
        // This icon opens the emoji popup, whose content view holds the emoji grid as its third
        // child.
        sheet.findViewById(R.id.imageView18).performClick();
        PopupWindow emojis = shadowOf(app).getLatestPopupWindow();
        assertTrue(emojis.isShowing());
        GridView grid = (GridView) ((ViewGroup) emojis.getContentView()).getChildAt(2);
        // The string read from the first grid item is the text a click on that item inserts, so
        // the expected phrase is built from it rather than hard-coded.
        String emoji = ((b_2) grid.getItemAtPosition(0)).a_5;
        // The click is sent with a null view; only the position and id reach the grid's listener.
        grid.performItemClick(null, 0, 0);
        String frase = "Bom dia " + emoji;
        assertEquals(frase, input.getText().toString());

        sheet.findViewById(R.id.fab).performClick();
        // Saving finishes asynchronously, so the session is polled until it holds the new phrase
        // before the backend is checked.
        TestSupport.waitUntil("the phrase saved", () -> frase.equals(session().getFrase()));
        assertEquals(frase, backend(ana).get("frase").getAsString());
        // The profile screen's own phrase field is updated as well, not only the stored value.
        assertEquals(frase, ((TextInputLayout) perfil.get().findViewById(R.id.tilFrase)).getEditText().getText().toString());

        perfil.pause().stop().destroy();
        principal.resume();
        // Checked with contains, since the phrase label may carry more text around the phrase.
        assertTrue(text(principal.get(), R.id.txtFrase).contains(frase));
    }

    // The name, from the sheet and inline, refuses an empty and a one-word name, then is
    // stored, sent and shown on TelaPrincipal on return.
    @Test
    public void nameSheetAndInlineSaveCheckEmptyAndOneWord() throws Exception {
        TestSupport.User bia = TestSupport.newUser("Bia Nome");
        ActivityController<TelaPrincipal> principal = TestSupport.login(bia);
        principal.pause();
        // A photo is stored before the screen opens so the final check can show that saving the
        // name leaves the photo untouched.
        session().setFoto("fotos/bia.jpg");
        TelaMeuPerfil tela = Robolectric.buildActivity(TelaMeuPerfil.class).setup().get();

        // Tapping the name opens a sheet prefilled with the current full name.
        tela.findViewById(R.id.edtNome).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.edtNomeR);
        assertEquals(bia.nome, input.getText().toString());
        input.setText("Bia");
        sheet.findViewById(R.id.fab).performClick();
        // A single word is refused in the sheet with nome_completo, and the sheet stays open.
        assertEquals(tela.getString(R.string.nome_completo), input.getError());
        input.setText("Bia Nova Lima");
        sheet.findViewById(R.id.fab).performClick();
        TestSupport.waitUntil("the sheet's name saved", () -> "Bia Nova Lima".equals(session().getNome()));
        // A name of three words is accepted and the sheet closes once it is saved.
        assertFalse(sheet.isShowing());

        TextInputLayout tilNome = tela.findViewById(R.id.tilNome);
        View salvar = tela.findViewById(R.id.btnSalvarNome);
        tilNome.getEditText().setText("");
        tela.salvarNome(salvar);
        // The inline path has its own messages: an empty field gives nome_vazio.
        assertEquals(tela.getString(R.string.nome_vazio), tilNome.getError());
        tilNome.getEditText().setText("Bia");
        tela.salvarNome(salvar);
        // A single word inline gives sobrenome, unlike the sheet's nome_completo for the same
        // input.
        assertEquals(tela.getString(R.string.sobrenome), tilNome.getError());
        tilNome.getEditText().setText("Bia Clara Lima");
        tela.salvarNome(salvar);
        // The greeting shows only the first word: "Bia Clara Lima" becomes the hello text followed
        // by "Bia!".
        assertEquals(tela.getString(R.string.hello) + "Bia!", text(tela, R.id.txtNome));
        TestSupport.waitUntil("the inline name saved", () -> "Bia Clara Lima".equals(session().getNome()));
        assertEquals("Bia Clara Lima", backend(bia).get("nome").getAsString());
        assertEquals("fotos/bia.jpg", session().getFoto());

        principal.resume();
        // TelaPrincipal, unlike the profile greeting, shows the full name once resumed.
        assertEquals("Bia Clara Lima", text(principal.get(), R.id.txtNome));
    }

    // A built-in avatar, then a camera photo and a gallery photo (uploaded to storage,
    // then sent) become the user's photo; failed uploads and picks end cleanly.
    @Test
    public void avatarCameraAndGalleryPhotosBecomeTheUsersPhoto() throws Exception {
        TestSupport.User caio = TestSupport.newUser("Caio Foto");
        TestSupport.login(caio).pause();
        TelaMeuPerfil tela = Robolectric.buildActivity(TelaMeuPerfil.class).setup().get();

        tela.trocarFoto(tela.findViewById(R.id.img));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // getView builds the grid cell for position 5 directly, and clicking its image picks that
        // avatar; after confirming, the photo is stored as the index "5" in both session and
        // backend.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.imageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("avatar 5", () -> "5".equals(session().getFoto()));
        assertEquals("5", backend(caio).get("foto").getAsString());

        tela.abrirCamera(null);
        // abrirCamera starts a capture intent for result and sets tela.photoPath, where the result
        // handler later reads the picture.
        Intent camera = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = png("shot.png", 40, 30, Color.BLUE);
        // The 40×30 PNG is moved to photoPath so the result handler finds a real image there; the
        // result itself carries no data.
        assertTrue(shot.renameTo(new File(tela.photoPath)));
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload goes to profilepic/mypic followed by the user's id and .jpg; the wait ends
        // once the session holds an address with that ending.
        TestSupport.waitUntil("the camera photo", () -> session().getFoto().endsWith("profilepic/mypic" + caio.id + ".jpg"));
        assertFalse(progress().isShowing());
        String url = session().getFoto();
        assertTrue(url, url.contains("firebasestorage") && url.endsWith("profilepic/mypic" + caio.id + ".jpg"));
        // The same address is kept as the right-hand photo too.
        assertEquals(url, session().getFotoRight());
        assertEquals(url, backend(caio).get("foto").getAsString());
        // A width of 40 proves the uploaded file is the 40×30 camera image.
        assertEquals(40, width(url));

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.path = png("gallery.png", 20, 50, Color.GREEN).getPath();
        tela.getImageFromGallery(null);
        Intent pick = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned address's id is not used by the provider; only the path set above decides
        // which file is uploaded, here the 20×50 one.
        shadowOf(tela).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Dialog progress = progress();
        TestSupport.waitUntil("the gallery photo", () -> !progress.isShowing());
        assertEquals(20, width(session().getFoto()));

        // On a screen whose avatar dialog was never opened, a camera photo is uploaded; a failed
        // upload and a failed address fetch close the progress with their message; a gallery
        // pick with no cursor or no path uploads nothing.
        TelaMeuPerfil outra = Robolectric.buildActivity(TelaMeuPerfil.class).setup().get();
        // The local file behind the current photo address, which the next uploads overwrite.
        File object = new File(Uri.parse(session().getFoto()).getPath());
        // A file named x inside a folder named after the object plus ".part".
        File part = new File(object.getPath() + ".part", "x");
        // Three rounds on a second screen whose avatar dialog was never opened: round 0 uploads
        // normally, round 1 has its upload blocked, round 2 has the object removed between upload
        // and address fetch.
        for (int i = 0; i < 3; i++) {
            // mkdirs makes both the ".part" folder and x as a folder inside it, so the ".part"
            // path is a non-empty folder and the upload cannot land.
            if (i == 1) assertTrue(part.mkdirs());
            // Order matters: x must be deleted before its parent folder can be, and the object is
            // removed so round 2 can watch it reappear.
            if (i == 2) assertTrue(part.delete() && part.getParentFile().delete() && object.delete());
            outra.abrirCamera(null);
            camera = shadowOf(outra).getNextStartedActivityForResult().intent;
            assertTrue(png("foto" + i + ".png", 30, 30, Color.BLUE).renameTo(new File(outra.photoPath)));
            shadowOf(outra).receiveResult(camera, Activity.RESULT_OK, null);
            Dialog upload = progress();
            if (i == 2) {
                // The upload lands, then the object is gone before the screen asks for its address.
                long end = System.currentTimeMillis() + 15000;
                while (!object.isFile() && System.currentTimeMillis() < end) Thread.sleep(20);
                // Deleting through the storage reference removes the object just after it lands,
                // so the screen's request for its address fails.
                FirebaseStorage.getInstance().getReference().child("profilepic/mypic" + caio.id + ".jpg").delete();
                while (object.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
            }
            // The first round's progress dialog is captured before waiting, since later rounds
            // open dialogs of their own.
            TestSupport.waitUntil("the progress closed", () -> !upload.isShowing());
            // Round 0 uploads the 30×30 image; the two failed rounds end with the
            // nao_foi_possivel_editar_foto toast.
            if (i == 0) assertEquals(30, width(session().getFoto()));
            else assertTrue(toasted(R.string.nao_foi_possivel_editar_foto));
        }
        // Recorded so the gallery picks below can be shown to open no new progress dialog.
        Dialog last = progress();
        // null yields no cursor and "" yields a cursor with an empty path; each pick is answered
        // with RESULT_OK and a content address.
        for (String path : new String[]{null, ""}) {
            MediaStoreProvider.path = path;
            outra.getImageFromGallery(null);
            shadowOf(outra).receiveResult(shadowOf(outra).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        }
        // The latest progress dialog is still the one recorded before, so neither pick started an
        // upload.
        assertEquals(last, progress());
    }

    // Changing the password: empty fields, unequal fields and a too-short password are
    // refused with their messages; a good one is changed in the account.
    @Test
    public void changePasswordBranches() {
        TestSupport.User dani = TestSupport.newUser("Dani Senha");
        TestSupport.login(dani).pause();
        TelaMeuPerfil tela = Robolectric.buildActivity(TelaMeuPerfil.class).setup().get();
        // alterarSenha opens the dialog with the two password fields and the confirm button.
        tela.alterarSenha(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout nova = dialog.findViewById(R.id.tilNovaSenha);
        EditText repita = ((TextInputLayout) dialog.findViewById(R.id.tilRepitaNovaSenha)).getEditText();
        View confirmar = dialog.findViewById(R.id.confirmar);

        confirmar.performClick();
        // Both fields empty gives campos_em_branco without contacting the account.
        assertTrue(toasted(R.string.campos_em_branco));
        nova.getEditText().setText("abcdef1");
        repita.setText("abcdef2");
        confirmar.performClick();
        // Two different passwords give the senha_correta message.
        assertTrue(toasted(R.string.senha_correta));
        nova.getEditText().setText("abc");
        repita.setText("abc");
        confirmar.performClick();
        // Three equal characters pass the local checks but the account refuses them, which shows
        // as algo_deu_errado once the request completes.
        TestSupport.waitUntil("the short password refused", () -> toasted(R.string.algo_deu_errado));
        // The account's message is put in the field's error with a trailing space, and the dialog
        // stays open.
        assertEquals("Password should be at least 6 characters ", nova.getError());
        assertTrue(dialog.isShowing());
        nova.getEditText().setText("novaSenha9");
        repita.setText("novaSenha9");
        confirmar.performClick();
        TestSupport.waitUntil("the password changed", () -> toasted(R.string.senha_alterada_sucesso));
        // A valid matching pair is changed in the account and closes the dialog.
        assertFalse(dialog.isShowing());

        FirebaseAuth.getInstance().signOut();
        // An array is used because the listener lambda cannot assign local variables: slot 0 marks
        // completion, slot 1 records success.
        boolean[] ok = new boolean[2];
        FirebaseAuth.getInstance().signInWithEmailAndPassword(dani.email, "novaSenha9")
                .addOnCompleteListener(t -> { ok[0] = true; ok[1] = t.isSuccessful(); });
        TestSupport.waitUntil("the new password", () -> ok[0]);
        // Signing in again with the new password succeeds, proving the change reached the account.
        assertTrue(ok[1]);
    }

    // The built-in scenes and the user's uploaded one; a tap stores and sends the scene,
    // recolours the screen and moves "essa"; TelaPrincipal takes its colour on return; help
    // dialog; the fab hides on scrolling down and shows on scrolling up.
    @Test
    public void chooseSceneStoresSendsRecoloursAndLabels() throws Exception {
        TestSupport.User edu = TestSupport.newUser("Edu Cena");
        ActivityController<TelaPrincipal> principal = TestSupport.login(edu);
        principal.pause();
        boolean[] up = new boolean[1];
        // The red image is uploaded under scenes/scene plus the user's id before the list opens,
        // so the list finds it as the user's own scene.
        FirebaseStorage.getInstance().getReference().child("scenes/scene" + edu.id + ".jpg")
                .putFile(Uri.fromFile(png("own.png", 30, 30, Color.RED))).addOnSuccessListener(s -> up[0] = true);
        TestSupport.waitUntil("the own scene uploaded", () -> up[0]);

        TelasSelecionarCenas tela = Robolectric.buildActivity(TelasSelecionarCenas.class).setup().get();
        // The own scene is appended after all built-in scenes, so its index equals the built-in
        // count.
        int builtIn = Scene.getScenes().size();
        TestSupport.waitUntil("the own scene listed", () -> tela.scenes.size() == builtIn + 1);
        Scene own = tela.scenes.get(builtIn);
        assertEquals("custom", own.getName());
        // Its colour is taken from the image, so a red image gives red above 200 and green below
        // 60.
        assertTrue(Color.red(own.getCor()) > 200 && Color.green(own.getCor()) < 60);
        RecyclerView rv = tela.findViewById(R.id.rcScene);
        // A new user's list opens with row 0 chosen.
        assertTrue(essa(rv, 0));

        Scene noite = tela.scenes.get(1);
        row(rv, 1).performClick();
        // The tap moves the marker: only the tapped row shows it afterwards.
        assertTrue(essa(rv, 1));
        assertFalse(essa(rv, 0));
        assertEquals(noite.getCor(), tela.getWindow().getStatusBarColor());
        // The status bar and the fab tint both take the chosen scene's colour.
        assertEquals(noite.getCor(), tela.fab.getBackgroundTintList().getDefaultColor());
        // The backend's cover is polled until it equals the chosen scene, and the session holds
        // the same scene.
        TestSupport.waitUntil("the scene sent", () -> noite.equals(cover(edu)));
        assertEquals(noite, session().getScene());

        row(rv, builtIn).performClick();
        assertTrue(essa(rv, builtIn));
        // Choosing the own scene stores its uploaded image address.
        assertEquals(own.getImagem(), session().getScene().getImagem());

        shadowOf(tela).clickMenuItem(R.id.opAjuda);
        assertEquals(tela.getString(R.string.the_people), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        rv.scrollToPosition(0);
        // Settling after scrolling back to the top gives the scroll listener a known start before
        // the 300 pixel moves down and up.
        TestSupport.settle();
        rv.scrollBy(0, 300);
        // Scrolling down hides the fab and scrolling back up shows it again.
        TestSupport.waitUntil("the fab hidden", () -> tela.fab.getVisibility() != View.VISIBLE);
        rv.scrollBy(0, -300);
        TestSupport.waitUntil("the fab shown", () -> tela.fab.getVisibility() == View.VISIBLE);

        principal.resume();
        // On resume TelaPrincipal's navigation bar takes the colour of the last chosen scene, the
        // own one.
        assertEquals(own.getCor(), principal.get().getWindow().getNavigationBarColor());
    }

    // The picker recolours live; "cancelar" keeps the stored colour, "salvar" stores and
    // sends it, and the recoloured own scene keeps its colour when chosen again from the list.
    @Test
    public void recolourIsSavedOnSalvarAndDroppedOnCancelar() throws Exception {
        TestSupport.User fabi = TestSupport.newUser("Fabi Cor");
        TestSupport.login(fabi).pause();
        File image = png("mine.png", 30, 30, Color.RED);
        boolean[] up = new boolean[1];
        FirebaseStorage.getInstance().getReference().child("scenes/scene" + fabi.id + ".jpg")
                .putFile(Uri.fromFile(image)).addOnSuccessListener(s -> up[0] = true);
        TestSupport.waitUntil("the own scene uploaded", () -> up[0]);
        UserSession s = session();
        // The file address built for the uploaded image: a firebasestorage folder under the temp
        // directory, then this process's id, then the object path.
        String url = Uri.fromFile(new File(new File(new File(System.getProperty("java.io.tmpdir"), "firebasestorage"),
                String.valueOf(ProcessHandle.current().pid())), "scenes/scene" + fabi.id + ".jpg")).toString();
        // Every other session field is passed back unchanged, so only the scene is replaced with a
        // red own scene pointing at that file.
        s.setNewUser(s.getId(), s.getUid(), s.getEmail(), s.getNome(), s.getStatus(), s.getFoto(), s.getFrase(),
                new Scene("custom", Color.RED, url).toString(), s.getEnderecoId());

        TelasSelecionarCenas tela = Robolectric.buildActivity(TelasSelecionarCenas.class).setup().get();
        shadowOf(tela).clickMenuItem(R.id.opCor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPickerView) shadowOf(dialog).getView()).setCurrentColor(Color.YELLOW);
        // The picker recolours the screen live, before any button is pressed.
        assertEquals(Color.YELLOW, tela.getWindow().getStatusBarColor());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is idled so the work the dialog button posts has run before the stored colour
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling keeps the stored red, despite the live yellow.
        assertEquals(Color.RED, session().getScene().getCor());

        shadowOf(tela).clickMenuItem(R.id.opCor);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPickerView) shadowOf(dialog).getView()).setCurrentColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, session().getScene().getCor());
        // Saving stores blue in the session and sends it; the backend is polled until its cover
        // carries blue.
        TestSupport.waitUntil("the colour sent", () -> cover(fabi) != null && cover(fabi).getCor() == Color.BLUE);

        TelasSelecionarCenas again = Robolectric.buildActivity(TelasSelecionarCenas.class).setup().get();
        TestSupport.settle();
        RecyclerView rv = again.findViewById(R.id.rcScene);
        int own = -1;
        // The loop keeps the last scene named "custom", so own is -1 only if none is listed.
        for (int i = 0; i < again.scenes.size(); i++) if ("custom".equals(again.scenes.get(i).getName())) own = i;
        assertTrue(own >= 0);
        assertTrue(essa(rv, own));
        row(rv, own).performClick();
        // Choosing the own scene from a fresh list keeps the saved blue rather than the red taken
        // from its image.
        assertEquals(Color.BLUE, session().getScene().getCor());
    }

    // The picker opens with the screen; the picked photo is cropped (cortar -> criar_cena),
    // coloured from the image, then from the colour dialog, uploaded and saved as the "custom"
    // scene, and the screen finishes since no interstitial loads.
    @Test
    public void ownScenePickedCroppedColouredUploadedAndSaved() throws Exception {
        TestSupport.User gil = TestSupport.newUser("Gil Propria");
        TestSupport.login(gil).pause();
        // The screen starts the gallery pick as it opens, so the pick intent is already queued
        // after setup.
        TelaCriarPropriaScene tela = Robolectric.buildActivity(TelaCriarPropriaScene.class).setup().get();
        Intent pick = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(tela).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("cena.png", 60, 40, Color.RED))));

        Button botao = tela.findViewById(R.id.btnSalvar);
        // The button starts as cortar; the first press crops, and after the crop it reads
        // criar_cena.
        assertEquals(tela.getString(R.string.cortar), botao.getText().toString());
        // Cropping is only tried once the picked photo has loaded into the crop view.
        TestSupport.waitUntil("the photo in the cropper", () -> ((android.widget.ImageView) tela.findViewById(R.id.crop_view)).getDrawable() != null);
        tela.criarCena(botao);
        TestSupport.waitUntil("the crop", () -> tela.getString(R.string.criar_cena).equals(botao.getText().toString()));
        // After the crop the screen's colour is taken from the image: red above 200 and green
        // below 60 for the red photo.
        TestSupport.waitUntil("the image's colour", () -> Color.red(tela.color) > 200 && Color.green(tela.color) < 60);

        tela.alterarCor(null);
        ((ColorPickerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setCurrentColor(Color.MAGENTA);
        // The colour dialog sets tela.color as the picker changes, without a button press.
        assertEquals(Color.MAGENTA, tela.color);

        tela.criarCena(botao);
        // The second press uploads and saves; the screen finishes on its own once done.
        TestSupport.waitUntil("the screen to finish", tela::isFinishing);
        Scene scene = session().getScene();
        assertEquals("custom", scene.getName());
        assertEquals(Color.MAGENTA, scene.getCor());
        assertTrue(scene.getImagem().endsWith("scenes/scene" + gil.id + ".jpg"));
        // A width of 60 shows the crop kept the full width of the 60×40 photo.
        assertEquals(60, width(scene.getImagem()));
        // The backend's cover is polled until it equals the saved scene.
        TestSupport.waitUntil("the scene sent", () -> cover(gil) != null && cover(gil).equals(scene));
    }

    // A failed upload gives "algo_deu_errado" and ends the screen; the earlier own scene
    // image stored under the same name is not taken as the new scene.
    @Test
    public void ownSceneUploadFailureGivesItsMessage() throws Exception {
        TestSupport.User hugo = TestSupport.newUser("Hugo Falha");
        TestSupport.login(hugo).pause();
        // The upload's part file's place is taken by a folder with content, so the upload can't land.
        File blocked = new File(new File(new File(System.getProperty("java.io.tmpdir"), "firebasestorage"),
                String.valueOf(ProcessHandle.current().pid())), "scenes/scene" + hugo.id + ".jpg");
        // A non-empty folder at the ".part" path keeps the upload from landing.
        assertTrue(new File(blocked.getPath() + ".part", "x").mkdirs());
        // A 10×10 older image is placed at the target name, so a screen that read whatever sits
        // there would wrongly take it as the new scene.
        assertTrue(png("antiga.png", 10, 10, Color.BLUE).renameTo(blocked));
        // The session scene is saved as a string to compare after the failed attempt.
        String before = session().getScene().toString();

        TelaCriarPropriaScene tela = Robolectric.buildActivity(TelaCriarPropriaScene.class).setup().get();
        Intent pick = shadowOf(tela).getNextStartedActivityForResult().intent;
        shadowOf(tela).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("falha.png", 20, 20, Color.GREEN))));
        Button botao = tela.findViewById(R.id.btnSalvar);
        TestSupport.waitUntil("the photo in the cropper", () -> ((android.widget.ImageView) tela.findViewById(R.id.crop_view)).getDrawable() != null);
        // The first press crops and the second, once the label reads criar_cena, starts the
        // upload.
        tela.criarCena(botao);
        TestSupport.waitUntil("the crop", () -> tela.getString(R.string.criar_cena).equals(botao.getText().toString()));
        tela.criarCena(botao);
        TestSupport.waitUntil("the failure message", () -> toasted(R.string.algo_deu_errado));
        // The failure ends the screen, like a successful save.
        assertTrue(tela.isFinishing());
        TestSupport.waitUntil("the label back", () -> tela.getString(R.string.criar_cena).equals(botao.getText().toString()));
        // The session scene is unchanged, so the older image at the same name was not taken.
        assertEquals(before, session().getScene().toString());
    }

    // With no saved scene the list opens with the default scene chosen.
    @Test
    public void sceneListOpensWithNoSavedScene() {
        TestSupport.User ju = TestSupport.newUser("Ju Sem Cena");
        TestSupport.login(ju).pause();
        UserSession s = session();
        // An empty scene string replaces the stored scene while every other field is kept.
        s.setNewUser(s.getId(), s.getUid(), s.getEmail(), s.getNome(), s.getStatus(), s.getFoto(), s.getFrase(), "", s.getEnderecoId());
        TelasSelecionarCenas tela = Robolectric.buildActivity(TelasSelecionarCenas.class).setup().get();
        assertTrue(essa(tela.findViewById(R.id.rcScene), 0));
        // Row 0 is chosen and the fab takes the first built-in scene's colour.
        assertEquals(Scene.getScenes().get(0).getCor(), tela.fab.getBackgroundTintList().getDefaultColor());
    }
}
