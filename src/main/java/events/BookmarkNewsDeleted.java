package events;

/**
 * Posted by EdoApiClient.deleteBookmarkNews on success, with the caller's tag.
 */
public class BookmarkNewsDeleted {
    public final Boolean success;
    public final String tag;

    public BookmarkNewsDeleted(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
