package events;

/**
 * Posted by EdoApiClient.sendNotification on success; origin is the caller's tag.
 */
public class NotificationSent {
    public final Boolean success;
    public final String origin;

    public NotificationSent(Boolean success, String origin) {
        this.success = success;
        this.origin = origin;
    }
}
