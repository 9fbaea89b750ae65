/*
 * Shows the home screen: an expandable list of categories fetched for the stored account, a scan
 * button, and a premium upsell frame and banner ad for accounts that are neither premium nor
 * ads-free. onCreateView inflates the layout and keeps the root and container. onActivityCreated
 * then loads the account, wires the views and asks EdoApiClient for categories, tagged with TAG.
 * Results come back through EventBus: CategoriesLoaded fills the list and ApiErrorEvent goes to
 * handleError. Both are ignored unless their tag equals TAG. Errors either show a tap-to-refresh
 * panel that re-sends the request, or clear preferences and open the login screen.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.edo.R;
import it.edo.activities.ChartsActivity;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ScanActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Category;

import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dialogs.ConfirmDialog;
import app.dialogs.ReviewRequestDialog;
import events.ApiErrorEvent;
import events.CategoriesLoaded;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import app.ui.CategoryListAdapter;
import utils.NetworkUtils;

public class HomeFragment extends Fragment implements DialogResultListener {

    /**
     * Passed with every categories request and compared with each incoming event's tag, so this
     * fragment reacts only to responses to its own requests.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    private HomeActivity homeActivity;
    private Account account;
    private ViewGroup rootView;
    private ViewGroup relativeContainer;
    private View loaderView;
    /**
     * Set from the last CategoriesLoaded event and read by the child-click listener to map group
     * and child positions to a subcategory. It stays null until that event arrives, and the list
     * has no adapter before then.
     */
    private Category[] categories;
    private ExpandableListView categoriesList;
    /**
     * One client per fragment, reused for the first load and for every tap-to-refresh retry.
     */
    private final EdoApiClient categoryApi = new EdoApiClient();

    /************************************************************************
     * CUSTOM METHODS
     ***********************************************************************/

    private void handleError(int error) {

        // Any error ends the load, so the dialog tagged dialog_loading and the inline loader are
        // hidden before the code-specific handling. For example, code 22100 hides both and then
        // shows the maintenance message in the retry panel.
        dismissLoadingDialog();
        loaderView.setVisibility(View.GONE);

        switch (error) {

            // Code 0 is also passed directly by this class whenever no network is available, both
            // on the first load and on a retry tap.
            case 0:
                showTapToRefresh(getString(R.string.connection_error_occured));
                break;

            // These three codes wipe all stored preferences, post SessionExpiredEvent with this
            // fragment's tag and open the login screen. No retry panel is shown.
            case 20000:
            case 22000:
            case 23000:
                LocalStorage.clearAllPreferences(homeActivity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(
                        new Intent(homeActivity, LoginSignupActivity.class)
                );
                break;

            // This is the only branch that uses a dialog instead of the retry panel. The message
            // string is formatted with the restore-purchases label as its argument.
            case 2000:
                showErrorDialog(
                        getString(R.string.error),
                        getString(R.string.error_while_validating_purchase, getString(R.string.restore_purchases))
                );
                break;

            // The update and maintenance messages still use the tap-to-refresh panel, so a tap
            // re-sends the categories request.
            case 11000:
            case 11100:
                showTapToRefresh(getString(R.string.please_update));
                break;

            case 22100:
                showTapToRefresh(getString(R.string.under_maintenance_dot));
                break;

            // Any code not listed gets a generic message with the same retry panel.
            default:
                showTapToRefresh(getString(R.string.unknown_error_occured));
                break;

        }

    }

    private void setupViews() {

        // Needs rootView from onCreateView and a non-null account; onActivityCreated checks the
        // account before calling this.
        loaderView = rootView.findViewById(R.id.loader);
        FrameLayout discoverPremiumFrame = rootView.findViewById(R.id.frame_discover_edo_premium);
        discoverPremiumFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the home content with PremiumFragment and adds the transaction to the
                // back stack under the same name, so Back returns to this screen.
                homeActivity.getFragmentManager().beginTransaction()
                        .replace(R.id.frame_content, PremiumFragment.newInstance(null), "fragment_why_premium")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack("fragment_why_premium")
                        .commit();
            }
        });
        // Premium accounts never see the upsell frame.
        discoverPremiumFrame.setVisibility(account.getPremium() ? View.GONE : View.VISIBLE);

        Button scanButton = rootView.findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(
                        new Intent(homeActivity, ScanActivity.class)
                );
            }
        });

        categoriesList = rootView.findViewById(R.id.expandable_list_categories);
        categoriesList.setGroupIndicator(null);
        categoriesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Bundle bundle = new Bundle();
                // The chosen subcategory is passed to ChartsActivity as a Parcelable under the key
                // category. The group position indexes the stored categories array, and the child
                // position indexes that category's subcategory list.
                bundle.putParcelable("category", categories[groupPosition].getSubCategories().get(childPosition));
                Intent intent = new Intent(
                        homeActivity,
                        ChartsActivity.class
                );
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });

        // Counts home-screen setups in stored preferences. A count from 0 to 19 is incremented and
        // saved; at 20 or more the review dialog is shown on each setup and the count stays as it
        // is. For example, a stored 19 becomes 20 now and the dialog appears on the next setup.
        // Nothing happens if the key was never stored, and a negative count is left untouched.
        Bundle bundle = LocalStorage.getPreferencesBundle(homeActivity);
        if (bundle != null && bundle.containsKey("app_opens_count")) {
            int opens = bundle.getInt("app_opens_count", 0);
            if (opens >= 20) {
                DialogFragment dialog = new ReviewRequestDialog();
                dialog.show(getFragmentManager(), "dialog_review");
            } else if (opens >= 0) {
                opens++;
                bundle.putInt("app_opens_count", opens);
                LocalStorage.savePreferences(homeActivity, bundle);
            }
        }

        // The banner is made visible and an ad is requested only when the account is neither
        // premium nor ads-free. Otherwise the banner keeps the visibility set in the layout.
        if ( ! account.getPremium() && ! account.getAdsFree() ){
            AdView adView = rootView.findViewById(R.id.banner_ad_view);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Looks up the loading dialog by its tag in the activity's fragment manager and removes it;
     * does nothing if none is attached.
     */
    private void dismissLoadingDialog() {
        Fragment frag = homeActivity.getFragmentManager()
                .findFragmentByTag("dialog_loading");
        if (frag != null)
            homeActivity.getFragmentManager()
                    .beginTransaction()
                    .remove(frag)
                    .commit();
    }

    private void showErrorDialog(String title, String message) {
        ConfirmDialog dialog = ConfirmDialog.create(title, message);
        // Targeting this fragment lets the dialog report back through DialogResultListener.
        // Because it is not cancelable, Back does not dismiss it.
        dialog.setTargetFragment(this, 0);
        dialog.setCancelable(false);
        dialog.show(homeActivity.getFragmentManager(), "dialog_error");
    }

    private void showTapToRefresh(String message) {
        // Returns early if a panel is already shown, so repeated errors don't stack panels.
        if (relativeContainer.findViewById(R.id.relative_tap_to_refresh) != null)
            return;
        LayoutInflater inflater = homeActivity.getLayoutInflater();
        // With a message, the panel is inflated detached so its text can be set before it is
        // added. With null or empty text, the layout is attached as it is and keeps its default
        // text.
        if (message != null && !message.isEmpty()) {
            View view = inflater.inflate(R.layout.tap_to_refresh, relativeContainer, false);
            ((TextView) view.findViewById(R.id.textview_error)).setText(message);
            relativeContainer.addView(view);
        } else {
            inflater.inflate(R.layout.tap_to_refresh, relativeContainer, true);
        }

        // The whole container becomes the retry target. With network, a tap disables further
        // clicks, removes the panel, shows the loader and re-sends the tagged request; the next
        // error's call to setOnClickListener makes the container clickable again. Without network,
        // the tap calls handleError(0), which finds the panel still present and returns early.
        relativeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(homeActivity)) {
                    relativeContainer.setClickable(false);
                    RelativeLayout rl = relativeContainer.findViewById(R.id.relative_tap_to_refresh);
                    if (rl != null)
                        relativeContainer.removeView(rl);
                    loaderView.setVisibility(View.VISIBLE);
                    categoryApi.getCategories(account.getToken(), TAG);
                } else {
                    handleError(0);
                }
            }
        });

    }

    /************************************************************************
     * OVERRIDES
     ***********************************************************************/

    @Override
    public void onDialogResult(DialogFragment dialog, Bundle bundle) {
    }

    @Override
    public void onDialogDismiss(DialogFragment dialog) {
        if (dialog != null) {
            switch (dialog.getTag()) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be HomeActivity. The activity and account are read here,
        // after the view exists, because setupViews needs both.
        homeActivity = (HomeActivity) getActivity();
        account = LocalStorage.getAccount(homeActivity);
        // Without a stored account, the same sign-out path as error codes 20000, 22000 and 23000
        // runs, and no views are wired.
        if (account != null) {
            setupViews();
            // Without network, the request is skipped and the retry panel appears at once.
            if (NetworkUtils.isNetworkAvailable(homeActivity))
                categoryApi.getCategories(account.getToken(), TAG);
            else handleError(0);
        } else {
            LocalStorage.clearAllPreferences(homeActivity);
            EventBus.INSTANCE.post(
                    new SessionExpiredEvent(TAG)
            );
            startActivity(new Intent(homeActivity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // life, not only while it is visible.
        EventBus.INSTANCE.register(this);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No account: the login screen has been started.
        if (account != null && !account.getPremium() && !account.getAdsFree()) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        // Parent of the tap-to-refresh panel and the click target for retries.
        relativeContainer = rootView.findViewById(R.id.relative_container);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        // Only errors for requests tagged with TAG are handled; the event's internal code selects
        // the branch in handleError.
        String tag = event.tag;
        if (tag != null && tag.equals(TAG))
            handleError(event.error.getInternalCode());
    }

    @Subscribe
    public void onEvent(CategoriesLoaded event) {
        String tag = event.tag;
        if (tag != null && tag.equals(TAG)) {
            // Hides the loader, stores the array for child clicks, sets a fresh adapter, and then
            // reveals the heading and the list.
            loaderView.setVisibility(View.GONE);
            categories = event.categories;
            CategoryListAdapter adapter = new CategoryListAdapter(homeActivity, event.categories);
            categoriesList.setAdapter(adapter);
            rootView.findViewById(R.id.textview_browse_categories).setVisibility(View.VISIBLE);
            categoriesList.setVisibility(View.VISIBLE);
            Bundle bundle = LocalStorage.getPreferencesBundle(homeActivity);
            // On the first open, meaning the flag is present and true, the activity's drawer is
            // closed after 500 ms and the flag is saved as false, so this runs once. If the key
            // was never stored, nothing happens.
            if ( bundle != null && bundle.containsKey("app_first_open") && bundle.getBoolean("app_first_open", true) ){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeActivity.closeDrawer();
                    }
                }, 500);
                bundle.putBoolean("app_first_open", false);
                LocalStorage.savePreferences(homeActivity, bundle);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the ads-removal item as handled and returns false for every other item.
        return item.getItemId() == R.id.action_ads_removal;
    }

}
