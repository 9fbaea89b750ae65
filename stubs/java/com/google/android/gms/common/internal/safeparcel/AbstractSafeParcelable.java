// Stand-in for Play services' AbstractSafeParcelable (play-services-basement, not served here):
// the base of parcels written field by field with SafeParcelWriter and read with SafeParcelReader.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
