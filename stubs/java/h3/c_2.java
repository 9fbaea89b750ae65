// Stand-in for Google Analytics v4's GoogleAnalytics (com.google.android.gms.analytics, not served
// here), under the minified name the app calls: k = getInstance(Context), m = newTracker(int).
// There is no analytics service: it sends nothing.
package h3;

import android.content.Context;

public class c_2 {
    private static c_2 instance;

    private c_2() {
    }

    /** getInstance */
    public static synchronized c_2 k(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** newTracker: the configuration resource is not read. */
    public j_2 m(int configResId) {
        return new j_2();
    }
}
