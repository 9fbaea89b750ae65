package it.edo.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives FCM token refreshes and records the latest token in the "GCM" preferences together with
 * a sent flag.
 */
public class InstanceIDListenerService extends FirebaseMessagingService {

    private static final String TAG = InstanceIDListenerService.class.getSimpleName();

    /**
     * Called when a new device token is generated.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "Device token: " + token);

        // Store the token and mark it as not yet sent, unless the same token
        // was already stored and sent
        SharedPreferences prefs = getSharedPreferences("GCM", Context.MODE_PRIVATE);
        try {
            final String storedToken = prefs.getString("gcm_token", "");
            final boolean storedTokenSent = prefs.getBoolean("gcm_token_sent", false);

            // Writes only when the token changed or was never marked sent, and in both cases the
            // flag ends up false. An equal token that was already sent leaves both keys untouched.
            if (!storedToken.equals(token) || !storedTokenSent) {
                prefs.edit().putString("gcm_token", token).apply();
                prefs.edit().putBoolean("gcm_token_sent", false).apply();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while registering FCM device token.");
            e.printStackTrace();
        }

    }


}
