/*
 * Supplies the two home tabs of a fragment pager. Index 0 is a bookmarks fragment titled with the
 * bookmarks string, and index 1 is a news bookmarks fragment titled with the news string. Titles
 * are read from resources through the stored context on each call.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;

import app.fragments.BookmarksFragment;
import app.fragments.BookmarksNewsFragment;
import it.edo.R;
import androidx.legacy.app.FragmentPagerAdapter;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public HomePagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must match the indexes handled in getPageTitle and getItem, which cover only 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final Resources resources = this.context.getResources();
        // Any position other than 0 or 1 falls to default and gets this empty title.
        String title = "";
        switch (position) {
            default: {
                break;
            }
            case 0: {
                title = resources.getString(R.string.bookmarks);
                break;
            }
            case 1: {
                title = resources.getString(R.string.news);
                break;
            }
        }
        return title;
    }

    @Override
    public Fragment getItem(final int position) {
        // The pager base class calls getItem only when it has no fragment stored for that
        // position, so each call creates a new instance. Any position other than 0 or 1 returns
        // null.
        Fragment fragment = null;
        switch (position) {
            case 0: {
                fragment = new BookmarksFragment();
                break;
            }
            case 1: {
                fragment = new BookmarksNewsFragment();
                break;
            }
        }
        return fragment;
    }
}
