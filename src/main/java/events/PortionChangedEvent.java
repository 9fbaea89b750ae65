package events;

/**
 * A new serving size in grams, tagged for the screen that should react.
 */
public class PortionChangedEvent {
    public final int portion;
    public final String tag;

    public PortionChangedEvent(int portion, String tag) {
        this.portion = portion;
        this.tag = tag;
    }
}
