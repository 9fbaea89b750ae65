/*
 * Exercises the home screen after sign-up: the category list in the drawer, and the chart a
 * sub-category opens. It also covers each drawer entry's screen, the review prompt, and the banner
 * and premium teaser. Views are read once their content appears, through Screens.await polling.
 * Started activities are read from the next started intent. The review tests write app_opens_count
 * into the stored preferences before building Home, so the count found at start decides whether
 * the prompt shows.
 */
package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.models.Account;
import it.edo.WithApiStub;

/** Home (jobs 9, 10, 37, 38, ads): categories, a sub-category's chart, the drawer, the review prompt, the premium teaser. */
public class HomeActivityTest extends WithApiStub {

    /**
     * Each call builds a new, fully set-up instance, so the review tests can stand for repeated
     * openings by calling it again.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void categoriesOpenAChartSortedByGrade() throws Exception {
        Screens.signUp();
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // On the first opening the drawer starts open.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ExpandableListView list = home.findViewById(R.id.expandable_list_categories);
        Screens.await("categories", () -> Screens.texts(list, R.id.textview_name).size() == 3);
        // The row names are compared in the order the list shows them.
        assertEquals(List.of("Breakfast", "Drinks", "Snacks"), Screens.texts(list, R.id.textview_name));
        // the first opening's drawer closes half a second after the categories (Robolectric draws
        // no frames, so the test steps the closing animation)
        for (int i = 0; i < 100; i++) {
            // 100 steps of 10 ms make one second, enough for the half-second delay plus the
            // stepped closing animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // After one idle pass the expanded group shows its children. Child view 1 is the first
        // sub-category row, below the group header at 0.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Biscuits", Screens.texts(list.getChildAt(1), 0).get(0));
        list.performItemClick(list.getChildAt(1), 1, 0);
        ChartsActivity charts = Screens.follow(home, ChartsActivity.class);
        // The chart screen takes its title from the chosen sub-category.
        assertEquals("Biscuits", charts.getSupportActionBar().getTitle());
        // Page 0 of the chart's pager is the grade ordering, and its three products must appear in
        // that order.
        View grade = charts.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        Screens.await("the chart", () -> Screens.texts(grade, R.id.textview_name).size() == 3);
        assertEquals(List.of("Wholegrain Digestive", "Zephyr Gluten-Free Oat Biscuits", "Cocoa Shortbread"),
                Screens.texts(grade, R.id.textview_name));
        // A non-premium account sees the banner on the chart screen too.
        assertEquals(View.VISIBLE, charts.findViewById(R.id.banner_ad_view).getVisibility());

        Screens.click(grade, "Wholegrain Digestive");
        Intent product = Screens.nextStarted(charts);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // Tapping the first chart row starts ProductActivity for product 103.
        assertEquals(103, product.getIntExtra("productid", 0));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Screens.signUp();
        HomeActivity home = home();
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // Nine items: the eight paired below plus search, which starts no screen.
        assertEquals(9, drawer.size());
        int[] entries = {R.id.nav_news, R.id.nav_bookmarks, R.id.nav_scan, R.id.nav_profile, R.id.nav_allergies,
                R.id.nav_customization, R.id.nav_settings, R.id.nav_info};
        Class<?>[] screens = {NewsActivity.class, BookmarksActivity.class, ScanActivity.class, ProfileActivity.class,
                AllergiesActivity.class, CustomizationActivity.class, SettingsActivity.class, InfoActivity.class};
        // entries and screens are parallel arrays, so entry i must start screens[i]; for example,
        // nav_news starts NewsActivity.
        for (int i = 0; i < entries.length; i++) {
            drawer.performIdentifierAction(entries[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Search needs a query: its entry opens the toolbar's search box.
        drawer.performIdentifierAction(R.id.nav_search, 0);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded());
    }

    /** Signs up, with the app opened count times before. */
    private static Context openedBefore(int count) throws Exception {
        Screens.signUp();
        Context app = RuntimeEnvironment.getApplication();
        // The preferences are read as a Bundle, changed and written back whole.
        Bundle preferences = LocalStorage.getPreferencesBundle(app);
        preferences.putInt("app_opens_count", count);
        LocalStorage.savePreferences(app, preferences);
        return app;
    }

    @Test
    public void reviewPromptAfterTheTwentiethOpening() throws Exception {
        // Starting from 19, the first Home shows no prompt and the second does. The other test
        // starts from 20 and gets the prompt on the first Home, so the prompt comes with the
        // opening that finds 20 stored.
        Context app = openedBefore(19);
        assertNull(home().getFragmentManager().findFragmentByTag("dialog_review"));

        HomeActivity home = home();
        Screens.press(Screens.dialog(home, "dialog_review"), DialogInterface.BUTTON_POSITIVE);
        // Yes opens the store's details page for the app's package.
        assertEquals("market://details?id=it.edo", Screens.nextStarted(home).getDataString());
        // Yes sets the count to -1, and the next Home shows no prompt, so -1 ends the prompt for
        // good.
        assertEquals(-1, LocalStorage.getPreferencesBundle(app).getInt("app_opens_count"));
        assertNull(home().getFragmentManager().findFragmentByTag("dialog_review"));
    }

    /** Non-premium accounts see the banner and the premium teaser, whose page opens the subscriptions (job 37). */
    @Test
    public void bannerAndTeaserOnlyForNonPremium() throws Exception {
        Account account = Screens.signUp();
        HomeActivity plain = home();
        // The non-premium banner's first text is Ad.
        assertEquals(List.of("Ad"), Screens.texts(plain.findViewById(R.id.banner_ad_view), 0));
        plain.findViewById(R.id.frame_discover_edo_premium).performClick();
        // One idle pass lets the teaser's page come up before its offer button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        plain.findViewById(R.id.button_discover_offer).performClick();
        assertEquals(SubsActivity.class.getName(), Screens.nextStarted(plain).getComponent().getClassName());

        // Marking the stored account premium and building a new Home hides both the banner and the
        // teaser.
        account.setPremium(true);
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), account);
        HomeActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.banner_ad_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.frame_discover_edo_premium).getVisibility());
    }

    /** With no store app on the device, "yes" still ends the prompt for good. */
    @Test
    public void reviewPromptWithoutAStoreApp() throws Exception {
        Context app = openedBefore(20);
        // With checkActivities(true), Robolectric makes startActivity fail for an intent no
        // activity resolves, as the store intent does here. The count must still become -1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        HomeActivity home = home();
        Screens.press(Screens.dialog(home, "dialog_review"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, LocalStorage.getPreferencesBundle(app).getInt("app_opens_count"));
    }

    /** With no account, Home hands over to the log-in screen. */
    @Test
    public void noAccountOpensTheLogIn() throws Exception {
        // Nothing is signed up, so no account is stored and Home starts the log-in screen.
        HomeActivity home = home();
        assertEquals(LoginSignupActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aRotationKeepsOneHome() throws Exception {
        Screens.signUp();
        Screens.rotate(Robolectric.buildActivity(HomeActivity.class).setup(), "home");
    }
}
