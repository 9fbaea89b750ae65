/*
 * Launches SearchActivity with ACTION_SEARCH intents and checks four things: the result list, the
 * product screen a result opens, the no-results message, and the recent-suggestions provider. The
 * second query is delivered through newIntent on the same controller, so the same content view is
 * read again.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import it.edo.R;
import it.edo.Screens;
import it.edo.WithApiStub;

/** Search (job 25): the search box's ACTION_SEARCH finds products by name; a new search replaces it. */
public class SearchActivityTest extends WithApiStub {

    /**
     * SearchManager.QUERY is the extra a search box fills with the typed text, so this intent
     * mimics a submitted search.
     */
    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void findsAWordOfANameOrShowsNoResults() throws Exception {
        Screens.signUp();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("Zephyr")).setup();
        SearchActivity activity = controller.get();
        View content = activity.findViewById(R.id.relative_content);
        Screens.await("results", () -> !Screens.texts(content, R.id.textview_name).isEmpty());
        assertEquals(List.of("Zephyr Gluten-Free Oat Biscuits"), Screens.texts(content, R.id.textview_name));
        Screens.click(content, "Zephyr Gluten-Free Oat Biscuits");
        Intent product = Screens.nextStarted(activity);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // 102 is the id of this product in the stub's seed. getIntExtra returns 0 when the extra
        // is absent, which fails the check.
        assertEquals(102, product.getIntExtra("productid", 0));

        // newIntent hands the second query to the running activity instead of starting a new one.
        controller.newIntent(search("Qwzxv"));
        Screens.await("no results", () -> Screens.texts(content, 0).contains(activity.getString(R.string.no_search_results)));

        // both searches became recent suggestions
        List<String> recent = new ArrayList<>();
        // The suggestions are written asynchronously, so the query is repeated, with the list
        // cleared each pass, until both entries are present.
        Screens.await("recent searches", () -> {
            recent.clear();
            // Rows are sorted by the "query" column, so "Qwzxv" comes before "Zephyr" even though
            // it was searched second.
            try (Cursor c = activity.getContentResolver().query(Uri.parse("content://it.edo.providers.SuggestionProvider/suggestions"),
                    new String[] {"query"}, null, null, "query")) {
                while (c.moveToNext()) {
                    recent.add(c.getString(0));
                }
            }
            return recent.size() == 2;
        });
        assertEquals(List.of("Qwzxv", "Zephyr"), recent);
    }
}
