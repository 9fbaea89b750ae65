// Stand-in for Firebase Messaging's FirebaseMessagingService (firebase-messaging, not used here):
// a plain Service with nothing connected to it. Its subclasses do their work when a message or a
// token is handed to onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
