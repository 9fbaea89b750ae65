// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics, not served here),
// under the minified name the app calls: o = enableAdvertisingIdCollection(boolean),
// O = setScreenName(String), L = send(Map). setScreenName and trackEvent are the same calls under
// the names of the app's own tracker wrapper. It keeps the last screen name and the hits it was
// given in memory and sends nothing.
package h3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j_2 {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    j_2() {
    }

    /** enableAdvertisingIdCollection: nothing is collected here. */
    public void o(boolean enabled) {
    }

    /** setScreenName */
    public void O(String screenName) {
        this.screenName = screenName;
    }

    /** send: the hit is kept with the screen name it was sent for. */
    public void L(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("screenName", screenName);
        hits.add(kept);
    }

    public void setScreenName(String screenName) {
        O(screenName);
    }

    public void trackEvent(Map<String, String> hit) {
        L(hit);
    }

    public String getScreenName() {
        return screenName;
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
