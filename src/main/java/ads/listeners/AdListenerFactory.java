package ads.listeners;

import android.os.IBinder;

public final class AdListenerFactory {
    private AdListenerFactory() {
    }

    /**
     * Wraps a binder as a listener whose asBinder gives that same binder back.
     */
    public static IAdListener asInterface(final IBinder binder) {
        return () -> binder;
    }
}
