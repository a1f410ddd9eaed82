/*
 * Broadcast receiver tied to one TelaConversaMSN screen that shakes it on every broadcast,
 * whatever the intent carries.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;

import com.elnerel.emoji.Receiver.NudgeReceiver;
import com.elnerel.emoji.TelaConversaMSN;

public class MsnNudgeReceiver extends NudgeReceiver {

    public final TelaConversaMSN msn;

    public MsnNudgeReceiver(TelaConversaMSN msn) {
        super();
        this.msn = msn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        msn.shake();
    }
}
