/*
 * Sells two subscriptions. After the server answers a request for items for sale, a billing client
 * connects and queries the yearly and monthly products, then fills skuDetailsList with the yearly
 * entry at index 0 and the monthly one at index 1, which the price labels and both purchase tiles
 * read. A tap launches the billing flow, and the result comes back through onPurchasesUpdated to
 * handlePurchase, which stores the purchase, acknowledges it when needed and submits its receipt
 * to the server. The ReceiptSubmitted event then updates and saves the account flags and restarts
 * at HomeActivity. Server replies arrive as bus events filtered by TAG, and the error dialogs end
 * by finishing the activity.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.ui.PremiumFeatureAdapter;
import app.ui.ReviewAdapter;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import bus.EventBus;
import app.dialogs.ConfirmDialog;
import app.dialogs.ProgressMessageDialog;
import org.greenrobot.eventbus.Subscribe;
import events.ApiErrorEvent;
import events.ItemsForSaleLoaded;
import events.ReceiptSubmitted;
import events.SessionExpiredEvent;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.SubsActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.PremiumFeature;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionsFragment extends Fragment implements DialogResultListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private SubsActivity activity;
    private Account account;
    /**
     * The two product IDs sent to the billing query; the same literals sort the query results and
     * are checked again after the receipt is accepted.
     */
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList("it.edo.1y", "it.edo.1m");
    private ViewGroup rootView;
    private final EdoApiClient httpClient = new EdoApiClient();

    /**
     * Filled by the query callback with the yearly entry forced to index 0 and the monthly entry
     * appended; updatePrices and both click handlers read the fixed indices 0 and 1.
     */
    private final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * The latest purchase from the billing flow, set in handlePurchase and read by the acknowledge
     * response and receipt handlers.
     */
    private Purchase purchase;
    /**
     * Built in the ItemsForSaleLoaded handler; the click handlers and handlePurchase use it after
     * that.
     */
    private BillingClient billingClient;
    /**
     * Passed with each server request and compared with event.tag, so replies for other screens
     * are ignored.
     */
    private static final String TAG = SubscriptionsFragment.class.getSimpleName();

    /**
     * Divides the yearly price by twelve monthly prices to two decimals, rounding up, and scales
     * to a whole percent: yearly 36,000,000 and monthly 4,990,000 give 36,000,000 / 59,880,000 =
     * 0.6012, rounded up to 0.61, so 61.
     */
    private int computeDiscountPercent(long yearlyPriceMicros, long monthlyPriceMicros) {
        BigDecimal yearlyPrice = new BigDecimal(yearlyPriceMicros);
        BigDecimal twelveMonthlyPrices = new BigDecimal(monthlyPriceMicros).multiply(new BigDecimal(12));
        return yearlyPrice.divide(twelveMonthlyPrices, 2, BigDecimal.ROUND_CEILING).multiply(new BigDecimal(100)).intValue();
    }

    /**
     * Turns decimal commas into dots and removes every character the regex class \s matches, so
     * "4,99 €" becomes "4.99€".
     */
    private String normalizePrice(String price) {
        return price.replace(",", ".").replaceAll("\\s", "");
    }

    /**
     * Converts micros to currency units at two decimals, then divides by 12 at two decimals,
     * rounding up at each step: 35,990,000 gives 35.99, then 2.9992, rounded up to 3.00 and
     * returned as "3.00". Zero or negative input yields an empty string.
     */
    private String computeMonthlyPrice(long priceMicros) {
        if (priceMicros > 0) {
            return String.valueOf(new BigDecimal(String.valueOf(priceMicros)).divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_CEILING).divide(new BigDecimal(12), 2, BigDecimal.ROUND_CEILING));
        } else {
            return "";
        }
    }

    /**
     * The loading dialog is always dismissed first, so no error path leaves it on screen. Code 0
     * (no connection while loading offers) and code 2000 (no connection while validating) are also
     * passed from inside this class. Every dialog shown here ends in onDialogDismiss, which
     * finishes the activity.
     */
    private void handleError(int internalCode) {
        dismissLoadingDialog();
        String message;
        String title;
        switch (internalCode) {
            case 0:
                title = getString(R.string.error);
                message = getString(R.string.error_retrieving_in_app_purchases);
                break;
            case 2000: // Receipt validation
                title = getString(R.string.error);
                message = getString(R.string.error_while_validating_purchase, getString(R.string.restore_purchases));
                break;
            // Session codes return before any dialog, so onDialogDismiss never finishes the
            // activity here; the login screen opens instead.
            case 20000:
            case 22000:
            case 23000:
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                return;
            // Update and maintenance codes use a warning title; the other dialogs use the error
            // title.
            case 11000:
            case 11100:
                title = getString(R.string.warning);
                message = getString(R.string.please_update);
                break;
            case 22100:
                title = getString(R.string.warning);
                message = getString(R.string.under_maintenance_dot);
                break;
            default:
                title = getString(R.string.error);
                message = getString(R.string.unknown_error_occured);
        }
        showErrorDialog(title, message);
    }

    /**
     * Finds the dialog by the tag that showLoadingDialog uses and removes it; if none is showing,
     * nothing happens, so repeated calls change nothing.
     */
    private void dismissLoadingDialog() {
        Fragment loadingDialog = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog != null) {
            activity.getFragmentManager().beginTransaction().remove(loadingDialog).commit();
        }
    }

    private void setupViews() {
        RelativeLayout relativeSub1 = rootView.findViewById(R.id.relative_sub_1);
        RelativeLayout relativeSub2 = rootView.findViewById(R.id.relative_sub_2);

        RecyclerView recyclerViewReviews = rootView.findViewById(R.id.recycler_view_reviews);
        RecyclerView recyclerViewFeatures = rootView.findViewById(R.id.recycler_view_features);

        // The first tile buys the yearly plan and the second the monthly plan, matching indices 0
        // and 1 in skuDetailsList.
        relativeSub1.setOnClickListener(this::onYearlyClick);
        relativeSub2.setOnClickListener(this::onMonthlyClick);

        recyclerViewFeatures.setHasFixedSize(true);
        // Nested scrolling is off, so the list moves with its scrolling parent rather than
        // scrolling on its own.
        recyclerViewFeatures.setNestedScrollingEnabled(false);
        recyclerViewFeatures.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        PremiumFeatureAdapter featureAdapter = new PremiumFeatureAdapter();
        recyclerViewFeatures.setAdapter(featureAdapter);

        // The five features are fixed strings and icons, independent of anything the server
        // returns.
        ArrayList<PremiumFeature> features = new ArrayList<>();

        PremiumFeature feature1 = new PremiumFeature();
        feature1.setTitle(getString(R.string.premium_feature_1_short));
        feature1.setText(getString(R.string.premium_feature_1_long));
        feature1.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_search));
        features.add(feature1);

        PremiumFeature feature2 = new PremiumFeature();
        feature2.setTitle(getString(R.string.premium_feature_2_short));
        feature2.setText(getString(R.string.premium_feature_2_long));
        feature2.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_list));
        features.add(feature2);

        PremiumFeature feature3 = new PremiumFeature();
        feature3.setTitle(getString(R.string.premium_feature_3_short));
        feature3.setText(getString(R.string.premium_feature_3_long));
        feature3.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_alternatives));
        features.add(feature3);

        PremiumFeature feature4 = new PremiumFeature();
        feature4.setTitle(getString(R.string.premium_feature_4_short));
        feature4.setText(getString(R.string.premium_feature_4_long));
        feature4.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_book_read));
        features.add(feature4);

        PremiumFeature feature5 = new PremiumFeature();
        feature5.setTitle(getString(R.string.premium_feature_5_short));
        feature5.setText(getString(R.string.premium_feature_5_long));
        feature5.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_megaphone));
        features.add(feature5);

        featureAdapter.setItems(features);

        recyclerViewReviews.setHasFixedSize(true);
        // Reviews scroll horizontally; the four texts come from string resources.
        recyclerViewReviews.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ReviewAdapter reviewAdapter = new ReviewAdapter();
        recyclerViewReviews.setAdapter(reviewAdapter);

        ArrayList<String> reviews = new ArrayList<>();
        reviews.add(getString(R.string.review_1));
        reviews.add(getString(R.string.review_2));
        reviews.add(getString(R.string.review_3));
        reviews.add(getString(R.string.review_4));
        reviewAdapter.setItems(reviews);
    }

    /**
     * Launches the billing flow for the entry at index 0 only when
     * billingClient.b("subscriptions").b() equals BillingResponseCode.OK; any other value makes
     * the tap do nothing. The outcome arrives in onPurchasesUpdated because this fragment was set
     * as the client's listener.
     */
    private void onYearlyClick(View v) {
        int responseCode = billingClient.b("subscriptions").b();
        if (responseCode == BillingResponseCode.OK) {
            BillingFlowParams billingFlowParams = BillingFlowParams.a()
                    .setSkuDetails(skuDetailsList.get(0))
                    .a();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Same check as onYearlyClick, for the monthly entry at index 1.
     */
    private void onMonthlyClick(View v) {
        int responseCode = billingClient.b("subscriptions").b();
        if (responseCode == BillingResponseCode.OK) {
            BillingFlowParams billingFlowParams = BillingFlowParams.a()
                    .setSkuDetails(skuDetailsList.get(1))
                    .a();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Needs both entries in skuDetailsList. Index 0 supplies the yearly price, its per-month
     * figure and its share of twelve monthly prices, and index 1 supplies the monthly price.
     */
    private void updatePrices() {
        TextView textViewDiscount1 = rootView.findViewById(R.id.textview_discount_1);
        TextView textViewPrice1y = rootView.findViewById(R.id.textview_price_1);
        TextView textViewDuration1 = rootView.findViewById(R.id.textview_sub_duration_1);
        TextView textViewPrice1yMonth = rootView.findViewById(R.id.textview_price_month);

        TextView textViewPrice2 = rootView.findViewById(R.id.textview_price_2);
        TextView textViewDuration2 = rootView.findViewById(R.id.textview_sub_duration_2);

        textViewDiscount1.setText(getString(R.string.minus_n_percentage, computeDiscountPercent(skuDetailsList.get(0).b(), skuDetailsList.get(1).b())));
        textViewPrice1y.setText(normalizePrice(skuDetailsList.get(0).a()));
        // The yearly duration label is fixed at 12 months and is not read from the product.
        textViewDuration1.setText(getString(R.string.number_months, 12));
        textViewPrice1yMonth.setText(getString(R.string.n_euro_monthly, computeMonthlyPrice(skuDetailsList.get(0).b())));

        textViewDuration2.setText(getString(R.string.one_month));
        textViewPrice2.setText(normalizePrice(skuDetailsList.get(1).a()));
    }

    /**
     * Shows a loading dialog
     */
    private void showLoadingDialog(String message) {
        ProgressMessageDialog progressMessageDialog = ProgressMessageDialog.create(message);
        progressMessageDialog.setTargetFragment(this, 0);
        progressMessageDialog.setCancelable(false);
        progressMessageDialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    /**
     * Displays an error dialog with the given title and body
     */
    private void showErrorDialog(String title, String body) {
        ConfirmDialog confirmDialog = ConfirmDialog.create(title, body);
        confirmDialog.setTargetFragment(this, 0);
        // Not cancelable. Dismissal goes through onDialogDismiss, which closes the screen.
        confirmDialog.setCancelable(false);
        confirmDialog.show(activity.getFragmentManager(), "dialog_error");
    }

    /* Interface to handle dialog responses */
    @Override
    public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
    }

    @Override
    public void onDialogDismiss(DialogFragment dialogFragment) {
        // Finishes only while the fragment is attached, so a dismissal that arrives after
        // detachment does nothing.
        if ((activity != null) && isAdded()) {
            activity.finish();
        }
    }

    /* Interface to handle in-app purchase response */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first purchase of a successful result is handled; a null or empty list does
        // nothing.
        if (billingResult.b() == BillingResponseCode.OK && purchases != null) {
            if (purchases.size() > 0) {
                handlePurchase(purchases.get(0));
            }
        } else if (billingResult.b() == BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "User canceled the purchase flow.");
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            showLoadingDialog(getString(R.string.validating_purchase));
            httpClient.submitReceipt(account.getToken(), purchase.a(), purchase.f(), "android", TAG);
        } else {
            handleError(2000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be SubsActivity.
        activity = (SubsActivity) getActivity();
        account = LocalStorage.getAccount(activity);

        /* Checks if an account exists */
        if (account != null) {
            /* Initializes views from the xml layout file and sets listeners */
            setupViews();

            /* Loads in-app products and the related prices */
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // The loading dialog stays up through both the server request and the billing
                // query, until refreshPrices or an error removes it.
                showLoadingDialog(getString(R.string.subs_loading_wait));
                httpClient.getItemsForSale(account.getToken(), "android", TAG);
            } else {
                handleError(0);
            }
        } else {
            // Without a stored account, the session-expired path runs and no request is sent.
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole life and unregistered in onDestroy.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        rootView = (ViewGroup) view;
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * This event is received when item_for_sale data is retrieved from server
     */
    @Subscribe
    public void onEvent(ItemsForSaleLoaded event) {
        if ((event.tag != null) && event.tag.equals(TAG)) {
            // A new billing client is built for each matching event, with this fragment as its
            // purchase listener.
            billingClient = BillingClient.newBuilder(activity).b().setListener(this).a();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.b();
                    if (responseCode == BillingResponseCode.OK) {
                        SkuDetailsParams.Builder params = SkuDetailsParams.c();
                        params.setSkusList(SUBSCRIPTION_SKUS).setType(BillingClient.SkuType.SUBS);
                        billingClient.querySkuDetailsAsync(params.a(), (billingResult1, skuDetails) -> {
                            if (billingResult1.b() == BillingResponseCode.OK && skuDetails != null) {
                                // The yearly entry is inserted at the front and the monthly one
                                // appended, so results in either order end as yearly, monthly:
                                // it.edo.1m then it.edo.1y gives [1m], then [1y, 1m].
                                for (SkuDetails details : skuDetails) {
                                    Log.d(TAG, "SKU: " + details.c() + " Price: " + details.a());
                                    if (details.c().equals("it.edo.1y")) {
                                        skuDetailsList.add(0, details);
                                    } else if (details.c().equals("it.edo.1m")) {
                                        skuDetailsList.add(details);
                                    }
                                }
                                // Posting to the main looper makes the dialog and label updates
                                // run on the main thread, whatever thread delivers the query
                                // result. Here this is the listener, whose refreshPrices removes
                                // the loading dialog and then fills the prices.
                                new Handler(Looper.getMainLooper()).post(this::refreshPrices);
                            }
                        });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }

                private void refreshPrices() {
                    dismissLoadingDialog();
                    updatePrices();
                }

            });
        }
    }

    /**
     * This event is received when purchase has been correctly submitted to server
     */
    @Subscribe
    public void onEvent(ReceiptSubmitted event) {
        if (event.tag != null) {
            if (event.tag.equals(TAG)) {
                // Ignored unless handlePurchase has stored a purchase.
                if (purchase != null) {
                    // The server's reply sets the premium and ads-free flags, which are saved
                    // locally before any navigation.
                    account.setAdsFree(event.data.getAdsFree());
                    account.setPremium(event.data.getPremium());
                    LocalStorage.saveAccount(activity, account);

                    // Navigation happens only when the first element of purchase.g() is non-null
                    // and equals one of the two subscription IDs.
                    if ((purchase.g().size() > 0) && (purchase.g().get(0) != null)
                            && (purchase.g().get(0).equals("it.edo.1m")
                            || purchase.g().get(0).equals("it.edo.1y"))) {
                        Log.d(TAG, "In-app product correctly purchased " + purchase.g().get(0));

                        /* Starts HomeActivity and closes SubsActivity */
                        Intent intent = new Intent(activity, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the task, so SubsActivity and
                        // everything below it are gone once HomeActivity starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * This event is received when an error has occurs while working in background
     */
    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        if ((event.tag != null) && event.tag.equals(TAG)) {
            handleError(event.error.getInternalCode());
        }
    }

    /**
     * Handles the purchase if it is valid and new
     */
    void handlePurchase(Purchase purchase) {
        // The purchase is stored before any branch, so onEvent(ReceiptSubmitted) and
        // onAcknowledgePurchaseResponse can read it. Only the PURCHASED state does anything; PENDING
        // and other states leave it stored and unused.
        this.purchase = purchase;
        if (purchase.d() == Purchase.PurchaseState.PURCHASED) {
            // When purchase.h() is false, an acknowledgement is requested with the token from
            // purchase.e() and the receipt is submitted later in onAcknowledgePurchaseResponse;
            // otherwise the receipt goes to the server straight away.
            if (!purchase.h()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.e()).build();
                billingClient.a(acknowledgeParams, this);
            } else if (NetworkUtils.isNetworkAvailable(activity)) {
                showLoadingDialog(getString(R.string.validating_purchase));
                httpClient.submitReceipt(account.getToken(), purchase.a(), purchase.f(), "android", TAG);
            } else {
                handleError(2000);
            }
        } else if (purchase.d() == Purchase.PurchaseState.PENDING) {
            // Nothing to do for a pending purchase
        }
    }
}
