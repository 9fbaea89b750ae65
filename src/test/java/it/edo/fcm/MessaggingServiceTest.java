package it.edo.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.prefs.LocalStorage;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.NewsDetailsActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.SplashScreenActivity;
import it.edo.models.Account;
import it.edo.models.News;
import it.edo.Screens;
import it.edo.WithApiStub;

/** Push messages: the notification each one builds and the screens its tap opens; the device token. */
public class MessaggingServiceTest extends WithApiStub {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the message to the service; the intents of the notification it posted. */
    private Intent[] tap(Map<String, String> data) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        Robolectric.setupService(MessaggingService.class).onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(data.get("message"), shadowOf(notification).getContentText().toString());
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A product id opens Home with that product over it. */
    @Test
    public void productMessageOpensProduct() {
        LocalStorage.saveAccount(app, new Account());
        Intent[] intents = tap(Map.of("title", "New grade", "message", "A product changed", "productid", "101"));
        assertEquals(HomeActivity.class.getName(), screen(intents[0]));
        assertEquals(ProductActivity.class.getName(), screen(intents[1]));
        assertEquals(101, intents[1].getIntExtra("productid", 0));
    }

    /** A news item opens it over Home, a link goes to Home to be opened, and without an account login opens. */
    @Test
    public void newsLinkAndNoAccount() {
        LocalStorage.saveAccount(app, new Account());
        Intent[] news = tap(Map.of("message", "Read this", "news", "{\"id\":3,\"title\":\"Swaps\"}"));
        assertEquals(NewsDetailsActivity.class.getName(), screen(news[1]));
        assertEquals(3, news[1].<News>getParcelableExtra("news").getId());
        assertEquals("https://example.org/", tap(Map.of("message", "Look", "url", "https://example.org/"))[0].getStringExtra("weburl"));
        LocalStorage.clearAccount(app);
        assertEquals(LoginSignupActivity.class.getName(), screen(tap(Map.of("message", "Hi", "productid", "101"))[0]));
    }

    /** A new token is kept where ScanFragment reads it ("GCM"/"gcm_token"), and sent once the session is restored. */
    @Test
    public void newTokenReachesTheServerOnceSignedIn() throws Exception {
        Robolectric.setupService(MessaggingService.class).onNewToken("token-1");
        SharedPreferences gcm = app.getSharedPreferences("GCM", Context.MODE_PRIVATE);
        assertFalse(gcm.getBoolean("gcm_token_sent", true));
        Account account = new Account();
        account.setToken("demo-token");
        LocalStorage.saveAccount(app, account);
        Robolectric.setupActivity(SplashScreenActivity.class);
        Screens.await("the device token sent", () -> gcm.getBoolean("gcm_token_sent", false));
        assertTrue(((Map<?, ?>) Screens.stored("devices")).containsKey("token-1"));
    }
}
