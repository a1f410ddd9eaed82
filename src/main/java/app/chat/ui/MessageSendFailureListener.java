package app.chat.ui;

import android.support.v4.media.MediaBrowserCompatApi21;

import androidx.annotation.NonNull;

import b.g.b.b.l.OnFailureListener;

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
        // Removing before adding makes the failed message end up once, at the position addMessage
        // gives it, rather than twice. Removal relies on Mensagens.equals.
        TelaConversaMSN.getMessages(msn).remove(mensagem);
        TelaConversaMSN.addMessage(msn, mensagem);
        MediaBrowserCompatApi21.a_2.a(msn, TelaConversaMSN.getContact(msn));
    }
}
