/*
 * Builds a three-page tutorial pager. For each position, getItem looks up a title and a body
 * string and passes them in a Bundle to a new TutorialFragment. getPageTitle is not overridden, so
 * the base PagerAdapter supplies a null title for every page.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import it.edo.R;

import app.fragments.TutorialFragment;

public class TutorialPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {
    /**
     * Used only to reach Resources for the tutorial strings.
     */
    private final Context context;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    // Page count
    @Override public int getCount() {
        // Must match the positions 0 to 2 handled in getItem.
        return 3;
    }

    // Page fragment
    @Override public Fragment getItem(int position) {
        String    title, content;
        Bundle    bundle    = new Bundle();
        Resources resources = context.getResources();

        // Each case picks one question-style title and its matching body text from string
        // resources.
        switch(position) {
            case 0:
                title   = resources.getString(R.string.what_is_edo);
                content = resources.getString(R.string.what_is_edo_tutorial);
                break;
            case 1:
                title   = resources.getString(R.string.what_we_need_ask);
                content = resources.getString(R.string.what_we_need_tutorial);
                break;
            case 2:
                title   = resources.getString(R.string.how_it_works_ask);
                content = resources.getString(R.string.tutorial_how_it_works);
                break;
            // Any position outside 0 to 2 falls back to the texts of the first page instead of
            // returning null.
            default:
                title   = resources.getString(R.string.what_is_edo);
                content = resources.getString(R.string.what_is_edo_tutorial);
                break;
        }

        // The strings are stored under the keys "title" and "content". Whatever reads this bundle
        // has to use the same keys.
        bundle.putString("title", title);
        bundle.putString("content", content);

        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
        // this runs about once per page while the fragment manager keeps it.
        return TutorialFragment.newInstance(bundle);
    }
}
