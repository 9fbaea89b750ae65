/*
 * Rebuilds an AdListenersParcel from a SafeParcel-format Parcel. It reads the object header,
 * dispatches each field by its id until the position reaches the header's end, then passes the
 * collected values to the constructor.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what AdListenersParcel.writeToParcel writes: field 1 startMuted, field 2 the
 * listener's binder, field 3 the ad binder. Missing fields keep false / null; unknown ids are
 * skipped.
 */
public final class AdListenersParcelCreator implements Parcelable.Creator<AdListenersParcel> {
    @Override
    public AdListenersParcel createFromParcel(final Parcel parcel) {
        // readObjectHeader returns the end position of this object's data, so the loop stops there
        // even if more data follows.
        final int end = SafeParcelReader.readObjectHeader(parcel);
        boolean startMuted = false;
        IBinder listenerBinder = null;
        IBinder adBinder = null;
        while (parcel.dataPosition() < end) {
            switch (SafeParcelReader.readFieldId(parcel)) {
                case 1:
                    startMuted = SafeParcelReader.readBoolean(parcel);
                    break;
                case 2:
                    listenerBinder = SafeParcelReader.readIBinder(parcel);
                    break;
                case 3:
                    adBinder = SafeParcelReader.readIBinder(parcel);
                    break;
                default:
                    // Skipping moves past an unknown field's payload, so the next readFieldId
                    // lands on a field header.
                    SafeParcelReader.skipField(parcel);
            }
        }
        return new AdListenersParcel(startMuted, listenerBinder, adBinder);
    }

    @Override
    public AdListenersParcel[] newArray(final int size) {
        return new AdListenersParcel[size];
    }
}
