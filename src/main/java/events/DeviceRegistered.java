package events;

/**
 * Posted by EdoApiClient.registerDevice on success, with the caller's tag.
 */
public class DeviceRegistered {
    public final Boolean success;
    public final String tag;

    public DeviceRegistered(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
