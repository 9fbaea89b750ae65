package events;

/**
 * Posted by EdoApiClient.createProfile and updateProfile on success, with the caller's tag.
 */
public class ProfileSavedEvent {
    public final Boolean success;
    public final String tag;

    public ProfileSavedEvent(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
