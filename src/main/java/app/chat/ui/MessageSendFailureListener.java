/*
 * Failure callback for sending one chat message: it takes that message out of the TelaConversaMSN
 * message list, passes it to addMessage, then shows the notice that the contact cannot receive it.
 */
package app.chat.ui;

import com.elnerel.emoji.Utils.ChatHelpers;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.TelaConversaMSN;

public class MessageSendFailureListener implements OnFailureListener {

    public final TelaConversaMSN msn;
    public final Mensagens mensagem;

    public MessageSendFailureListener(TelaConversaMSN msn, Mensagens mensagem) {
        this.msn = msn;
        this.mensagem = mensagem;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The failed message leaves the list, and addMessage drops its local row. Removal relies
        // on Mensagens.equals.
        TelaConversaMSN.getMessages(msn).remove(mensagem);
        TelaConversaMSN.addMessage(msn, mensagem);
        // The notice names the screen's current contact, not the failed message's recipient.
        ChatHelpers.showCannotReceive(msn, TelaConversaMSN.getContact(msn));
    }
}
