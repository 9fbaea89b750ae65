/*
 * Covers the news list and article screens after sign-up. It checks the list's rows, opening an
 * article and bookmarking then unbookmarking it. It also checks an unknown article id, the
 * carousel's timer thread and rotation of both screens. Bookmark state is checked in two places:
 * the map under newsBookmarks in this account's token entry, read through Screens.stored, and the
 * BookmarkNewsAdded event on the bus. The test waits for that event before opening the article a
 * second time.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import bus.EventBus;
import events.BookmarkNewsAdded;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.models.News;
import it.edo.WithApiStub;

/** The news list (GET /news), one article (GET /news/{id}) and its bookmark, against the API stand-in. */
public class NewsActivityTest extends WithApiStub {

    /**
     * Set once the bus delivers BookmarkNewsAdded and never reset, so each test can wait on it
     * only once.
     */
    private boolean added;

    @Subscribe
    public void onEvent(BookmarkNewsAdded e) {
        added = true;
    }

    /** The seed's five news, newest first, with the carousel; the first opens with its text, is bookmarked and unbookmarked. */
    @Test
    public void listOpensArticleWhichIsBookmarked() throws Exception {
        Account account = Screens.signUp();
        EventBus.INSTANCE.register(this);
        NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Waits for all five items and for at least one laid-out row, since getChildAt(0) below
        // needs a view.
        Screens.await("the news", () -> recycler.getAdapter().getItemCount() == 5 && recycler.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_carousel_container).getVisibility());
        View first = recycler.getChildAt(0);
        // The first row is the newest article.
        assertEquals("Reading food labels", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());

        first.performClick();
        NewsDetailsActivity article = Screens.follow(list, NewsDetailsActivity.class);
        TextView top = article.findViewById(R.id.textview_top);
        // The article text loads after the screen opens, so the test waits for a non-empty top
        // text.
        Screens.await("the article", () -> top.getText().length() > 0);
        assertEquals("Ingredients are listed by weight, the largest first.", top.getText().toString());

        shadowOf(article).clickMenuItem(R.id.action_bookmark);
        // bookmarks is the map itself, not a copy taken now, so the awaits below see later
        // changes; the key is the news id.
        Map<?, ?> bookmarks = (Map<?, ?>) Screens.stored(((Map<?, ?>) Screens.stored("tokens")).get(account.getToken()), "newsBookmarks");
        Screens.await("the bookmark on the stand-in", () -> bookmarks.containsKey(1));
        // every open article hears the answer, so it is let in before the next one opens
        Screens.await("the answer", () -> added);

        // opened again, the article comes bookmarked; the same action removes the bookmark
        NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class, article.getIntent()).setup().get();
        Screens.await("the article again", () -> ((TextView) again.findViewById(R.id.textview_top)).getText().length() > 0);
        // The menu icon is compared by the resource it was created from, bookmark_white.
        assertEquals(R.mipmap.bookmark_white, shadowOf(shadowOf(again).getOptionsMenu().findItem(R.id.action_bookmark).getIcon()).getCreatedFromResId());
        shadowOf(again).clickMenuItem(R.id.action_bookmark);
        // The second click removes the only bookmark, leaving the map empty.
        Screens.await("the bookmark removed", bookmarks::isEmpty);
    }

    /** An article the stand-in doesn't know (as a push may name one) answers 17000: "Content not found." */
    @Test
    public void unknownArticleIsNotFound() throws Exception {
        Screens.signUp();
        // Only the id is set on the News passed in, so the screen must fetch the article by that
        // id.
        News news = new News();
        news.setId(99);
        NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("news", news)).setup().get();
        // Polls until the content area's error text is exactly the not-found message.
        Screens.await("the error", () -> Screens.texts(article.findViewById(R.id.relative_content), R.id.textview_error)
                .equals(List.of("Content not found.")));
    }

    /** The carousel's timer (a java.util.Timer thread) ends with the screen. */
    @Test
    public void theCarouselStopsWithTheScreen() throws Exception {
        Screens.signUp();
        // Threads alive before the screen opens are recorded, so only timers started afterwards
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        View carousel = controller.get().findViewById(R.id.relative_carousel_container);
        Screens.await("the carousel", () -> carousel.getVisibility() == View.VISIBLE);
        // java.util.Timer names its thread Timer-<n>, so new threads with that prefix are timers
        // started since; exactly one is expected.
        Set<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toSet());
        assertEquals(1, timers.size());

        controller.pause().stop().destroy();
        for (Thread timer : timers) {
            // Each timer thread gets up to 2000 ms to end after destroy before it is checked.
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void aRotationKeepsOneListAndOneArticle() throws Exception {
        Screens.signUp();
        // One news item with id 1 feeds the article screen, and each screen is rotated under its
        // own name.
        News news = new News();
        news.setId(1);
        Screens.rotate(Robolectric.buildActivity(NewsActivity.class).setup(), "news");
        Screens.rotate(Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("news", news)).setup(), "news_details");
    }
}
