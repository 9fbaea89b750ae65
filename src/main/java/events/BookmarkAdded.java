package events;

/**
 * Posted by EdoApiClient.addBookmark on success, with the caller's tag.
 */
public class BookmarkAdded {
    public final Boolean success;
    public final String tag;

    public BookmarkAdded(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
