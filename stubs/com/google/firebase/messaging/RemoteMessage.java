// Stand-in for the Firebase SDK class com.google.firebase.messaging.RemoteMessage: a data message
// sent to a topic.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
