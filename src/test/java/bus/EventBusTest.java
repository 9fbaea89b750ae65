/*
 * Tests the app's EventBus singleton: delivery to a @Subscribe method, holding events while paused
 * and then delivering them in posting order, and silence after unregister. The singleton outlives
 * each test, so setUp unpauses it and registers a fresh subscriber, and tearDown unpauses and
 * unregisters again.
 */
package bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import events.SessionExpiredEvent;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Records the source of each delivered event in arrival order.
     */
    public static class Subscriber {
        final List<String> sources = new ArrayList<>();

        @Subscribe
        public void onEvent(SessionExpiredEvent event) {
            sources.add(event.source);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @Before
    public void setUp() {
        // Unpausing first keeps a pause left by an earlier test from holding this test's events.
        EventBus.INSTANCE.setPaused(false);
        EventBus.INSTANCE.register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.INSTANCE.setPaused(false);
        EventBus.INSTANCE.unregister(subscriber);
    }

    @Test
    public void deliversToAnnotatedSubscriber() {
        EventBus.INSTANCE.post(new SessionExpiredEvent("a"));

        assertEquals(Arrays.asList("a"), subscriber.sources);
    }

    @Test
    public void holdsEventsWhilePausedAndDeliversThemInOrder() {
        EventBus.INSTANCE.setPaused(true);
        EventBus.INSTANCE.post(new SessionExpiredEvent("a"));
        EventBus.INSTANCE.post(new SessionExpiredEvent("b"));
        assertTrue(subscriber.sources.isEmpty());

        // Resuming delivers the held events before it returns, so the order can be checked on the
        // next line.
        EventBus.INSTANCE.setPaused(false);

        assertEquals(Arrays.asList("a", "b"), subscriber.sources);
    }

    @Test
    public void stopsDeliveringAfterUnregister() {
        // tearDown unregisters once more, which the double unregister here shows is harmless.
        EventBus.INSTANCE.unregister(subscriber);
        // A second unregister, like that of an activity never registered, changes nothing.
        EventBus.INSTANCE.unregister(subscriber);

        EventBus.INSTANCE.post(new SessionExpiredEvent("a"));

        assertTrue(subscriber.sources.isEmpty());
    }
}
