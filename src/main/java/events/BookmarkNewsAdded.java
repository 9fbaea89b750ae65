package events;

/**
 * Posted by EdoApiClient.addBookmarkNews on success, with the caller's tag.
 */
public class BookmarkNewsAdded {
    public final Boolean success;
    public final String tag;

    public BookmarkNewsAdded(Boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }
}
