package it.edo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.prefs.LocalStorage;
import bus.EventBus;
import events.AccountCreated;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;

/**
 * Test helpers: runs the main looper (where Retrofit delivers the API stand-in's replies) until
 * something happens, follows the activity a screen starts, and signs a fresh account in.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Empties the app's one bus. It outlives each test (one class loader runs many), and
     * everything a test registered (its application, activities, fragments) would otherwise
     * still receive the next test's events. Call it from every Robolectric test's @After.
     */
    public static void resetBus() throws ReflectiveOperationException {
        Field engine = EventBus.class.getDeclaredField("bus");
        engine.setAccessible(true);
        engine.set(EventBus.INSTANCE, org.greenrobot.eventbus.EventBus.builder().logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false).throwSubscriberException(true).build());
        Field pending = EventBus.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((Queue<?>) pending.get(EventBus.INSTANCE)).clear();
        EventBus.INSTANCE.setPaused(false);
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity that from starts, once it has started one. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Checks that from starts an activity of that class, and creates, starts and resumes it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Creates a new account (not yet profiled) on the API stand-in through the app's own client
     * and stores it as the signed-in account.
     */
    public static Account signUp() throws InterruptedException {
        Created created = new Created();
        EventBus.INSTANCE.register(created);
        try {
            new EdoApiClient().createAccount(UUID.randomUUID() + "@example.org", "password-1", null, null,
                    "android", 19029, "en-GB", "test");
            await("an account", () -> created.account != null);
        } finally {
            EventBus.INSTANCE.unregister(created);
        }
        assertNotNull(created.account.getToken());
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), created.account);
        return created.account;
    }

    public static class Created {
        Account account;

        @Subscribe
        public void onEvent(AccountCreated event) {
            account = event.account;
        }
    }
}
