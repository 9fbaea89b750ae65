/*
 * Each test signs up through Screens, opens the product screen with open and reads its pager pages
 * through page. It waits with Screens.await wherever a request may still be running. The checks
 * cover both the views and, through Screens.stored, what the server side recorded: bookmarks and
 * likes kept per user under the account token, and reports with their fields. Screens.follow and
 * Screens.nextStarted read the activity that a screen starts next.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.activities.ProductActivity;
import it.edo.activities.ProductImageActivity;
import it.edo.activities.ProductTutorialActivity;
import it.edo.activities.ReportActivity;
import it.edo.activities.StewardDoneActivity;
import it.edo.models.Account;
import it.edo.WithApiStub;

/**
 * The product screen against the API stand-in: grade, bookmark and like, pros and cons, alternatives,
 * score explanation and full-screen image, serving size, report, and the label's nutrition table
 * kept for premium accounts. Seed product 101 has the grade 4.6
 * for its 30 g portion and 4.1 for 100 g, and 12 likes.
 */
public class ProductFragmentTest extends WithApiStub {

    /** The product screen opened by id, as search, bookmarks and scan history open it, once loaded and animated. */
    private static ProductActivity open(int id) throws InterruptedException {
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("productid", id))
                .setup().get();
        // Loading is asynchronous, so the test polls until the product is there. Idling 3 s
        // afterwards lets posted work and animations settle, so the views show their final values.
        Screens.await("the product", () -> activity.getProduct() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** The pager's page at position: 0 index, 1 pros and cons, 2 label. */
    private static View page(ProductActivity activity, int position) {
        // This is the tag a FragmentPagerAdapter gives its page. The page must already be
        // attached, or findFragmentByTag gives null and getView throws.
        Fragment page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page.getView();
    }

    private static String grade(ProductActivity activity) {
        return ((TextView) page(activity, 0).findViewById(R.id.textview_grade)).getText().toString();
    }

    @Test
    public void showsTheGradeAndSendsBookmarkAndLike() throws Exception {
        Account account = Screens.signUp();
        ProductActivity activity = open(101);
        // The first grade shown is the one for the 30 g portion.
        assertEquals("4.6", grade(activity));

        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        shadowOf(activity).clickMenuItem(R.id.action_like);
        // The stored tokens map keys each user by token, so the signed-up account's token finds
        // the user whose bookmarks and likes are checked.
        Object user = ((Map<?, ?>) Screens.stored("tokens")).get(account.getToken());
        Map<?, ?> bookmarks = (Map<?, ?>) Screens.stored(user, "bookmarks");
        Set<?> likes = (Set<?>) Screens.stored(user, "likes");
        // Both menu clicks send requests that finish later, hence the wait; 101 is boxed to
        // Integer, so the stored keys must be Integer ids.
        Screens.await("the bookmark and the like", () -> bookmarks.containsKey(101) && likes.contains(101));
        // The seeded 12 likes plus this one give 13.
        Screens.await("the new likes count", () -> Screens.texts(page(activity, 0), R.id.textview_likes_count)
                .contains("13 people like this"));
    }

    /** The pros and cons tab lists the product's features (GET /products/{id}/features); a tapped one shows its detail. */
    @Test
    public void prosAndConsListTheFeatures() throws Exception {
        Screens.signUp();
        ExpandableListView features = page(open(101), 1).findViewById(R.id.expandable_list_features);
        // The wait covers the features request; the three texts then come in the listed order.
        Screens.await("the features", () -> Screens.texts(features, R.id.textview_text).size() == 3);
        assertEquals(List.of("High in saturated fat", "High in sugars", "Palm oil free"), Screens.texts(features, R.id.textview_text));
        // Group 1 is "High in sugars", the second of the three listed; expanding it adds its
        // detail row.
        features.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(features, R.id.textview_text).contains("26 g of sugars per 100 g."));
    }

    /** The button over the pages lists the alternatives; tapping one replaces this screen with its product. */
    @Test
    public void alternativesOpenTheirProduct() throws Exception {
        Screens.signUp();
        ProductActivity activity = open(101);
        activity.findViewById(R.id.fab).performClick();
        View alternatives = activity.findViewById(R.id.frame_alternatives);
        Screens.await("the alternatives", () -> Screens.texts(alternatives, R.id.textview_name).size() == 2);
        assertEquals(List.of("Wholegrain Digestive", "Zephyr Gluten-Free Oat Biscuits"), Screens.texts(alternatives, R.id.textview_name));
        Screens.click(alternatives, "Zephyr Gluten-Free Oat Biscuits");
        // The started intent carries 102, the id of the tapped alternative. The product screen
        // finishes, so back does not return to 101.
        assertEquals(102, Screens.nextStarted(activity).getIntExtra("productid", 0));
        assertTrue(activity.isFinishing());
    }

    /** Help and the grade image explain the score; the product image opens full screen. */
    @Test
    public void scoreExplanationAndFullImage() throws Exception {
        Screens.signUp();
        ProductActivity activity = open(101);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        ProductTutorialActivity tutorial = Screens.follow(activity, ProductTutorialActivity.class);
        assertEquals("4.6", ((TextView) tutorial.findViewById(R.id.textview_grade)).getText().toString());
        // Only the intent is checked here: the grade image must start the same tutorial screen
        // that help opened.
        page(activity, 0).findViewById(R.id.image_view_grade).performClick();
        assertEquals(ProductTutorialActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());

        page(activity, 0).findViewById(R.id.image_view_product).performClick();
        ProductImageActivity image = Screens.follow(activity, ProductImageActivity.class);
        // The image screen's title is the product name.
        assertEquals("Cocoa Shortbread", image.getSupportActionBar().getTitle());
    }

    /** Enters a serving size in grams on the index page. */
    private static void serve(ProductActivity activity, String grams) {
        // Tapping the serving size row opens the dialog tagged dialog_serving_size; the typed
        // grams are taken when its positive button is pressed.
        page(activity, 0).findViewById(R.id.linear_serving_size).performClick();
        AlertDialog dialog = Screens.dialog(activity, "dialog_serving_size");
        ((EditText) dialog.findViewById(R.id.edit_text_serving_size)).setText(grams);
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aNewServingSizeShowsThePortionsGrade() throws Exception {
        Screens.signUp();
        ProductActivity activity = open(101);
        serve(activity, "100");
        Screens.await("the grade for 100 g", () -> grade(activity).equals("4.1"));
        // The serving is shown as a decimal with its unit, so 100 reads "100.0 g/ml".
        assertEquals("100.0 g/ml", ((TextView) page(activity, 0).findViewById(R.id.textview_serving_size)).getText().toString());
    }

    @Test
    public void aReportIsStoredThenThanked() throws Exception {
        Account account = Screens.signUp();
        ProductActivity activity = open(101);
        shadowOf(activity).clickMenuItem(R.id.action_report);
        ReportActivity report = Screens.follow(activity, ReportActivity.class);
        // The report screen has its own pager; page 0 holds the form.
        View form = report.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        ((TextInputLayout) form.findViewById(R.id.input_message)).getEditText().setText("The label is wrong");
        form.findViewById(R.id.button_send).performClick();

        // The thanks screen is reached first, and only then is the stored report read.
        Screens.follow(report, StewardDoneActivity.class);
        @SuppressWarnings("unchecked")
        List<JsonObject> reports = (List<JsonObject>) Screens.stored("reports");
        assertEquals(101, reports.get(0).get("product_id").getAsInt());
        assertEquals(account.getEmail(), reports.get(0).get("email").getAsString());
        // Only the typed text and a following space are fixed; whatever the app adds after them is
        // not checked.
        assertTrue(reports.get(0).get("message").getAsString().startsWith("The label is wrong "));
    }

    @Test
    public void theLabelShowsNutritionToPremiumOnly() throws Exception {
        Account account = Screens.signUp();
        View plain = page(open(101), 2);
        Screens.await("the nutritionals", () -> plain.findViewById(R.id.textview_nutritionals).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plain.findViewById(R.id.recycler_view_nutritionals).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.linear_join_edo_premium).getVisibility());

        // The premium flag is saved locally and the product screen is opened again, and only the
        // newly opened screen is checked for the table.
        account.setPremium(true);
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), account);
        View premium = page(open(101), 2);
        Screens.await("the nutrition table", () -> premium.findViewById(R.id.recycler_view_nutritionals).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, premium.findViewById(R.id.linear_join_edo_premium).getVisibility());
    }

    /** Under 1 kcal the label's pie turns gray; a larger serving brings the split back. */
    @Test
    public void theLabelsPieFollowsTheServingSize() throws Exception {
        Screens.signUp();
        ProductActivity activity = open(107);
        View label = page(activity, 2);
        Screens.await("the nutritionals", () -> label.findViewById(R.id.textview_nutritionals).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, label.findViewById(R.id.view_pie_gray).getVisibility());

        // Each check follows the press with no wait, so the pie must change as soon as the serving
        // is entered; 1 g falls under the 1 kcal limit and 200 g above it.
        serve(activity, "1");
        assertEquals(View.VISIBLE, label.findViewById(R.id.view_pie_gray).getVisibility());
        serve(activity, "200");
        assertEquals(View.GONE, label.findViewById(R.id.view_pie_gray).getVisibility());
    }

    @Test
    public void aRotationKeepsOneScoreExplanationAndOneImage() throws Exception {
        Screens.signUp();
        // The product loaded by open is passed whole as the "product" extra to both screens before
        // each is rotated.
        Intent product = new Intent().putExtra("product", open(101).getProduct());
        Screens.rotate(Robolectric.buildActivity(ProductTutorialActivity.class, product).setup(), "product_tutorial");
        Screens.rotate(Robolectric.buildActivity(ProductImageActivity.class, product).setup(), "product_image");
    }
}
