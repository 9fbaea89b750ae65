// Stand-in for Play services' SafeParcelWriter (play-services-basement, not served here), with a
// format of its own that SafeParcelReader reads back. An object is an int byte length followed by
// its fields; a field is its int id, an int byte length and the value, so a reader can skip ids it
// does not know. A null binder is left out, or written as an empty field when writeNull is set.
package com.google.android.gms.common.internal.safeparcel;

import android.os.IBinder;
import android.os.Parcel;

public final class SafeParcelWriter {

    private SafeParcelWriter() {
    }

    /** Returns the position to pass to finishObjectHeader. */
    public static int beginObjectHeader(Parcel parcel) {
        return beginLength(parcel);
    }

    public static void finishObjectHeader(Parcel parcel, int headerPosition) {
        finishLength(parcel, headerPosition);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        parcel.writeInt(id);
        int position = beginLength(parcel);
        parcel.writeInt(value ? 1 : 0);
        finishLength(parcel, position);
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        parcel.writeInt(id);
        int position = beginLength(parcel);
        if (value != null) {
            parcel.writeStrongBinder(value);
        }
        finishLength(parcel, position);
    }

    private static int beginLength(Parcel parcel) {
        int position = parcel.dataPosition();
        parcel.writeInt(0);
        return position;
    }

    /** Writes the byte length of what follows the length int at position. */
    private static void finishLength(Parcel parcel, int position) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(position);
        parcel.writeInt(end - position - 4);
        parcel.setDataPosition(end);
    }
}
