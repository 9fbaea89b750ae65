// Stand-in for Google Mobile Ads' MobileAds under the minified name the app calls (p2.n_2;
// a = initialize(Context)). There is no ads SDK to start: it does nothing.
package p2;

import android.content.Context;

public final class n_2 {

    private n_2() {
    }

    /** initialize */
    public static void a(Context context) {
    }
}
