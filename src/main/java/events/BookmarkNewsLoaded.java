package events;

import it.edo.models.News;

import java.util.List;

/**
 * The bookmarked news from EdoApiClient.getBookmarksNews, with the caller's tag.
 */
public class BookmarkNewsLoaded {
    public final List<News> news;
    public final String tag;

    public BookmarkNewsLoaded(List<News> news, String tag) {
        this.news = news;
        this.tag = tag;
    }
}
