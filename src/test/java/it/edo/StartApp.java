package it.edo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStub;
import it.edo.activities.SplashScreenActivity;

/**
 * Starts the app the way a device would, with Robolectric as the host: the API stand-in on
 * 127.0.0.1 (edo.api.endpoint, set by the pom), then the launcher, then each activity that the
 * current screen starts by itself. Prints each screen's activity and its visible texts.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + ApiStub.start());
        Intent next = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> screen = SplashScreenActivity.class;
        while (screen != null) {
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = null;
            for (int i = 0; i < 250 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            System.out.println("== " + screen.getSimpleName());
            for (String text : Screens.texts(activity.getWindow().getDecorView(), 0)) {
                System.out.println("   " + text);
            }
            screen = next == null ? null : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ApiStub.stop();
    }
}
