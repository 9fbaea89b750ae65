/*
 * Builds a two-page pager. Position 0 shows a report form fragment and position 1 a steward
 * fragment, and each tab title is read from string resources through the stored Context.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;

import it.edo.R;

import app.fragments.StewardFragment;
import app.fragments.ReportFormFragment;

public class MessagePagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {
    /**
     * Used only to read the title strings in getPageTitle.
     */
    private final Context context;

    public MessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    // Page count
    @Override public int getCount() {
        // Must match the positions handled in getPageTitle and getItem below.
        return 2;
    }

    // Page title
    @Override public CharSequence getPageTitle(int position) {
        Resources resources = context.getResources();

        switch(position) {
            case 0:
                return resources.getString(R.string.message);
            case 1:
                return resources.getString(R.string.photos);
            default:
                // An unknown position gives an empty title, not an exception.
                return "";
        }
    }

    // Page fragment
    @Override public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return new ReportFormFragment();
            case 1:
                return new StewardFragment();
            default:
                // Null is returned only for positions that getCount already keeps the pager from
                // requesting.
                return null;
        }
    }
}
