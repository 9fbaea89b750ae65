// Stand-in for an internal binder stub of Play services ads (play-services-ads, not served here)
// under its minified name d30: J5 gives the e30 interface for a binder (asInterface).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class d30 {

    private d30() {
    }

    /** asInterface */
    public static e30 J5(IBinder binder) {
        return () -> binder;
    }
}
