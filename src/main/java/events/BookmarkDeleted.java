package events;

/**
 * Posted by EdoApiClient.deleteBookmark on success, with the caller's tag.
 */
public class BookmarkDeleted {
    public final Boolean success;
    public final String tag;

    public BookmarkDeleted(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
