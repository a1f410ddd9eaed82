/*
 * Broadcast receiver with an empty onReceive, so any broadcast it gets has no effect.
 */
package com.elnerel.emoji.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
