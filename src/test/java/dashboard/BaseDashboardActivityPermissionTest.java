/*
 * Builds BaseDashboardActivity and requests CAMERA, granted beforehand, then RECORD_AUDIO, not
 * granted, through one PermissionCallback that appends each answer to calls. The list's order then
 * shows that each request got its own answer: the first directly, the second only after the
 * DexterActivity started from the recorded intent is handed the denial.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import listeners.PermissionCallback;

/**
 * Drives BaseDashboardActivity.requestPermissions through Dexter. A granted permission is answered by
 * Dexter at once; otherwise Dexter starts its DexterActivity, which Robolectric only records, so
 * the test starts it from the recorded Intent and answers the system request as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDashboardActivityPermissionTest {

    /**
     * An instance field, so JUnit's new instance per test method starts it empty.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionCallback screenCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied() {
            calls.add("denied");
        }
    };

    @Test
    public void grantAndDenialReachTheScreensCallback() {
        BaseDashboardActivity screen = Robolectric.buildActivity(BaseDashboardActivity.class).setup().get();

        // Granted before the request, so no activity is started; the idle runs the posted answer.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.requestPermissions(screenCallback, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted"), calls);

        // Not yet granted: Dexter opens its DexterActivity, which asks the system.
        screen.requestPermissions(screenCallback, Manifest.permission.RECORD_AUDIO);
        // Returns and drops the recorded intent; null here would mean Dexter answered without
        // asking.
        Intent dexterIntent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(dexterIntent);
        // create() alone is enough for DexterActivity to issue the system request, which
        // Robolectric records.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Answers the recorded request code with DENIED, as the platform would after the user
        // refuses.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted", "denied"), calls);
    }
}
