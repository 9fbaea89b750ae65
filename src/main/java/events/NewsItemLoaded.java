package events;

import it.edo.models.News;

/**
 * One news item from EdoApiClient.getNewsItem, with the caller's tag.
 */
public class NewsItemLoaded {
    public final News data;
    public final String tag;

    public NewsItemLoaded(News data, String tag) {
        this.data = data;
        this.tag = tag;
    }
}
