/*
 * Starts TutorialActivity with a layout resource id in the "layout" extra and checks that this
 * layout is the page shown. It reads the first text in the content area, which for
 * fragment_pal_tutorial is the activity-level title. The rotation test passes the same extra.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.edo.R;
import it.edo.Screens;
import it.edo.WithApiStub;

/** Contextual help (job 41): the page is the layout its caller passes as "layout". */
public class TutorialActivityTest extends WithApiStub {

    @Test
    public void showsThePageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        intent.putExtra("layout", R.layout.fragment_pal_tutorial);
        TutorialActivity help = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // The first text read must equal the activity_level string, which only holds if the given
        // layout was inflated into relative_content.
        assertEquals(help.getString(R.string.activity_level),
                Screens.texts(help.findViewById(R.id.relative_content), 0).get(0));
    }

    @Test
    public void aRotationKeepsOnePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        // The same extra is set here, so the recreated screen has a page to show.
        intent.putExtra("layout", R.layout.fragment_pal_tutorial);
        Screens.rotate(Robolectric.buildActivity(TutorialActivity.class, intent).setup(), "tutorial");
    }
}
