package events;

/**
 * Posted by EdoApiClient.updateLike on success, with the caller's tag.
 */
public class LikeEvent {
    public final Boolean success;
    public final String tag;

    public LikeEvent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
