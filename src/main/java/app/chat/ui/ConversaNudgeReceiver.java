/*
 * Broadcast receiver bound to one TelaConversa screen that shakes that screen on every broadcast
 * it gets, whatever the intent carries.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;

import com.elnerel.emoji.Receiver.NudgeReceiver;
import com.elnerel.emoji.TelaConversa;

public class ConversaNudgeReceiver extends NudgeReceiver {

    public final TelaConversa conversa;

    public ConversaNudgeReceiver(TelaConversa conversa) {
        super();
        this.conversa = conversa;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        conversa.shake();
    }
}
