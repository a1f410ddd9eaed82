/*
 * Runs the main login path end to end. Two users are created and made friends on the backend, and
 * the first logs in through TestSupport. The session must then hold that user's id, and the
 * friend's name must be stored in the Room database. The screen is destroyed at the end.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;

import com.elnerel.emoji.Database.Banco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.elnerel.emoji.Utils.ChatHelpers;
import app.model.UserSession;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresTheUserAndFriendsThenOpensTelaPrincipal() {
        TestSupport.User ana = TestSupport.newUser("Ana Souza");
        TestSupport.User bia = TestSupport.newUser("Bia Lima");
        BackendServer.get().addFriendship(ana.id, bia.id);
        ActivityController<TelaPrincipal> principal = TestSupport.login(ana);
        assertEquals(ana.id, UserSession.getInstance(principal.get()).getId());
        try (Banco db = ChatHelpers.openDatabase(RuntimeEnvironment.getApplication())) {
            assertEquals(bia.nome, db.friendsDao().getById(bia.id).getName());
        }
        principal.pause().stop().destroy();
    }
}
