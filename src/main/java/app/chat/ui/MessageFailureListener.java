/*
 * Undoes a message send when a Play services task fails. The message is removed from the
 * conversation's adapter and passed to restoreMessage, and the user is told the contact cannot
 * receive it.
 */
package app.chat.ui;

import com.elnerel.emoji.Utils.ChatHelpers;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.TelaConversa;

public class MessageFailureListener implements OnFailureListener {
    public final TelaConversa conversa;
    public final Mensagens message;

    public MessageFailureListener(TelaConversa conversa , Mensagens message) {
        this.conversa = conversa;
        this.message = message;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Removal runs before restoreMessage, so the list no longer shows the message when it is
        // restored.
        TelaConversa.getAdapter(conversa).remove(message);

        TelaConversa.restoreMessage(conversa , message);

        ChatHelpers.showCannotReceive(conversa , TelaConversa.getContact(conversa));
    }
}
