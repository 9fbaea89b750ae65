package events;

/**
 * Posted by EdoApiClient.resetPassword on success, with the caller's tag.
 */
public class PasswordReset {
    public final Boolean success;
    public final String tag;

    public PasswordReset(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
