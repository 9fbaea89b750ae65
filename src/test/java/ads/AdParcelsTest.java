/*
 * Round-trips the ad parcels through a real Parcel under Robolectric. Each parcel writes itself,
 * the Parcel is rewound, and its CREATOR must give back the same flags and the very Binder objects
 * written, with null binders read back as null.
 */
package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdParcelsTest {

    @Test
    public void adListenersParcelReadsBackWhatItWrote() {
        Binder listener = new Binder();
        Binder ad = new Binder();
        Parcel parcel = Parcel.obtain();
        new AdListenersParcel(true, listener, ad).writeToParcel(parcel, 0);
        // Rewinds to the first byte written; without it the CREATOR would start reading at the end
        // of the data.
        parcel.setDataPosition(0);

        AdListenersParcel read = AdListenersParcel.CREATOR.createFromParcel(parcel);

        assertTrue(read.isStartMuted());
        // assertSame: the listener must wrap the exact Binder written, not an equal copy.
        assertSame(listener, read.getListener().asBinder());
        assertSame(ad, read.getAdBinder().asBinder());
        parcel.recycle();
    }

    /** Null binders are left out; each parcel is read only up to its own end. */
    @Test
    public void parcelsWithoutBindersReadBackInSequence() {
        Binder ad = new Binder();
        Parcel parcel = Parcel.obtain();
        new VideoOptionsParcel(false, null).writeToParcel(parcel, 0);
        // Both go into one Parcel back to back, so a parcel that reads more or fewer bytes than it
        // wrote would shift the second read and fail its asserts.
        new AdListenersParcel(false, null, ad).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        VideoOptionsParcel videoOptions = VideoOptionsParcel.CREATOR.createFromParcel(parcel);
        AdListenersParcel listeners = AdListenersParcel.CREATOR.createFromParcel(parcel);

        assertFalse(videoOptions.getStartMuted());
        assertNull(videoOptions.getVideoController());
        assertFalse(listeners.isStartMuted());
        assertNull(listeners.getListener());
        assertSame(ad, listeners.getAdBinder().asBinder());
        parcel.recycle();
    }
}
