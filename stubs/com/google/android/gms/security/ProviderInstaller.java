// Stand-in for Play services' ProviderInstaller (play-services-basement), which installs the security
// provider that the device's Play services app carries; without that app it can only fail. Here the
// platform's own security providers stand, so the install reports success on the main thread.
// The pom leaves the served class out of the class path so that this one is used.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProviderInstalled();
            }
        });
    }
}
