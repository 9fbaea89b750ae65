/*
 * Checks the licences screen, which needs only an empty Account saved in local storage and no
 * sign-up. The list must hold seven groups, and the third visible row is Gson; the second test
 * rotates the screen once.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.models.Account;
import it.edo.WithApiStub;
import it.edo.Screens;

/** The licences screen, read from assets/licenses.json. */
public class InfoActivityTest extends WithApiStub {

    /** All seven licences of the file are listed by name. */
    @Test
    public void listsLicences() {
        // An empty Account saved locally is enough to open the screen; no server profile is
        // involved.
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), new Account());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ExpandableListView list = info.findViewById(R.id.expandable_list_licenses);
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // getChildAt(2) is the third visible group row, counting from 0.
        assertEquals("Gson", ((TextView) list.getChildAt(2).findViewById(R.id.textview_name)).getText().toString());
    }

    @Test
    public void aRotationKeepsOneLicenceList() {
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), new Account());
        Screens.rotate(Robolectric.buildActivity(InfoActivity.class).setup(), "info");
    }
}
