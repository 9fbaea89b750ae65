/*
 * Process-wide application object that owns one API client and one lazily built analytics tracker,
 * creates the notification channel, starts the Facebook SDK and subscribes itself to the app
 * EventBus. A SendTrackingEvent from LocalStorage's source is posted with the stored account's
 * token, and replies tagged TAG are only logged. A log-in or new account triggers a push-token
 * registration tagged DEVICE_TAG. A successful reply to it sets a flag in the "GCM" preferences,
 * so later sign-ins skip it.
 */
package it.edo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import it.edo.http.EdoApiClient;
import it.edo.models.Account;

import events.TrackingDataSentEvent;
import events.SendTrackingEvent;
import events.ApiErrorEvent;
import events.AccountCreated;
import events.DeviceRegistered;
import events.LoggedIn;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

import app.prefs.LocalStorage;

public class EdoApplication extends Application {

    private static final String TAG = EdoApplication.class.getSimpleName();
    /**
     * Kept apart from TAG so that device-registration replies are not mistaken for tracking
     * replies.
     */
    private static final String DEVICE_TAG = TAG + ".device";

    private Tracker tracker;

    private final EdoApiClient apiClient;

    public EdoApplication() {
        this.apiClient = new EdoApiClient();
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker; later calls return that
     * same instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_ga_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Oreo on, a notification (and so a foreground service) shows only on a channel that
        // exists: this is the one MessaggingService and PhotosUploadService post on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("default_channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Registered after the SDKs are set up; as the Application, it stays subscribed for the
        // life of the process.
        EventBus.INSTANCE.register(this);
    }

    @Subscribe
    public void onEvent(final TrackingDataSentEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            Log.d(TAG, "Tracking data correctly sent.");
        }
    }

    @Subscribe
    public void onEvent(final SendTrackingEvent event) {
        // Skipped when no account is stored; TAG is passed so that the reply events can be matched
        // by the handlers above and below.
        if (event.tag != null && event.tag.equals(LocalStorage.sourceName)) {
            Account account = LocalStorage.getAccount(this);
            if (account != null) {
                apiClient.postTracking(account.getToken(), event.data, TAG);
            }
        }
    }

    @Subscribe
    public void onEvent(final ApiErrorEvent event) {
        if (event.tag != null && event.tag.equals(TAG)) {
            Log.d(TAG, "Error while sending tracking data: " + event.error.getInternalCode());
        }
    }

    /**
     * Once signed in (the session restored, a log-in or a sign-up), a push token that the server
     * has not had yet is sent with the account's token; the reply marks it sent.
     */
    private void registerDevice(Account account) {
        SharedPreferences prefs = getSharedPreferences("GCM", MODE_PRIVATE);
        String deviceToken = prefs.getString("gcm_token", "");
        // The empty default means no push token has been stored yet. The sent flag turns true only
        // on a successful reply, so a failed attempt is retried at the next sign-in.
        if (!deviceToken.isEmpty() && !prefs.getBoolean("gcm_token_sent", false)) {
            apiClient.registerDevice(account.getToken(), deviceToken, "android", 1, DEVICE_TAG);
        }
    }

    @Subscribe
    public void onEvent(final LoggedIn event) {
        registerDevice(event.account);
    }

    @Subscribe
    public void onEvent(final AccountCreated event) {
        registerDevice(event.account);
    }

    @Subscribe
    public void onEvent(final DeviceRegistered event) {
        // Constant-first equals means a null tag or a null success counts as no match instead of
        // throwing.
        if (DEVICE_TAG.equals(event.tag) && Boolean.TRUE.equals(event.success)) {
            getSharedPreferences("GCM", MODE_PRIVATE).edit().putBoolean("gcm_token_sent", true).apply();
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated process environments, so on a device
        // this unregister does not run.
        EventBus.INSTANCE.unregister(this);
        super.onTerminate();
    }

}
