// Stand-in for the Facebook SDK's FacebookSdk (not served here), as EdoApplication calls it:
// it keeps nothing and sends nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setClientToken(String clientToken) {
    }

    public static void sdkInitialize(Context context) {
    }
}
