package app.permissions;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import androidx.core.util.Pair;
import platform.AndroidVersion;

/**
 * Thin wrapper that routes permission and package queries through the held Context and its
 * PackageManager.
 */
public class PackageHelper {

    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkCallingOrSelfPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Checks a permission for a specific package.
     * @param permission the permission to check
     * @param packageName the package to check it for
     */
    @ResultIgnorabilityUnspecified
    public int checkPackagePermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * Returns the application info of the given package.
     * @param packageName the package to look up
     * @param flags the PackageManager flags
     * @throws PackageManager.NameNotFoundException if the package is not found
     */
    @ResultIgnorabilityUnspecified
    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Looks the package up with flags 0 and throws NameNotFoundException if no such package is
        // installed.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @ResultIgnorabilityUnspecified
    public Pair<CharSequence, Drawable> getAppLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        // One ApplicationInfo lookup serves both the label and the icon, so the pair always
        // describes the same package.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(
                context.getPackageManager().getApplicationLabel(info),
                context.getPackageManager().getApplicationIcon(info));
    }

    @ResultIgnorabilityUnspecified
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Tests whether the calling app is an instant app.
     */
    public boolean isCallerInstantApp() {
        boolean result = false;

        // When the binder caller is this process itself, the answer comes from SelfPackageCheck
        // rather than a uid lookup.
        if (Binder.getCallingUid() == Process.myUid())
            return SelfPackageCheck.isInstantApp(context);

        // Below Android O this method always returns false; a uid with no package name also yields
        // false.
        if (AndroidVersion.isAtLeastO()) {
            String packageNameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());

            if (packageNameForUid != null)
                result = context.getPackageManager().isInstantApp(packageNameForUid);

        }

        return result;
    }

    /**
     * Checks whether a certain package name belongs to the provided uid.
     * On KitKat and later the check is done through AppOpsManager, otherwise
     * through the packages PackageManager reports for the uid.
     * @param uid the source package uid
     * @param packageName the package name to be compared
     * @return true if the package belongs to the uid
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, String packageName) {
        boolean isOwner = false;

        // checkPackage signals a mismatch by throwing SecurityException; that is caught and the
        // method returns false.
        if (AndroidVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOps = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
                // This NullPointerException is not a SecurityException, so it escapes the catch
                // below and reaches the caller.
                if (appOps == null)
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");

                appOps.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
            }
        } else {
            // Old method
            String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
            // A null package name or no packages for the uid both give false.
            if (packageName != null && packagesForUid != null) {
                for (int i = 0; i < packagesForUid.length; ++i) {
                    if (packageName.equals(packagesForUid[i])) {
                        return true;
                    }
                }
            }
        }

        return isOwner;
    }
}
