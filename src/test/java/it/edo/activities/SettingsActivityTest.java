/*
 * Opens SettingsActivity for a newly signed-up account and checks what a save writes to three
 * places: the stub's server-side account, local storage and the on-device history and bookmark
 * stores. open() must run first in each test, because it sets the account and settings fields that
 * the other helpers read. stored() reads one field of the server-side record, which it finds
 * through the session token. The tests also cover resending the confirmation e-mail, an e-mail
 * edit that is reverted, and back after a rotation.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.prefs.BookmarkStore;
import app.prefs.EdoDatabaseHelper;
import app.prefs.LocalStorage;
import app.prefs.ScanHistoryStore;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.models.Product;
import it.edo.WithApiStub;

/** Account settings (GET/PUT /accounts) and the confirmation e-mail, against the API stand-in. */
public class SettingsActivityTest extends WithApiStub {

    /**
     * Both fields are set by open(). stored() dereferences account, so it fails if open() has not
     * run.
     */
    private Account account;
    private SettingsActivity settings;

    /** Signs up and opens settings once the account has loaded from the stand-in. */
    private void open() throws Exception {
        account = Screens.signUp();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The test waits for the save item as well as the content, because clickMenuItem needs
        // that item to exist and be visible.
        Screens.await("the account and its save button", () -> settings.findViewById(R.id.scroll_view_content).isShown()
                && shadowOf(settings).getOptionsMenu() != null
                && shadowOf(settings).getOptionsMenu().findItem(R.id.action_save).isVisible());
    }

    private Object stored(String field) throws Exception {
        // The stub keeps accounts under "tokens", keyed by session token. The inner lookup picks
        // this account's record and the outer one picks the named field.
        return Screens.stored(((Map<?, ?>) Screens.stored("tokens")).get(account.getToken()), field);
    }

    /** Imperial and Italy are saved on the stand-in; the new country clears local history and bookmarks and restarts Home. */
    @Test
    public void savesUnitSystemAndCountry() throws Exception {
        open();
        EdoDatabaseHelper db = new EdoDatabaseHelper(settings);
        Product product = new Product();
        product.setId(101);
        // History and bookmark entries for product 101 are added beforehand so the test can see
        // that changing the country empties them.
        new ScanHistoryStore(db, account).addToHistory(product);
        new BookmarkStore(db, account).addBookmark(product);

        settings.findViewById(R.id.linear_unit_system).performClick();
        // Index 1 in the unit-system dialog is imperial, as the assertions below confirm.
        Screens.choose(settings, "dialog_unit_system", 1);
        settings.findViewById(R.id.linear_db_country).performClick();
        // The country list opens under the same "dialog_unit_system" tag, and index 0 there gives
        // "it".
        Screens.choose(settings, "dialog_unit_system", 0);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // The local account takes the new country only after the save completes, so waiting on it
        // also waits for the PUT.
        Screens.await("the saved account", () -> LocalStorage.getAccount(settings).getDbCountry().equals("it"));
        assertEquals("imperial", stored("unitSystem"));
        assertEquals("it", stored("dbCountry"));
        assertEquals("imperial", LocalStorage.getAccount(settings).getUnitSystem());

        // Advancing the main looper clock by 300 ms lets any delayed start of Home run before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(settings).getComponent().getClassName());
        assertTrue(new ScanHistoryStore(db, account).getHistory().isEmpty());
        assertTrue(new BookmarkStore(db, account).getBookmarks().isEmpty());
    }

    /** A new account is unconfirmed: sending the confirmation again makes the stand-in mail it. */
    @Test
    public void resendsConfirmationEmail() throws Exception {
        open();
        settings.findViewById(R.id.linear_email_confirmed).performClick();
        // The positive button confirms the resend, and the answer arrives later as a toast.
        Screens.press(Screens.dialog(settings, "dialog_email_confirm_resend"), DialogInterface.BUTTON_POSITIVE);
        Screens.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.email_confirm_resent), ShadowToast.getTextOfLatestToast());
        // The stub records sent mail under "outbox". Finding the account's address there shows
        // that the resend request reached it.
        assertTrue(Screens.stored("outbox").toString().contains(account.getEmail()));
    }

    /** An e-mail changed and then set back to the account's own is not sent. */
    @Test
    public void anEmailSetBackIsNotSent() throws Exception {
        open();
        // The second address equals the account's own, so the two edits leave the e-mail
        // unchanged.
        for (String email : new String[] {"other@example.org", account.getEmail()}) {
            settings.findViewById(R.id.linear_email).performClick();
            AlertDialog dialog = Screens.dialog(settings, "dialog_email");
            ((EditText) dialog.findViewById(R.id.edit_text_email)).setText(email);
            Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // Changing the unit system gives the save something to send, and gives the test a point to
        // wait for: imperial stored locally.
        settings.findViewById(R.id.linear_unit_system).performClick();
        Screens.choose(settings, "dialog_unit_system", 1);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Screens.await("the saved account", () -> LocalStorage.getAccount(settings).getUnitSystem().equals("imperial"));
        assertEquals(account.getEmail(), stored("email"));
    }

    @Test
    public void afterARotationBackReachesTheShownSettings() throws Exception {
        Screens.signUp();
        // Back after the rotation must finish the recreated activity, and awaitFinish fails
        // otherwise.
        SettingsActivity rotated = Screens.rotate(Robolectric.buildActivity(SettingsActivity.class).setup(), "settings");
        rotated.onBackPressed();
        Screens.awaitFinish(rotated);
    }
}
