/*
 * Checks the bookmarks screen by first creating bookmarks through EdoApiClient with the signed-up
 * account's token. The test counts the bus events those calls post, so the screen is built only
 * once the server holds the bookmarks. Pager pages are found by the fragment tag
 * android:switcher:<pager id>:<position>, with page 0 for products and page 1 for news. After
 * resuming, the main looper is run on by 200 ms before the lists are read. The last test closes
 * the screen before that delay passes and only needs the run not to fail.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import bus.EventBus;
import events.BookmarkAdded;
import events.BookmarkDeleted;
import events.BookmarkNewsAdded;
import it.edo.R;
import it.edo.Screens;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.News;
import it.edo.WithApiStub;

/** Bookmarks (job 26): what the account bookmarked on the server, products and news, each opening its screen. */
public class BookmarksActivityTest extends WithApiStub {

    /**
     * BookmarkAdded and BookmarkNewsAdded both count here, so one product add and one news add
     * reach 2.
     */
    private int added;
    /**
     * Counts BookmarkDeleted events; only the emptied-list test waits on it.
     */
    private int deleted;

    /**
     * Delivered only after EventBus.INSTANCE.register(this), which each test calls before adding
     * bookmarks, so no add is missed.
     */
    @Subscribe
    public void onEvent(BookmarkAdded e) {
        added++;
    }

    @Subscribe
    public void onEvent(BookmarkNewsAdded e) {
        added++;
    }

    @Subscribe
    public void onEvent(BookmarkDeleted e) {
        deleted++;
    }

    @Test
    public void listsTheServersBookmarks() throws Exception {
        Account account = Screens.signUp();
        EventBus.INSTANCE.register(this);
        // Product 102 and news 1 are the ids the screens opened from the rows must later carry as
        // extras.
        new EdoApiClient().addBookmark(account.getToken(), "102", "test");
        new EdoApiClient().addBookmarkNews(account.getToken(), "1", "test");
        // Both add events are awaited, so the screen's first server fetch already sees both
        // bookmarks.
        Screens.await("two bookmarks", () -> added == 2);

        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // the local copy shows first, 200 ms after the page resumes, then the server's list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Page 0 of the pager holds the product bookmarks; its fragment is looked up by the
        // pager's tag for position 0.
        View products = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        // Polls until a name row appears, since the server's list arrives after the stored one.
        Screens.await("product bookmarks", () -> !Screens.texts(products, R.id.textview_name).isEmpty());
        assertEquals(List.of("Zephyr Gluten-Free Oat Biscuits"), Screens.texts(products, R.id.textview_name));
        Screens.click(products, "Zephyr Gluten-Free Oat Biscuits");
        // The tapped row starts ProductActivity with the int extra productid set to 102, the id
        // bookmarked above.
        Intent product = Screens.nextStarted(activity);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(102, product.getIntExtra("productid", 0));

        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        View news = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        Screens.await("news bookmarks", () -> Screens.texts(news, R.id.textview_title).contains("Reading food labels"));
        Screens.click(news, "Reading food labels");
        Intent details = Screens.nextStarted(activity);
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The news row passes the whole News parcelable under news, and its id must be 1.
        assertEquals(1, ((News) details.getParcelableExtra("news")).getId());
    }

    /** A list emptied on the server hides the rows shown before, which no tap can then reach. */
    @Test
    public void anEmptiedListHidesTheOldRows() throws Exception {
        Account account = Screens.signUp();
        EventBus.INSTANCE.register(this);
        new EdoApiClient().addBookmark(account.getToken(), "102", "test");
        Screens.await("the bookmark", () -> added == 1);
        // The controller is kept so the screen can be paused and resumed later to load again.
        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View products = controller.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        Screens.await("product bookmarks", () -> !Screens.texts(products, R.id.textview_name).isEmpty());

        // The bookmark is deleted on the server while the screen still shows its row.
        new EdoApiClient().deleteBookmark(account.getToken(), "102", "test");
        Screens.await("the removal", () -> deleted == 1);
        // Pause then resume makes the screen load again. The 200 ms idle lets the delayed stored
        // list run before the server's empty answer is awaited.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Screens.await("the empty list", () -> products.findViewById(R.id.textview_message) != null);
        // The recycler is GONE once the empty message shows, so the old row can no longer be
        // tapped.
        assertEquals(View.GONE, products.findViewById(R.id.recycler_view).getVisibility());
    }

    /** Leaving before the stored list shows, 200 ms after resuming, leaves nothing to run on the closed screen. */
    @Test
    public void leavingAtOnce() throws Exception {
        Screens.signUp();
        // visible() lays the pager out, which adds the pages; setup() would also run the clock on
        Robolectric.buildActivity(BookmarksActivity.class).create().start().resume().visible().pause().stop().destroy();
        // Running the clock past the 200 ms delay after destroy fires whatever was still queued
        // for the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
