package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;

import app.fragments.BookmarksFragment;
import app.fragments.BookmarksNewsFragment;
import it.edo.R;
import l0.b_2;

public class HomePagerAdapter extends b_2 {
    private final Context context;

    public HomePagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int c() {
        // Must match the indexes handled in e and p, which cover only 0 and 1.
        return 2;
    }

    @Override
    public CharSequence e(final int n) {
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
    public Fragment p(final int n) {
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
