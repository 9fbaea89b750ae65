/*
 * Safe-parcel carrier for a start-muted flag and an optional binder. writeToParcel writes the flag
 * as field 1 and the raw binder as field 2, and CREATOR holds the creator used to read them back.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.ads.d30;
import com.google.android.gms.internal.ads.e30;

public final class VideoOptionsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<VideoOptionsParcel> CREATOR;
    private final boolean startMuted;
    private final IBinder binder;

    VideoOptionsParcel(final boolean startMuted, final IBinder binder) {
        this.startMuted = startMuted;
        this.binder = binder;
    }

    public boolean getStartMuted() {
        return this.startMuted;
    }

    /**
     * The stored binder is passed to d30.J5 on every call, and the method returns null when no
     * binder was given.
     */
    public final e30 getVideoController() {
        return (this.binder == null) ? null : d30.J5(this.binder);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.getStartMuted());
        // With the last argument false, a null binder is left out of the parcel, so reading code
        // finds field 2 absent.
        SafeParcelWriter.writeIBinder(parcel, 2, this.binder, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    static {
        CREATOR = new VideoOptionsParcelCreator();
    }
}
