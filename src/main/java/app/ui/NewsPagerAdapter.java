/*
 * Pages through the first three news items, wrapping each in a carousel fragment whose arguments
 * bundle carries the item under the key news.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import app.fragments.NewsCarouselFragment;
import it.edo.models.News;
import androidx.legacy.app.FragmentPagerAdapter;

import java.util.List;

public class NewsPagerAdapter extends FragmentPagerAdapter {
    private final List<News> newsItems;

    public NewsPagerAdapter(final FragmentManager fragmentManager, final List<News> newsItems) {
        super(fragmentManager);
        this.newsItems = newsItems;
    }

    @Override
    public int getCount() {
        // Fixed at three pages, so newsItems must hold at least three entries or getItem throws
        // IndexOutOfBoundsException.
        return 3;
    }

    @Override
    public Fragment getItem(final int position) {
        final Bundle arguments = new Bundle();
        // putParcelable needs News to be Parcelable, and the item is stored under the same key for
        // every page.
        arguments.putParcelable("news", this.newsItems.get(position));
        return NewsCarouselFragment.newInstance(arguments);
    }
}
