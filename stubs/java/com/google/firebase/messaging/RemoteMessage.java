// Stand-in for Firebase Messaging's RemoteMessage (firebase-messaging, not used here): a data
// message, built from its key/value data (as a test hands one to the messaging service).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
