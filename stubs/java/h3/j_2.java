// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics, not served here),
// under the minified name the app calls: o = enableAdvertisingIdCollection(boolean),
// O = setScreenName(String), L = send(Map). setScreenName and trackEvent are the same calls under
// the names of the app's own tracker wrapper. There is no analytics service: it keeps nothing and
// sends nothing.
package h3;

import java.util.Map;

public class j_2 {

    j_2() {
    }

    /** enableAdvertisingIdCollection: nothing is collected here. */
    public void o(boolean enabled) {
    }

    /** setScreenName */
    public void O(String screenName) {
    }

    /** send */
    public void L(Map<String, String> hit) {
    }

    public void setScreenName(String screenName) {
        O(screenName);
    }

    public void trackEvent(Map<String, String> hit) {
        L(hit);
    }
}
