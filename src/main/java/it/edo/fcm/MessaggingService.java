/*
 * Turns incoming push data messages into system notifications and records new push tokens in the
 * private "GCM" preferences. onMessageReceived checks the data map and extracts a title, a message
 * and at most one target (product id, news JSON or URL). It hands these to showNotification, which
 * picks the activity stack opened on tap from the target and from whether LocalStorage holds an
 * account, then posts the notification. onNewToken only stores the token and its sent flag;
 * nothing here sends it to the server.
 */
package it.edo.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.NewsDetailsActivity;
import it.edo.activities.ProductActivity;
import it.edo.models.News;

import java.util.Map;

public class MessaggingService extends FirebaseMessagingService {

    private static final String TAG = MessaggingService.class.getSimpleName();

    private void showNotification(final String title, final String message, final String productId, final News news, final String url) {
        // The same timestamp serves as the intents' data URI, as the notification id (the int cast
        // keeps only its low 32 bits) and as the displayed time.
        final long id = System.currentTimeMillis();

        Intent[] intents;

        // pending intent to start activity
        if (LocalStorage.getAccount(this) != null) {
            // The target checks run in the order product, news, URL, so the first present one
            // decides; onMessageReceived already sets at most one of them.
            if (productId != null && !productId.equals("")) {
                // Two intents form a back stack: HomeActivity below and ProductActivity on top, so
                // back from the product lands on the home screen; CLEAR_TASK first empties the
                // existing task.
                intents = new Intent[]{
                        new Intent(MessaggingService.this, HomeActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setData(Uri.parse("content://" + id)),
                        new Intent(MessaggingService.this, ProductActivity.class).putExtra("productid", Integer.valueOf(productId)).setData(Uri.parse("content://" + id))
                };
            } else if (news != null) {
                intents = new Intent[]{
                        new Intent(MessaggingService.this, HomeActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setData(Uri.parse("content://" + id)),
                        new Intent(MessaggingService.this, NewsDetailsActivity.class).putExtra("news", news).setData(Uri.parse("content://" + id))
                };
            } else if (url != null && !url.equals("")) {
                // A URL gets no activity of its own; HomeActivity receives it as the weburl extra.
                intents = new Intent[]{
                        new Intent(MessaggingService.this, HomeActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("weburl", url).setData(Uri.parse("content://" + id)),
                };
            } else {
                intents = new Intent[]{
                        new Intent(MessaggingService.this, HomeActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setData(Uri.parse("content://" + id))
                };
            }
        } else {
            // Without a stored account no target is honoured, and the tap opens the login screen.
            intents = new Intent[]{
                    new Intent(MessaggingService.this, LoginSignupActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).setData(Uri.parse("content://" + id))
            };
        }

        PendingIntent pendingIntent =
                PendingIntent.getActivities(MessaggingService.this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This constructor sets no channel; setChannelId below supplies default_channel_id for
        // Android versions that require one.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MessaggingService.this);

        notificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setChannelId("default_channel_id")
                .setContentIntent(pendingIntent)
                .setWhen(id);

        // From Lollipop on, the notification gets a red accent colour and its own icon resource;
        // older versions use the pre-Lollipop icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.red));
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon_lollipop);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.notification_icon_pre_lollipop);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) id, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        // Only data payloads carrying a non-null message produce a notification; anything else is
        // dropped silently.
        if (data == null || !data.containsKey("message") || data.get("message") == null) {
            return;
        }

        // The title falls back to the localized string resource when the data has no title key.
        String title = getString(R.string.news_from_edo);
        if (data.containsKey("title")) {
            title = data.get("title").toString();
        }

        String message = data.get("message").toString();

        String productId = null;
        News news = null;
        String url = null;
        // Only one target is taken, in the order productid, news, url: for {message: "Hi",
        // productid: "42", url: "x"} productId becomes "42" and url stays null.
        if (data.containsKey("productid") && data.get("productid") != null) {
            productId = data.get("productid").toString();
        } else if (data.containsKey("news") && data.get("news") != null) {
            // The news value is a JSON string decoded with a plain Gson, so no data-envelope
            // unwrapping applies here.
            news = new Gson().fromJson(data.get("news").toString(), News.class);
        } else if (data.containsKey("url") && data.get("url") != null) {
            url = data.get("url").toString();
        }

        showNotification(title, message, productId, news, url);
    }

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

            // If token "A" is stored and already sent, a new "A" changes nothing; a new "B", or
            // any token while the flag is false, is stored with the flag reset to false.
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
