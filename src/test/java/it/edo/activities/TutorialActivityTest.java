package it.edo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.edo.R;
import it.edo.Screens;

/** Contextual help (job 41): the page is the layout its caller passes as "layout". */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @After
    public void resetBus() throws ReflectiveOperationException {
        Screens.resetBus();
    }

    @Test
    public void showsThePageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class);
        intent.putExtra("layout", R.layout.fragment_pal_tutorial);
        TutorialActivity help = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(help.getString(R.string.activity_level),
                Screens.texts(help.findViewById(R.id.relative_content), 0).get(0));
    }
}
