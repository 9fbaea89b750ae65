/*
 * Rebuilds a VideoOptionsParcel from a SafeParcel-format Parcel. It reads fields by id up to the
 * end position given in the object header, then builds the parcel from what it collected.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what VideoOptionsParcel.writeToParcel writes: field 1 startMuted, field 2 the video
 * controller's binder. Missing fields keep false / null; unknown ids are skipped.
 */
public final class VideoOptionsParcelCreator implements Parcelable.Creator<VideoOptionsParcel> {
    @Override
    public VideoOptionsParcel createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.readObjectHeader(parcel);
        boolean startMuted = false;
        IBinder binder = null;
        // If an id appears twice, the later value wins because each case overwrites its local.
        while (parcel.dataPosition() < end) {
            switch (SafeParcelReader.readFieldId(parcel)) {
                case 1:
                    startMuted = SafeParcelReader.readBoolean(parcel);
                    break;
                case 2:
                    binder = SafeParcelReader.readIBinder(parcel);
                    break;
                default:
                    // Without this skip, an unknown field's payload would be read as the next
                    // field id.
                    SafeParcelReader.skipField(parcel);
            }
        }
        return new VideoOptionsParcel(startMuted, binder);
    }

    @Override
    public VideoOptionsParcel[] newArray(final int size) {
        return new VideoOptionsParcel[size];
    }
}
