package events;

/**
 * Posted by a screen that found no stored account; source is its tag. Activities finish on it.
 */
public class SessionExpiredEvent {
    public final String source;

    public SessionExpiredEvent(String source) {
        this.source = source;
    }
}
