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
    public CharSequence getPageTitle(final int n) {
        final Resources resources = this.context.getResources();
        String s = "";
        switch (n) {
            default: {
                break;
            }
            case 2: {
                s = resources.getString(R.string.the_most_recent);
                break;
            }
            case 1: {
                s = resources.getString(R.string.the_most_liked);
                break;
            }
            case 0: {
                s = resources.getString(R.string.the_healthiest);
                break;
            }
        }
        return s;
    }

    @Override
    public Fragment getItem(final int n) {
        final Bundle arguments = new Bundle();
        // The position argument is 1-based: tab 0 sends 1.
        arguments.putInt("position", n + 1);
        String s = null;
        switch (n) {
            default: {
                // Any other index leaves s null, so the fragment gets no sort arguments.
                break;
            }
            case 2: {
                s = "date";
                break;
            }
            case 1: {
                s = "likes";
                break;
            }
            case 0: {
                s = "grade";
                break;
            }
        }
        // Sorting arguments are only set for the known tabs.
        if (s != null) {
            // Every tab sorts its field in descending order.
            arguments.putString("sortfield", s);
            arguments.putString("sort", "desc");
        }
        return ProductListFragment.newInstance(arguments);
    }
}
