package events;

/**
 * Posted by EdoApiClient.updateAccount on success, with the caller's tag.
 */
public class AccountUpdateEvent {
    public final Boolean success;
    public final String tag;

    public AccountUpdateEvent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
