package events;

/**
 * Posted by EdoApiClient.postTracking on success, with the caller's tag.
 */
public class TrackingDataSentEvent {
    public final Boolean success;
    public final String tag;

    public TrackingDataSentEvent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
