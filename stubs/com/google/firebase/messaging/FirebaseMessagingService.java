// Stand-in for the Firebase SDK class com.google.firebase.messaging.FirebaseMessagingService: the
// service that FirebaseMessaging.deliverToTopic hands data messages to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives the service its context, as the system does before onCreate. */
    final void attach(Context base) {
        attachBaseContext(base);
    }
}
