package events;

/**
 * Posted by EdoApiClient.logout on success, with the caller's tag.
 */
public class LoggedOut {
    public final Boolean success;
    public final String tag;

    public LoggedOut(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
