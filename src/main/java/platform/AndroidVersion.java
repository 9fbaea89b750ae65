package platform;

import android.os.Build;

/**
 * Checks of the running platform version, for calls that exist only from a given API level.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
