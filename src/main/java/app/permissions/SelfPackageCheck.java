package app.permissions;

import android.content.Context;

import platform.AndroidVersion;

/**
 * Answers about this app's own package, for callers that are this process itself.
 */
public final class SelfPackageCheck {

    private SelfPackageCheck() {
    }

    /**
     * Tests whether this app runs as an instant app. Instant apps exist only from Android O on,
     * so below it the answer is false.
     */
    public static boolean isInstantApp(Context context) {
        return AndroidVersion.isAtLeastO() && context.getPackageManager().isInstantApp();
    }
}
