/*
 * Supplies three product-list tabs that show the same fragment type with different sort arguments.
 * getPageTitle and getItem switch on the same index, so each title lines up with its sort field.
 * Each fragment receives a one-based position and, for known indexes, a descending sort on one
 * field.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import app.fragments.ProductListFragment;
import it.edo.R;
import androidx.legacy.app.FragmentPagerAdapter;

public class SortedPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public SortedPagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Index 0 sorts by grade, 1 by likes and 2 by date, matching the titles from getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final Resources resources = this.context.getResources();
        // Positions outside 0 to 2 fall to default and get this empty title.
        String title = "";
        switch (position) {
            default: {
                break;
            }
            case 2: {
                title = resources.getString(R.string.the_most_recent);
                break;
            }
            case 1: {
                title = resources.getString(R.string.the_most_liked);
                break;
            }
            case 0: {
                title = resources.getString(R.string.the_healthiest);
                break;
            }
        }
        return title;
    }

    @Override
    public Fragment getItem(final int position) {
        final Bundle arguments = new Bundle();
        // The position is stored one-based, so tab index 1 is passed as position 2.
        arguments.putInt("position", position + 1);
        String sortField = null;
        switch (position) {
            default: {
                // Any other index leaves sortField null, so the fragment gets no sort arguments.
                break;
            }
            case 2: {
                sortField = "date";
                break;
            }
            case 1: {
                sortField = "likes";
                break;
            }
            case 0: {
                sortField = "grade";
                break;
            }
        }
        // Sorting arguments are only set for the known tabs.
        if (sortField != null) {
            arguments.putString("sortfield", sortField);
            // Every known tab sorts descending. For example, index 1 gives sortfield likes, sort
            // desc and position 2.
            arguments.putString("sort", "desc");
        }
        return ProductListFragment.newInstance(arguments);
    }
}
