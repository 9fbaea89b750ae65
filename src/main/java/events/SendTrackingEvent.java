package events;

/**
 * A batch of tracking events as JSON, posted by LocalStorage with its source name as tag.
 */
public class SendTrackingEvent {
    public final String data;
    public final String tag;

    public SendTrackingEvent(String data, String tag) {
        this.data = data;
        this.tag = tag;
    }
}
