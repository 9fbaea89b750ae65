// Stand-in for the ads SDK start-up call (Google Mobile Ads' MobileAds.initialize) under the name
// SearchActivity calls. There is no ads SDK to start: it does nothing.
package sdk;

import android.content.Context;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize(Context context) {
    }
}
