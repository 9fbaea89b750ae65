package it.edo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.prefs.LocalStorage;
import it.edo.models.TrackingEvent;

/** Usage tracking: events wait on the device in batches of ten, which the application posts (POST /tracking). */
public class EdoApplicationTest extends WithApiStub {

    private final Application app = RuntimeEnvironment.getApplication();

    private void track(int from, int to) {
        for (int i = from; i <= to; i++) {
            TrackingEvent event = new TrackingEvent();
            event.setScreenName("Screen " + i);
            LocalStorage.addTrackingEvent(app, event);
        }
    }

    /** Nine events stay on the device; the tenth sends all ten, which the stand-in stores. */
    @Test
    public void tenthEventSendsBatch() throws Exception {
        Screens.signUp();
        List<?> stored = (List<?>) Screens.stored("tracking");
        track(1, 9);
        assertTrue(app.getSharedPreferences("Tracking", Context.MODE_PRIVATE).getString("tracking", "").contains("\"Screen 1\""));
        track(10, 10);
        Screens.await("the batch on the stand-in", () -> stored.size() == 10);
        assertTrue(stored.get(9).toString().contains("\"screen_name\":\"Screen 10\""));
    }
}
