/*
 * Runs the splash screen: picks the logo by device language, stores a session token read from
 * local storage, then asks the billing library for an existing purchase before logging in with the
 * stored token. Billing setup and the purchase queries finish in callbacks. These either call
 * loginWithToken, show a no-connection snackbar, or open the tutorial when no account exists. The
 * reply arrives on the shared event bus: LoggedIn opens home or the wizard and finishes the
 * splash, while ApiErrorEvent shows a snackbar, mostly with a retry action, or resets the session.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.SplashScreenActivity;
import it.edo.activities.StartTutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;
import com.android.billingclient.api.BillingClientStateListener;
import events.ApiErrorEvent;
import events.LoggedIn;
import events.SessionExpiredEvent;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import utils.NetworkUtils;

import java.util.List;
import java.util.Locale;

public class SplashFragment extends Fragment {
  /**
   * Sent with each login request and compared on every incoming event.
   */
  private static final String TAG = SplashFragment.class.getSimpleName();

  private SplashScreenActivity activity;
  private ViewGroup rootView;
  private Profile profile;
  private Account account;
  private View loader;
  /**
   * First purchase found by the billing queries; when set, its a() and f() values go with the
   * login request, otherwise nulls are sent.
   */
  private Purchase purchase;
  /**
   * Built and connected in onActivityCreated; the purchase queries run on it only after setup
   * reports OK.
   */
  private BillingClient billingClient;
  private final EdoApiClient apiClient = new EdoApiClient();

  /**
   * Target of the billing update listener; it does nothing, so only the queries fill purchase.
   */
  private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // Purchase updates are not handled here.
  }

  /**
   * Hides the loader and shows an indefinite snackbar for the code, which stays until dismissed.
   * Code 0 and every code without its own case get a retry action that repeats the login. The
   * update and maintenance messages have no action. Session codes 20000, 22000 and 23000 clear
   * preferences, post SessionExpiredEvent and open login with no snackbar.
   */
  private void showError(int errorCode) {
    loader.setVisibility(View.INVISIBLE);

    String msg;
    Snackbar snackbar;
    switch (errorCode) {
      case 11000:
      case 11100:
        msg = getResources().getString(R.string.please_update);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        break;
      case 20000:
      case 22000:
      case 23000:
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(activity, LoginSignupActivity.class));
        return;
      case 22100:
        msg = getResources().getString(R.string.under_maintenance_dot);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        break;
      case 0:
        msg = getResources().getString(R.string.no_connection);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        String retryText = getResources().getString(R.string.retry);
        // Retry repeats the login with the same arguments as the first attempt, reading account
        // and purchase at tap time. If still offline, it calls showError(0) again, which shows a
        // new snackbar.
        snackbar.setAction(retryText, new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Reactivate loader.
            if (NetworkUtils.isNetworkAvailable(activity)) {
              loader.setVisibility(View.VISIBLE);
              if (purchase != null) {
                apiClient.loginWithToken(
                    account.getToken(),
                    purchase.a(),
                    purchase.f(),
                    "android",
                    19029,
                    TAG
                );
              } else {
                apiClient.loginWithToken(
                    account.getToken(),
                    null,
                    null,
                    "android",
                    19029,
                    TAG
                );
              }
            } else {
              showError(0);
            }
          }
        });
        break;
      default:
        msg = getResources().getString(R.string.unknown_error);
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE);
        String text = getResources().getString(R.string.retry);
        // Same retry behaviour as the no-connection case.
        snackbar.setAction(text, new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Reactivate loader.
            if (NetworkUtils.isNetworkAvailable(activity)) {
              loader.setVisibility(View.VISIBLE);
              if (purchase != null) {
                apiClient.loginWithToken(
                    account.getToken(),
                    purchase.a(),
                    purchase.f(),
                    "android",
                    19029,
                    TAG
                );
              } else {
                apiClient.loginWithToken(
                    account.getToken(),
                    null,
                    null,
                    "android",
                    19029,
                    TAG
                );
              }
            } else {
              showError(0);
            }
          }
        });
        break;
    }
    snackbar.show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Grab references.
    this.activity = (SplashScreenActivity) getActivity();
    this.account = LocalStorage.getAccount(activity);
    this.profile = LocalStorage.getProfile(activity);
    // The loader is looked up here, and showError uses it, so errors are only expected after this
    // point.
    this.loader = rootView.findViewById(R.id.loader);

    // Set correct image based on user's language.
    ImageView imageViewLogo = rootView.findViewById(R.id.image_view_app_logo);
    String language = Locale.getDefault().getLanguage();
    // Language code it gets the logo image; every other language gets logo_en.
    imageViewLogo.setImageResource(language.equals("it") ? R.mipmap.logo : R.mipmap.logo_en);

    // Re-enable the interstitial flag.
    Bundle bundle = LocalStorage.getPreferencesBundle(activity);
    // The flag is reset to true only when the saved preferences already contain it; it is never
    // created here.
    if (bundle != null && bundle.containsKey("show_interstitial")) {
      bundle.putBoolean("show_interstitial", true);
      LocalStorage.savePreferences(activity, bundle);
    }

    // Get access token.
    String token = LocalStorage.consumeSessionToken(activity);
    // A non-empty token becomes a new account holding just that token, saved before billing
    // starts, so the login below uses it instead of any earlier account.
    if (token != null && !token.isEmpty()) {
      account = new Account();
      account.setToken(token);
      LocalStorage.saveAccount(activity, account);
    }

    // Initialize billing.
    billingClient = BillingClient.newBuilder(activity)
        .setListener((BillingResult result, List<Purchase> purchases) -> onPurchasesUpdated(result, purchases))
        .enablePendingPurchases()
        .build();
    // The connection result decides the path: on OK the subscription query runs first, otherwise
    // login goes ahead without purchase data.
    billingClient.startConnection(new BillingClientStateListener() {

      // An OK result with at least one subscription keeps the first. An OK but empty result starts
      // an in-app query. Login is not held back for that query, so it sends only purchase data
      // already found. With no account the tutorial opens instead.
      private void handleSubsPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          if (!purchases.isEmpty()) {
            purchase = purchases.get(0);
            LocalStorage.saveIabPurchase(activity, purchase);
          } else {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (BillingResult inAppResult, List<Purchase> inAppPurchases) -> handleInAppPurchases(inAppResult, inAppPurchases));
          }
        }

        if (account != null) {
          if (NetworkUtils.isNetworkAvailable(activity)) {
            if (purchase != null) {
              apiClient.loginWithToken(
                  account.getToken(),
                  purchase.a(),
                  purchase.f(),
                  "android",
                  19029,
                  TAG
              );
            } else {
              apiClient.loginWithToken(
                  account.getToken(),
                  null,
                  null,
                  "android",
                  19029,
                  TAG
              );
            }
          } else {
            showError(0);
          }
        } else {
          startActivity(new Intent(activity, StartTutorialActivity.class));
        }
      }

      // Keeps and saves the first in-app purchase, if any; nothing else is started from here.
      private void handleInAppPurchases(BillingResult result, List<Purchase> purchases) {
        if (!purchases.isEmpty()) {
          purchase = purchases.get(0);
          LocalStorage.saveIabPurchase(activity, purchase);
        }
      }

      @Override
      public void onBillingSetupFinished(BillingResult result) {
        // When setup is not OK, both queries are skipped and login is sent with null purchase
        // data.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (BillingResult subsResult, List<Purchase> subsPurchases) -> handleSubsPurchases(subsResult, subsPurchases));
        } else {
          if (account != null) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
              apiClient.loginWithToken(
                  account.getToken(),
                  null,
                  null,
                  "android",
                  19029,
                  TAG
              );
            } else {
              showError(0);
            }
          } else {
            startActivity(new Intent(activity, StartTutorialActivity.class));
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // On disconnect the session token is read again and, if non-empty, becomes a new account;
        // then the same login-or-tutorial choice follows.
        String token = LocalStorage.consumeSessionToken(activity);
        if (token != null && !token.equals("")) {
          account = new Account();
          account.setToken(token);
          LocalStorage.saveAccount(activity, account);
        }

        if (account != null) {
          if (NetworkUtils.isNetworkAvailable(activity)) {
            apiClient.loginWithToken(
                account.getToken(),
                null,
                null,
                "android",
                19029,
                TAG
            );
          } else {
            showError(0);
          }
        } else {
          startActivity(new Intent(activity, StartTutorialActivity.class));
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lasts from onCreate to onDestroy; each handler below acts only on events tagged
    // with TAG.
    EventBus.INSTANCE.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
    // The root is kept for the loader and logo lookups in onActivityCreated.
    this.rootView = (ViewGroup) rootView;
    return rootView;
  }

  @Override
  public void onDestroy() {
    EventBus.INSTANCE.unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(ApiErrorEvent event) {
    // A null tag never matches, so untagged events are dropped too.
    if (event.tag == null || !event.tag.equals(TAG)) return;
    showError(event.error.getInternalCode());
  }

  @Subscribe
  public void onEvent(LoggedIn event) {
    if (event.tag == null || !event.tag.equals(TAG)) return;
    // A profiled account is saved and leads to home, while an unprofiled one goes to the wizard
    // without being saved here. Either way the splash activity finishes after starting the next
    // screen.
    loader.setVisibility(View.INVISIBLE);
    Intent intent;
    if (event.account.getProfiled()) {
      LocalStorage.saveAccount(activity, event.account);
      intent = new Intent(activity, HomeActivity.class);
    } else {
      intent = new Intent(activity, WizardActivity.class);
    }
    startActivity(intent);
    activity.finish();
  }
}
