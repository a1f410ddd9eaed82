/*
 * Drives the login screen, TelaLogin, through Robolectric the way a user would. The paths covered
 * are remembered fields, accounts known to only one of the two services, error branches,
 * registration, password reset, the terms dialog and logout through the status spinner. `entrar`
 * builds a fresh screen, fills it and calls its `entrar` method. `waitForPrincipal` then polls the
 * shadow application until TelaPrincipal is started. Backend failures come from pointing the
 * process-wide `backend.url` system property at a closed port, and every listener added to
 * `App.requestQueue` has to be removed again. Toast checks compare only the latest toast, so tests
 * reset ShadowToast before waiting on a message that may already have been shown.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnerel.emoji.Core.App;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.model.StatusUpdateRequest;
import app.model.UserSession;
import backend.BackendServer;

/** Login and account tasks as a user runs them from TelaLogin (the main login path: LoginTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Casts the view to TextView and returns its text as a plain String, so assertions compare
     * content rather than spans.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Resolves the resource string in the application context and compares it with the latest
     * toast only. An earlier toast with the same text does not count once another toast has
     * followed it.
     */
    private static boolean toasted(int message) {
        String wanted = RuntimeEnvironment.getApplication().getString(message);
        return ShadowToast.shownToastCount() > 0 && wanted.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Types the account into a fresh TelaLogin, sets the remember boxes and presses "entrar". */
    private static ActivityController<TelaLogin> entrar(String email, String senha, boolean lembrarEmail, boolean lembrarSenha) {
        // setup() runs create, start and resume, so the layout and any remembered values are in
        // place before the fields are overwritten.
        ActivityController<TelaLogin> login = Robolectric.buildActivity(TelaLogin.class).setup();
        TelaLogin tela = login.get();
        type(tela, R.id.edtEmail, email);
        type(tela, R.id.edtSenha, senha);
        ((CheckBox) tela.findViewById(R.id.chEmail)).setChecked(lembrarEmail);
        ((CheckBox) tela.findViewById(R.id.chSenha)).setChecked(lembrarSenha);
        // The e-mail field is passed as the clicked view. The controller is returned so callers
        // can still reach the screen after the login has started.
        tela.entrar(tela.findViewById(R.id.edtEmail));
        return login;
    }

    /**
     * A one-slot array lets the lambda store the intent it found. getNextStartedActivity removes
     * each intent it returns, so activities started before TelaPrincipal are consumed and dropped
     * while polling.
     */
    private static Intent waitForPrincipal() {
        Intent[] next = new Intent[1];
        TestSupport.waitUntil("TelaPrincipal to open", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && TelaPrincipal.class.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    // "remember password" keeps the password for the next visit, unchecked it drops it;
    // the e-mail stays while the user is kept.
    @Test
    public void rememberPasswordKeepsOrDropsItOnTheNextVisit() {
        // Both boxes are checked on the first login, so the next fresh screen should come up with
        // both values filled in.
        TestSupport.User ana = TestSupport.newUser("Ana Remember");
        entrar(ana.email, TestSupport.SENHA, true, true);
        waitForPrincipal();
        // A newly built TelaLogin stands for the next visit and shows only what the previous login
        // stored.
        TelaLogin next = Robolectric.buildActivity(TelaLogin.class).setup().get();
        assertEquals(ana.email, text(next, R.id.edtEmail));
        assertEquals(TestSupport.SENHA, text(next, R.id.edtSenha));

        // Same user with "remember password" unchecked; the stored password must then be cleared
        // and its box left unchecked.
        entrar(ana.email, TestSupport.SENHA, true, false);
        waitForPrincipal();
        next = Robolectric.buildActivity(TelaLogin.class).setup().get();
        assertEquals(ana.email, text(next, R.id.edtEmail));
        assertEquals("", text(next, R.id.edtSenha));
        assertFalse(((CheckBox) next.findViewById(R.id.chSenha)).isChecked());
    }

    // The backend knows the account, the auth service doesn't: it is created there and the
    // login goes on.
    @Test
    public void accountOnlyOnTheBackendIsCreatedAndLogsIn() {
        // System.nanoTime makes the address unique, so no account with it exists yet on the auth
        // service.
        String email = "only.backend." + System.nanoTime() + "@teste.example";
        // addUser returns the backend id, which the session must later hold, proving the login
        // used the backend record.
        int id = BackendServer.start().addUser("Caio Backend", email, "uid-from-the-backend-000000");
        entrar(email, TestSupport.SENHA, true, true);
        waitForPrincipal();
        assertEquals(id, UserSession.getInstance(RuntimeEnvironment.getApplication()).getId());
        // The auth service now has a signed-in user with this address, so the account was created
        // during the login.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // A password too short for the auth service is refused, not replaced by a fixed one.
        String curto = "short.backend." + System.nanoTime() + "@teste.example";
        BackendServer.get().addUser("Caio Curto", curto, "uid-from-the-backend-000001");
        // Five characters; the login must end with the invalid-password toast.
        entrar(curto, "abc12", true, true);
        TestSupport.waitUntil("the short password refused", () -> toasted(R.string.senha_invalida));
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(curto, "123456").isSuccessful());
    }

    /** Runs the frames one by one (idle would run the whole animation) until the view moves. */
    private static boolean shakes(View v) {
        // Runs at most 20 main-looper tasks and stops at the first one that moves the view. For
        // example, if the shake's first frame runs as the third task, the loop stops after 3 tasks
        // and returns true.
        for (int i = 0; i < 20 && v.getTranslationX() == 0f; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return v.getTranslationX() != 0f;
    }

    // The checks of entrar and the failing backend.
    @Test
    public void errorBranchesShakeWarnOrGiveTheFormBack() {
        TestSupport.User bia = TestSupport.newUser("Bia Errors");
        // An empty e-mail must shake the e-mail field, and an empty password must shake the
        // password field.
        assertTrue(shakes(entrar("", TestSupport.SENHA, true, true).get().findViewById(R.id.edtEmail)));
        assertTrue(shakes(entrar(bia.email, "", true, true).get().findViewById(R.id.edtSenha)));
        // Neither empty-field check shows a toast, unlike the cases that follow.
        assertEquals(0, ShadowToast.shownToastCount());

        entrar(bia.email, "errada99", true, true);
        TestSupport.waitUntil("wrong password message", () -> toasted(R.string.senha_invalida));
        // An address without "@" gets its own message rather than the wrong-password one.
        entrar("sem-arroba", TestSupport.SENHA, true, true);
        TestSupport.waitUntil("bad e-mail message", () -> toasted(R.string.insira_email_valido));

        // Known to the auth service only: the backend answers no user.
        String email = "only.auth." + System.nanoTime() + "@teste.example";
        // The account is created on the auth service and signed out at once, so TelaLogin starts
        // with no current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, TestSupport.SENHA);
        FirebaseAuth.getInstance().signOut();
        TelaLogin tela = entrar(email, TestSupport.SENHA, true, true).get();
        TestSupport.waitUntil("algo_deu_errado", () -> toasted(R.string.algo_deu_errado));
        // After the error the screen must be back to the form: login view shown, loading view
        // gone, no activity started.
        TestSupport.settle();
        assertTrue(TestSupport.visible(tela.findViewById(R.id.login)));
        assertEquals(View.GONE, tela.findViewById(R.id.logando).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The friends can't be fetched: the form comes back with the message.
        ShadowToast.reset();
        // Only requests whose URL contains "/amigos/" switch the backend address, so the login
        // itself still reaches the real backend.
        RequestQueue.RequestEventListener fail = failing("/amigos/");
        TelaLogin semAmigos = entrar(bia.email, TestSupport.SENHA, true, true).get();
        // Task by task: the loading animation runs for as long as it shows.
        for (long end = System.currentTimeMillis() + 15000; !toasted(R.string.algo_deu_errado) && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Removed so that later friend requests keep the real address.
        App.requestQueue.removeRequestEventListener(fail);
        assertTrue(TestSupport.visible(semAmigos.findViewById(R.id.login)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From the queueing of a request for the path to its end, requests reach a closed port. */
    private static RequestQueue.RequestEventListener failing(String path) {
        // The current address, or the default when the property is unset, is captured once and
        // restored after the request finishes.
        String base = System.getProperty("backend.url", "http://127.0.0.1:8089");
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Requests for other paths leave the property untouched.
            if (!request.getUrl().contains(path)) return;
            // The property is process-wide, so while it points at port 1 it is changed for every
            // reader, not just this request.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) System.setProperty("backend.url", "http://127.0.0.1:1");
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) System.setProperty("backend.url", base);
        };
        App.requestQueue.addRequestEventListener(listener);
        return listener;
    }

    // Register, then log in with the new account.
    @Test
    public void registerThenLogIn() {
        // The backend must be running before TelaCadastro submits the new account.
        BackendServer.start();
        TelaLogin tela = Robolectric.buildActivity(TelaLogin.class).setup().get();
        // cadastrar ignores its view argument here, so null stands in for the clicked button.
        tela.cadastrar(null);
        Intent intent = TestSupport.nextStarted(TelaCadastro.class);
        TelaCadastro cadastro = Robolectric.buildActivity(TelaCadastro.class, intent).setup().get();
        String email = "cadastro." + System.nanoTime() + "@teste.example";
        type(cadastro, R.id.edtCadNome, "Duda Nova");
        type(cadastro, R.id.edtCadEmail, email);
        type(cadastro, R.id.edtCadSenha, TestSupport.SENHA);
        cadastro.findViewById(R.id.btnCadastrar).performClick();
        // The registration screen finishing is taken as the end of the request; the success toast
        // is checked after that.
        TestSupport.waitUntil("the registration", cadastro::isFinishing);
        assertTrue(toasted(R.string.cad_sucesso));

        // The id is given as 0 because registration does not return one; the session is checked by
        // name and e-mail instead.
        ActivityController<TelaPrincipal> principal = TestSupport.login(new TestSupport.User(0, email, "Duda Nova"));
        assertEquals("Duda Nova", UserSession.getInstance(principal.get()).getNome());
        assertEquals(email, UserSession.getInstance(principal.get()).getEmail());
    }

    // The typed e-mail goes to TelaEsqueceuSenha, which sends the reset or says it can't.
    @Test
    public void forgotPasswordSendsTheResetForTheTypedEmail() {
        TestSupport.User edu = TestSupport.newUser("Edu Forgot");
        TelaLogin tela = Robolectric.buildActivity(TelaLogin.class).setup().get();
        type(tela, R.id.edtEmail, edu.email);
        // Tapping "forgot password" must carry the typed e-mail into TelaEsqueceuSenha's field, as
        // the next assertion checks.
        tela.findViewById(R.id.txtEsqueceu).performClick();
        Intent intent = TestSupport.nextStarted(TelaEsqueceuSenha.class);
        TelaEsqueceuSenha esq = Robolectric.buildActivity(TelaEsqueceuSenha.class, intent).setup().get();
        assertEquals(edu.email, text(esq, R.id.edtEsqEmail));
        esq.findViewById(R.id.btnEsqEnviar).performClick();
        // The screen finishing marks a successful send, which is then confirmed by the esq_enviado
        // toast.
        TestSupport.waitUntil("the reset", esq::isFinishing);
        assertTrue(toasted(R.string.esq_enviado));

        // A fresh address with no account must produce the error toast instead.
        type(esq, R.id.edtEsqEmail, "ninguem." + System.nanoTime() + "@teste.example");
        esq.findViewById(R.id.btnEsqEnviar).performClick();
        TestSupport.waitUntil("the error", () -> toasted(R.string.esq_erro));
    }

    // The terms dialog from TelaLogin and from TelaConfiguracoes.
    @Test
    public void termsDialogOpensFromLoginAndSettings() {
        TelaLogin tela = Robolectric.buildActivity(TelaLogin.class).setup().get();
        tela.showTermos(null);
        assertTermsShown();
        // Clears the recorded dialogs so getLatestDialog cannot return the one opened from
        // TelaLogin.
        ShadowDialog.reset();
        TelaConfiguracoes config = Robolectric.buildActivity(TelaConfiguracoes.class).setup().get();
        config.mostrarTermosDeUso(null);
        assertTermsShown();
    }

    private static void assertTermsShown() {
        // Runs pending main-thread work so the dialog is actually showing before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String terms = RuntimeEnvironment.getApplication().getString(R.string.lbl_termos_texto);
        // The terms text may sit anywhere in the dialog, so the whole decor view tree is searched.
        assertTrue(hasText(dialog.getWindow().getDecorView(), terms));
    }

    private static boolean hasText(View v, String wanted) {
        // contentEquals compares characters, so styled text still matches the plain resource
        // string.
        if (v instanceof TextView && wanted.contentEquals(((TextView) v).getText())) return true;
        // Depth-first over every child, returning true at the first match; a leaf that is not a
        // matching TextView gives false.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), wanted)) return true;
        }
        return false;
    }

    /** The status that the backend gives others for the user. */
    private static int backendStatus(int id) {
        try {
            // Asks the backend directly over HTTP, not through the app, with userId=0 as the
            // asking user.
            URL url = new URL(System.getProperty("backend.url", "http://127.0.0.1:8089") + "/usuarios/" + id + "?userId=0");
            try (InputStream in = url.openStream()) {
                // Reads the whole body as UTF-8 JSON and returns its integer "status" field.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("status");
            }
        } catch (Exception e) {
            // Any I/O or JSON failure becomes an AssertionError, so the test fails rather than
            // erroring.
            throw new AssertionError(e);
        }
    }

    // "sair" in the status spinner: a failing backend, or a failing phrase request, keeps
    // the user and the status; then the backend is told, TelaLogin opens and the e-mail that was
    // not to be remembered is gone, with the password.
    @Test
    public void logoutThroughTheStatusSpinner() {
        TestSupport.User gil = TestSupport.newUser("Gil Logout");
        // E-mail not remembered, password remembered; after logout both fields must come back
        // empty.
        entrar(gil.email, TestSupport.SENHA, false, true);
        // TelaPrincipal is built from the intent TelaLogin started, as the real navigation would
        // do.
        TelaPrincipal principal = Robolectric.buildActivity(TelaPrincipal.class, waitForPrincipal()).setup().get();
        Spinner spinner = principal.findViewById(R.id.spnStatus);

        // May be null when the property was never set; the finally block then clears it instead of
        // writing null.
        String base = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:1");
        try {
            // Position 4 is "sair"; with the backend on port 1 the logout must fail with a toast.
            spinner.setSelection(4);
            TestSupport.waitUntil("the failure", () -> toasted(R.string.algo_deu_errado));
        } finally {
            if (base == null) System.clearProperty("backend.url");
            else System.setProperty("backend.url", base);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner goes back to position 0 and the session keeps the user. The backend status
        // also stays 0, as the failed request never reached it.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(gil.id, UserSession.getInstance(principal).getId());
        assertFalse(principal.isFinishing());
        assertEquals(0, backendStatus(gil.id));

        // Reset so the wait below needs a new failure toast, not the one from the previous
        // attempt.
        ShadowToast.reset();
        RequestQueue.RequestEventListener fail = failing("/frase");
        // Selecting the stored status again sends it again; a person taps "sair" once more only
        // after that request has ended, and so does this test.
        List<Request<?>> sent = new ArrayList<>(), ended = new ArrayList<>();
        // Records each StatusUpdateRequest when it is queued and when it finishes, so the test can
        // wait for the resend to complete.
        RequestQueue.RequestEventListener resent = (request, event) -> {
            if (!(request instanceof StatusUpdateRequest)) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) ended.add(request);
        };
        App.requestQueue.addRequestEventListener(resent);
        spinner.setSelection(4);
        TestSupport.waitUntil("the phrase failure", () -> toasted(R.string.algo_deu_errado));
        App.requestQueue.removeRequestEventListener(fail);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(gil.id, UserSession.getInstance(principal).getId());
        // The non-empty check keeps the wait from passing before any status request has been
        // queued.
        TestSupport.waitUntil("the stored status sent again", () -> !sent.isEmpty() && ended.containsAll(sent));
        App.requestQueue.removeRequestEventListener(resent);

        // With both listeners removed, the third "sair" reaches the real backend and logs out.
        spinner.setSelection(4);
        TestSupport.waitUntil("logout", principal::isFinishing);
        TestSupport.nextStarted(TelaLogin.class);
        // The backend status for the user is 3 after logout, as the backend then reports it to
        // others.
        assertEquals(3, backendStatus(gil.id));
        UserSession session = UserSession.getInstance(principal);
        assertFalse(session.hasUser());
        // The stored e-mail is cleared because the user did not ask for it to be remembered.
        assertEquals("", session.getEmail());
        TelaLogin next = Robolectric.buildActivity(TelaLogin.class).setup().get();
        assertEquals("", text(next, R.id.edtEmail));
        assertEquals("", text(next, R.id.edtSenha));
    }
}
