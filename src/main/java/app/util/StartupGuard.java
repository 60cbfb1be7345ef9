/*
 * shouldSkip is true only in a process whose name differs from the package name, such as a
 * separate service process. Below Android P the name is not read, so it never skips there.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * Application.onCreate runs once in every process of the app. Only the main process (named after
 * the package) sets up the services, logging and the location binding.
 */
public final class StartupGuard {
    private StartupGuard() {
    }

    public static boolean shouldSkip(Context context) {
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return process != null && !process.equals(context.getPackageName());
    }
}
