/*
 * Carries a start-muted flag and two optional binder handles between processes in the safe-parcel
 * format. The listener binder is wrapped once, at construction, through
 * AdListenerFactory.asInterface. The second binder is kept raw and is passed to d30.J5 each time
 * getAdBinder is called. writeToParcel turns the listener back into its binder, so both handles
 * are written as plain binders, and CREATOR holds the creator used for reading.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.ads.d30;
import com.google.android.gms.internal.ads.e30;

import ads.listeners.AdListenerFactory;
import ads.listeners.IAdListener;

@Deprecated
public final class AdListenersParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdListenersParcel> CREATOR;
    private final boolean startMuted;
    private final IAdListener listener;
    private final IBinder binder;

    /**
     * Either binder may be null, and a null listener binder leaves listener null instead of
     * creating a wrapper.
     */
    AdListenersParcel(final boolean startMuted, final IBinder listenerBinder, final IBinder adBinder) {
        this.startMuted = startMuted;
        this.listener = ((listenerBinder != null) ? AdListenerFactory.asInterface(listenerBinder) : null);
        this.binder = adBinder;
    }

    public final IAdListener getListener() {
        return this.listener;
    }

    public final e30 getAdBinder() {
        return (this.binder == null) ? null : d30.J5(this.binder);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, this.startMuted);
        // Field ids 1, 2 and 3 tag each value in the safe-parcel header, so reading code must use
        // the same ids. With the last argument false, a null binder is left out of the parcel.
        SafeParcelWriter.writeIBinder(parcel, 2, (this.listener == null) ? null : this.listener.asBinder(), false);
        SafeParcelWriter.writeIBinder(parcel, 3, this.binder, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    public final boolean isStartMuted() {
        return this.startMuted;
    }

    static {
        CREATOR = new AdListenersParcelCreator();
    }
}
