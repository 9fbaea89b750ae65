package events;

/**
 * Posted by EdoApiClient.submitReport on success, with the caller's tag.
 */
public class ReportSentEvent {
    public final Boolean success;
    public final String tag;

    public ReportSentEvent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
