package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the screen tests share: waiting for the app's threads, and users known to both stand-ins. */
public final class TestSupport {

    public static final String SENHA = "segredo123";
    private static int counter;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the network and database work on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the threads that are already running finish their work. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        waitUntil("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** A user with an account in the auth service and on the backend; returns [backend id, e-mail]. */
    public static User newUser(String nome) {
        BackendServer backend = BackendServer.start();
        String email = nome.toLowerCase().replace(' ', '.') + (++counter) + "." + System.nanoTime() + "@teste.example";
        boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, SENHA).addOnCompleteListener(t -> done[0] = true);
        waitUntil("the account", () -> done[0]);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        return new User(backend.addUser(nome, email, uid), email, nome);
    }

    /** Logs in through TelaLogin as a person would and returns the TelaPrincipal that it opens. */
    public static ActivityController<TelaPrincipal> login(User user) {
        ActivityController<TelaLogin> login = Robolectric.buildActivity(TelaLogin.class).setup();
        TelaLogin tela = login.get();
        ((EditText) tela.findViewById(R.id.edtEmail)).setText(user.email);
        ((EditText) tela.findViewById(R.id.edtSenha)).setText(SENHA);
        tela.entrar(tela.findViewById(R.id.edtEmail));
        Intent[] next = new Intent[1];
        waitUntil("TelaPrincipal to open", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        && TelaPrincipal.class.getName().equals(next[0].getComponent().getClassName()));
        login.pause().stop().destroy();
        return Robolectric.buildActivity(TelaPrincipal.class, next[0]).setup();
    }

    /** The activity that the screen started last, checked to be of the given class. */
    public static Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) fail("no activity started; expected " + screen.getSimpleName());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static final class User {
        public final int id;
        public final String email;
        public final String nome;

        User(int id, String email, String nome) {
            this.id = id;
            this.email = email;
            this.nome = nome;
        }
    }

    static boolean visible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
