/*
 * Broadcast receiver whose onReceive is empty; receiving a broadcast does nothing.
 */
package com.elnerel.emoji.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NudgeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
