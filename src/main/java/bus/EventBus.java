package bus;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The app's one event bus. Events reach the public onEvent methods annotated with
 * org.greenrobot.eventbus.Subscribe, chosen by the event's class, on the posting thread.
 */
public enum EventBus {
    INSTANCE;

    /**
     * Posting with no subscriber is normal here (some results have none), so it is not logged.
     * An exception thrown by a subscriber is thrown on to the poster.
     */
    private final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .throwSubscriberException(true)
            .build();

    /**
     * Events posted while the bus is paused, in posting order.
     */
    private final Queue<Object> pending = new ArrayDeque<>();
    private boolean paused = false;

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    /**
     * An object that is not registered is left as it is.
     */
    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        if (paused) {
            pending.add(event);
        } else {
            bus.post(event);
        }
    }

    /**
     * One flag for the whole app. Pausing holds every posted event; unpausing delivers the held
     * ones in order, to the subscribers registered by then, and stops if a subscriber pauses again.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        while (!this.paused && !pending.isEmpty()) {
            bus.post(pending.poll());
        }
    }
}
