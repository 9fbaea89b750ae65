// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics, not served here).
// There is no analytics service: it keeps nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /** Nothing is collected here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
