package events;

/**
 * Posted by both photo uploads of EdoApiClient on success, with the caller's tag.
 */
public class PhotosUploaded {
    public final Boolean success;
    public final String tag;

    public PhotosUploaded(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
