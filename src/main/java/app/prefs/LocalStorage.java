/*
 * Static helpers that keep app state in several SharedPreferences files ("Account", "Profile",
 * "Preferences", "Tracking", "Location", "IAB", "Session", "User"), mostly as Gson JSON strings.
 * Tracking events pile up in "Tracking" until ten are queued. The batch is then posted on EventBus
 * as one JSON array and the queue is cleared. Account and profile reads return null when the key
 * is missing, empty or fails NetworkUtils.isValidJson. Save methods use commit and report success,
 * while clear methods use apply and return nothing.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import it.edo.models.Account;
import it.edo.models.Profile;
import it.edo.models.TrackingEvent;

import java.util.ArrayList;
import java.util.Arrays;

import utils.NetworkUtils;
import events.SendTrackingEvent;
import bus.EventBus;

public class LocalStorage {
  /**
   * Sent with every tracking batch posted in addTrackingEvent.
   */
  public static final String sourceName = "d";

  /**
   * Worked example: with 9 events stored, adding one makes 10. The list is posted as JSON, the
   * queue is cleared and true is returned without waiting on the send. With 4 stored, the 5 events
   * are rewritten to "tracking", and the commit result is returned.
   */
  public static boolean addTrackingEvent(Context context, TrackingEvent event) {
    boolean saved = false;

    final Gson gson = new Gson();
    final ArrayList<TrackingEvent> events = getTrackingEvents(context, gson);
    if (events != null) {
      // Stamps the event with the last value passed to saveLocation, or an empty string if none
      // was saved.
      event.setEventLocation(getLocation(context));
      events.add(event);
      if (events.size() >= 10) {
        EventBus.INSTANCE.post(
            new SendTrackingEvent(gson.toJson(events), sourceName));
        // The clear uses apply, so it is written asynchronously after the post.
        clearTracking(context);
        saved = true;
      } else {
        final SharedPreferences.Editor trackingEditor =
            context.getSharedPreferences("Tracking", Context.MODE_PRIVATE).edit();
        trackingEditor.putString("tracking", gson.toJson(events));
        saved = trackingEditor.commit();
      }
    }

    return saved;
  }

  /**
   * apply writes in the background, so the caller gets no success flag.
   */
  public static void clearAccount(Context context) {
    final SharedPreferences accountPreferences =
        context.getSharedPreferences("Account", Context.MODE_PRIVATE);
    accountPreferences.edit().clear().apply();
  }

  /**
   * Clears five files. "Location", "IAB" and "Session" are left intact.
   */
  public static void clearAllPreferences(Context context) {
    clearAccount(context);
    clearProfile(context);
    clearPreferences(context);
    clearTracking(context);
    clearUserData(context);
  }

  public static Account getAccount(Context context) {
    final SharedPreferences accountPreferences =
        context.getSharedPreferences("Account", Context.MODE_PRIVATE);
    // A key that is absent yields null before any parsing is tried.
    if (!accountPreferences.contains("account")) return null;

    final Gson gson = new Gson();
    final String jsonAccount = accountPreferences.getString("account", "");
    return !jsonAccount.equals("") && NetworkUtils.isValidJson(jsonAccount) ? gson.fromJson(jsonAccount, Account.class) : null;
  }

  private static String getLocation(Context context) {
    final SharedPreferences locationPreferences =
        context.getSharedPreferences("Location", Context.MODE_PRIVATE);
    return locationPreferences.getString("location", "");
  }

  /**
   * Unset values fall back to defaults: false for privacy_acceptance, 0 for the three counters,
   * and true for app_first_open and show_interstitial.
   */
  public static Bundle getPreferencesBundle(Context context) {
    final SharedPreferences preferences =
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    final Bundle preferencesBundle = new Bundle();

    preferencesBundle.putBoolean(
        "privacy_acceptance", preferences.getBoolean("privacy_acceptance", false));
    preferencesBundle.putInt("app_opens_count", preferences.getInt("app_opens_count", 0));
    preferencesBundle.putInt("products_count", preferences.getInt("products_count", 0));
    preferencesBundle.putInt("gps_count", preferences.getInt("gps_count", 0));
    preferencesBundle.putBoolean("app_first_open", preferences.getBoolean("app_first_open", true));
    preferencesBundle.putBoolean("show_interstitial", preferences.getBoolean("show_interstitial", true));

    return preferencesBundle;
  }

  public static Profile getProfile(Context context) {
    final SharedPreferences profilePreferences =
        context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
    if (!profilePreferences.contains("profile")) return null;

    final Gson gson = new Gson();
    final String jsonProfile = profilePreferences.getString("profile", "");
    return !jsonProfile.equals("") && NetworkUtils.isValidJson(jsonProfile)
            ? gson.fromJson(jsonProfile, Profile.class)
            : null;
  }

  /**
   * There is no contains check here. When nothing has been saved, Gson parses the empty default
   * and returns null.
   */
  public static Purchase getIabPurchase(Context context) {
    final SharedPreferences purchasePreferences =
        context.getSharedPreferences("IAB", Context.MODE_PRIVATE);

    final Gson j = new Gson();
    final String jsonPurchase = purchasePreferences.getString("iab_purchase", "");
    return j.fromJson(jsonPurchase, Purchase.class);
  }

  /**
   * Reading is one-shot. The "User" file is cleared first, then the token is returned and
   * "Session" is wiped, so a second call returns "".
   */
  public static String consumeSessionToken(Context context) {

    clearUserInfo(context);
    final SharedPreferences sessionPreferences =
            context.getSharedPreferences("Session", Context.MODE_PRIVATE);

    if (sessionPreferences != null && sessionPreferences.contains("token")) {
      String token = sessionPreferences.getString("token", "");
      sessionPreferences.edit().clear().apply();
      return token;
    } else {
      return "";
    }
  }


  /**
   * Wrapping the result in a new ArrayList makes it growable, since Arrays.asList alone is
   * fixed-size and addTrackingEvent appends to it. Missing or invalid JSON gives an empty list.
   */
  private static ArrayList<TrackingEvent> getTrackingEvents(Context context, Gson gson) {
    final SharedPreferences trackingPreferences =
        context.getSharedPreferences("Tracking", Context.MODE_PRIVATE);
    final String jsonEvents = trackingPreferences.getString("tracking", "");
    return !jsonEvents.equals("") && NetworkUtils.isValidJson(jsonEvents)
        ? new ArrayList<>(
            Arrays.asList(
                gson.fromJson(jsonEvents, TrackingEvent[].class)))
        : new ArrayList<TrackingEvent>();
  }

  /**
   * commit writes synchronously and returns true once the value is stored.
   */
  public static boolean saveAccount(Context context, Account account) {
    final SharedPreferences accountPreferences =
        context.getSharedPreferences("Account", Context.MODE_PRIVATE);

    final Gson gson = new Gson();
    SharedPreferences.Editor accountEditor = accountPreferences.edit();
    accountEditor.putString("account", gson.toJson(account));
    return accountEditor.commit();
  }

  public static boolean saveLocation(Context context, String location) {
    final SharedPreferences.Editor locationEditor =
        context.getSharedPreferences("Location", Context.MODE_PRIVATE).edit();
    locationEditor.putString("location", location);
    return locationEditor.commit();
  }

  /**
   * The booleans are read with Bundle.getBoolean, which defaults to false. So a bundle missing
   * "app_first_open" stores false, though getPreferencesBundle would report true for an unset key.
   */
  public static boolean savePreferences(Context context, Bundle bundle) {
    final SharedPreferences preferences =
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    final SharedPreferences.Editor preferencesEditor = preferences.edit();

    preferencesEditor.putBoolean("privacy_acceptance", bundle.getBoolean("privacy_acceptance"));
    preferencesEditor.putInt("app_opens_count", bundle.getInt("app_opens_count", 0));
    preferencesEditor.putInt("products_count", bundle.getInt("products_count", 0));
    preferencesEditor.putInt("gps_count", bundle.getInt("gps_count", 0));
    preferencesEditor.putBoolean("app_first_open", bundle.getBoolean("app_first_open"));
    preferencesEditor.putBoolean("show_interstitial", bundle.getBoolean("show_interstitial"));

    return preferencesEditor.commit();
  }

  /**
   * The whole profile goes under "profile", and its custom nutritionals and exclusions are also
   * stored under their own keys when non-null. A null field leaves any earlier value under its key
   * in place.
   */
  public static boolean saveProfile(Context context, Profile profile) {
    final SharedPreferences profilePreferences =
        context.getSharedPreferences("Profile", Context.MODE_PRIVATE);

    final SharedPreferences.Editor profileEditor = profilePreferences.edit();

    final Gson gson = new Gson();
    profileEditor.putString("profile", gson.toJson(profile));
    if (profile.getNutritionalsCustom() != null)
      profileEditor.putString(
          "nutritionals_custom", gson.toJson(profile.getNutritionalsCustom()));
    if (profile.getExclusions() != null)
      profileEditor.putString("additives_exclusion", gson.toJson(profile.getExclusions()));
    return profileEditor.commit();
  }

  public static boolean saveIabPurchase(Context context, Purchase purchase) {
    final SharedPreferences purchasePreferences =
        context.getSharedPreferences("IAB", Context.MODE_PRIVATE);

    final SharedPreferences.Editor purchaseEditor = purchasePreferences.edit();
    final Gson gson = new Gson();
    purchaseEditor.putString("iab_purchase", gson.toJson(purchase));
    return purchaseEditor.commit();
  }

  /**
   * Clears the same "User" file as the private clearUserInfo.
   */
  public static void clearUserData(Context context) {
    context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().clear().apply();
  }

  private static void clearPreferences(Context context) {
    final SharedPreferences preferences =
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    preferences.edit().clear().apply();
  }

  private static void clearProfile(Context context) {
    final SharedPreferences profilePreferences =
        context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
    profilePreferences.edit().clear().apply();
  }

  private static void clearTracking(Context context) {
    final SharedPreferences trackingPreferences =
        context.getSharedPreferences("Tracking", Context.MODE_PRIVATE);
    trackingPreferences.edit().clear().apply();
  }

  private static void clearUserInfo(Context context) {
    final SharedPreferences userPreferences =
        context.getSharedPreferences("User", Context.MODE_PRIVATE);
    userPreferences.edit().clear().apply();
  }
}
