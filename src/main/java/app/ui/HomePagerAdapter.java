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
    public CharSequence getPageTitle(final int n) {
        final Resources resources = this.context.getResources();
        // Indexes outside 0..1 yield an empty title.
        String s = "";
        switch (n) {
            default: {
                break;
            }
            case 0: {
                s = resources.getString(R.string.bookmarks);
                break;
            }
            case 1: {
                s = resources.getString(R.string.news);
                break;
            }
        }
        return s;
    }

    @Override
    public Fragment getItem(final int n) {
        // Indexes outside 0..1 return null.
        Fragment fragment = null;
        switch (n) {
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
