// Stand-in for Play services' SafeParcelReader (play-services-basement, not served here): reads
// back the format SafeParcelWriter writes (see there), for the app's parcel creators.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;

public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    /** Reads an object's header and returns the position where the object ends. */
    public static int readObjectHeader(Parcel parcel) {
        int length = parcel.readInt();
        return parcel.dataPosition() + length;
    }

    /** Reads the id of the next field; then read its value, or skip it. */
    public static int readFieldId(Parcel parcel) {
        return parcel.readInt();
    }

    public static boolean readBoolean(Parcel parcel) {
        parcel.readInt();
        return parcel.readInt() != 0;
    }

    public static IBinder readIBinder(Parcel parcel) {
        int length = parcel.readInt();
        return (length == 0) ? null : parcel.readStrongBinder();
    }

    public static void skipField(Parcel parcel) {
        int length = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + length);
    }
}
