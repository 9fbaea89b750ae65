package events;

import it.edo.models.News;

import java.util.List;

/**
 * The news list from EdoApiClient.getNewsList, with the caller's tag.
 */
public class NewsListLoaded {
    public final List<News> news;
    public final String tag;

    public NewsListLoaded(List<News> news, String tag) {
        this.news = news;
        this.tag = tag;
    }
}
