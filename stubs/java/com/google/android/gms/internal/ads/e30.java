// Stand-in for an internal binder interface of Play services ads (play-services-ads, not served
// here) under its minified name e30: the interface d30.J5 gives for a binder.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface e30 extends IInterface {
}
