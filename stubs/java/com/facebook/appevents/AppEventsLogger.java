// Stand-in for the Facebook SDK's AppEventsLogger (not served here), as EdoApplication calls it:
// it logs nothing and sends nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
