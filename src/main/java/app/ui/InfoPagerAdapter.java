/*
 * Builds a three-page swipe pager for product details, pairing each position from 0 to 2 with a
 * new fragment and a tab title from string resources. The pager reads getCount, then calls getItem
 * and getPageTitle with the same position, so the two switch statements must list the same
 * positions in the same order.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;

import it.edo.R;

import app.fragments.ProductFragment;
import app.fragments.ProductFeaturesFragment;
import app.fragments.ProductLabelFragment;

public class InfoPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {
    /**
     * Held only to reach Resources when titles are looked up. It is kept for as long as the
     * adapter lives.
     */
    private final Context context;

    public InfoPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    // Page count
    @Override public int getCount() {
        // Must match the positions handled in getPageTitle and getItem below.
        return 3;
    }

    // Page title
    @Override public CharSequence getPageTitle(int position) {
        // Resources are fetched on every call rather than cached, so titles follow the context's
        // current configuration.
        Resources resources = context.getResources();

        switch(position) {
            case 0:
                return resources.getString(R.string.edo_index);
            case 1:
                return resources.getString(R.string.pro_and_contro);
            case 2:
                return resources.getString(R.string.label);
            default:
                // Any position outside 0 to 2 gets an empty title instead of throwing.
                return "";
        }
    }

    // Page fragment
    @Override public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return new ProductFragment();
            case 1:
                return new ProductFeaturesFragment();
            case 2:
                return new ProductLabelFragment();
            default:
                // Positions outside 0 to 2 yield null. The pager does not ask for them while
                // getCount returns 3.
                return null;
        }
    }
}
