/*
 * Checks PackageHelper against the app's own package under Robolectric: its label, that the
 * current process uid owns it but not another package name, and that the caller is not an instant
 * app.
 */
package app.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    @Test
    public void answersForOwnPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageHelper helper = new PackageHelper(app);
        String ownPackage = app.getPackageName();

        // The label is the pair's first element, compared as a string.
        assertEquals("App", helper.getAppLabelAndIcon(ownPackage).first.toString());
        assertTrue(helper.isPackageOfUid(Process.myUid(), ownPackage));
        assertFalse(helper.isPackageOfUid(Process.myUid(), "com.example.other"));
        assertFalse(helper.isCallerInstantApp());
    }
}
