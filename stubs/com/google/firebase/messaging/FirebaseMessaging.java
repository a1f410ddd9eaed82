// Stand-in for the Firebase SDK class com.google.firebase.messaging.FirebaseMessaging: the topic
// subscriptions of this device (process-wide), and deliverToTopic, the stand-in server side of
// FCM that hands a data message to the app's messaging service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * The stand-in server side of FCM, called by the backend stand-in: if this device subscribed to
     * topic, the messaging service declared in the manifest (intent-filter action
     * com.google.firebase.MESSAGING_EVENT) is made, given the application context, created and
     * handed a RemoteMessage whose getData() is data, on the main looper.
     */
    public static void deliverToTopic(String topic, Map<String, String> data) {
        if (!topics.contains(topic)) return;
        Context app = FirebaseApp.getInstance().getApplicationContext();
        RemoteMessage message = new RemoteMessage(new HashMap<>(data));
        new Handler(Looper.getMainLooper()).post(() -> {
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
            if (services.isEmpty()) return;
            FirebaseMessagingService service;
            try {
                service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name, true, app.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attach(app);
            service.onCreate();
            service.onMessageReceived(message);
        });
    }
}
