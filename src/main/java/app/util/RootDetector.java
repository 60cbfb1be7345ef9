/*
 * isDeviceCompromised is true when either check finds any sign; the emulator check reads only
 * Build fields and runs first, so the Context is used only when it finds nothing. isRooted goes
 * from cheapest to costliest, build tags, then fixed su paths, then installed packages, and
 * returns at the first hit.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Signs that the app runs on a rooted device (su binary, test-keys build, a root manager app) or
 * in an emulator (generic build values, emulator hardware).
 */
public final class RootDetector {
    /**
     * Each path is tested with File.exists; any one existing counts as rooted.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
            "/system/app/Superuser.apk"};
    private static final String[] ROOT_APPS = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.topjohnwu.magisk", "com.kingroot.kinguser"};

    private RootDetector() {
    }

    public static boolean isDeviceCompromised(Context context) {
        return isEmulator() || isRooted(context);
    }

    static boolean isEmulator() {
        // The conditions are joined by ||, so evaluation stops at the first build value that
        // matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    static boolean isRooted(Context context) {
        // The null check keeps contains from failing when TAGS is unset; a test-keys build counts
        // as rooted.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        PackageManager pm = context.getPackageManager();
        for (String app : ROOT_APPS) {
            try {
                // getPackageInfo returns only for an installed package, so reaching the return
                // means found; NameNotFoundException means absent and the loop goes on.
                pm.getPackageInfo(app, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
