/*
 * Robolectric test of TelaCompartilhar as the target of ACTION_SEND from another app, run against
 * the backend and Firebase. Both cases go through tapFriend, which opens the share screen with the
 * shared intent and taps the one friend listed. Shared text leads to TelaConversa with the text
 * already typed. A shared image leads to TelaPreEnviarImagem, which starts EnviarImagens; the test
 * runs that service itself and polls the friend's conversation until the image message appears.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Servicos.EnviarImagens;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Sharing text and images from other apps through TelaCompartilhar. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Controllers opened by the test, ended by closeScreens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Test
    public void sharedTextOpensTheChatWithItAndASharedImageIsSentToTheFriendTapped() throws IOException {
        TestSupport.User ana = TestSupport.newUser("Ana Share");
        TestSupport.User bia = TestSupport.newUser("Bia Share");
        // Ana's only friendship, so the share list has exactly one row.
        BackendServer.get().addFriendship(ana.id, bia.id);
        // The login screen is recorded too, so it is closed after the test.
        open(TestSupport.login(ana));

        tapFriend(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Olha isso"), bia.nome);
        Intent chat = TestSupport.nextStarted(TelaConversa.class);
        assertEquals(bia.id, ((Friends) chat.getParcelableExtra("friend")).getId());
        TelaConversa conversa = open(Robolectric.buildActivity(TelaConversa.class, chat).setup()).get();
        assertEquals("Olha isso", ((EditText) conversa.findViewById(R.id.editText)).getText().toString());
        // The chat is closed now and taken out of the list, so teardown does not end it a second
        // time.
        screens.remove(screens.size() - 1).pause().stop().destroy();

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 × 30 PNG in the cache directory, shared through a file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tapFriend(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)), bia.nome);
        TelaPreEnviarImagem preview = open(Robolectric.buildActivity(TelaPreEnviarImagem.class,
                TestSupport.nextStarted(TelaPreEnviarImagem.class)).setup()).get();
        // The preview fills in the friend and the image later, so both are awaited.
        TestSupport.waitUntil("the preview", () -> preview.friend != null && preview.imagens.size() == 1);
        preview.findViewById(R.id.btnPreEnviar).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EnviarImagens.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so the test builds it and calls
        // startCommand itself with flags 0 and start id 1.
        Robolectric.buildService(EnviarImagens.class, service).create().startCommand(0, 1);

        Friends friend = preview.friend;
        List<Mensagens> sent = new ArrayList<>();
        TestSupport.waitUntil("the image in the conversation", () -> {
            // Each poll starts a single read, and its callback refills sent. Polling goes on until
            // one read has returned exactly one message.
            ChatHelpers.conversation(friend).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    sent.clear();
                    for (DataSnapshot child : snapshot.getChildren()) sent.add(child.getValue(Mensagens.class));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
            return sent.size() == 1;
        });
        // The message stored in the conversation has type 840, comes from ana and carries a URL.
        assertEquals(840, sent.get(0).getTipo());
        assertEquals(ana.id, sent.get(0).getDe());
        assertTrue(sent.get(0).toFotoMessage().getUrl() != null);
    }

    /** Opens the share target with what another app shares and taps the only friend listed, shown by name. */
    private void tapFriend(Intent shared, String nome) {
        ActivityController<TelaCompartilhar> share = open(Robolectric.buildActivity(TelaCompartilhar.class, shared).setup());
        RecyclerView list = share.get().findViewById(R.id.rcCompartilhar);
        // Both the adapter and a laid-out row can still be missing while the friends load.
        TestSupport.waitUntil("the friends to share with", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(nome, ((TextView) list.getChildAt(0).findViewById(R.id.txtNome)).getText().toString());
        list.getChildAt(0).performClick();
    }

    /**
     * Unlike in PrincipalJobsTest, returns the controller itself, so callers can end it early or
     * call get().
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** Screens left open would stay subscribed to the process-wide EventBus. */
    @After
    public void closeScreens() {
        // A failure while ending one screen is swallowed, so the remaining screens are still
        // closed.
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // closed by the test
            }
        }
    }
}
