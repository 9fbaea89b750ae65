package events;

/**
 * Posted by EdoApiClient.resendConfirmationEmail on success, with the caller's tag.
 */
public class ConfirmationEmailResent {
    public final Boolean success;
    public final String tag;

    public ConfirmationEmailResent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
