// Stand-in for Play services' GoogleApiAvailability (play-services-base, not served), on the served
// GoogleApiAvailabilityLight: the Play services parts this build calls are the stand-ins in stubs/,
// so it reports them available; the error dialog is a plain platform AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The Play services parts this build calls are the stand-ins in stubs/, so they are present. */
    @Override
    public int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        if (!isUserResolvableError(errorCode)) return false;
        // This dialog has only a cancel button and never uses requestCode, while Play services'
        // dialog also offers a button that starts the fix.
        new AlertDialog.Builder(activity)
                .setTitle("Services unavailable")
                .setMessage(getErrorString(errorCode))
                .setOnCancelListener(cancelListener)
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.cancel())
                .show();
        return true;
    }
}
