/*
 * Checks that Google Play services is usable and, when it is not, shows the library's error
 * dialog. isPlayServicesAvailable is true only for ConnectionResult.SUCCESS.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {

	public static void ensurePlayServices(Activity activity) {
		if (activity.getApplication().getApplicationContext() != null && ! isPlayServicesAvailable(activity.getApplication().getApplicationContext())) {
			// The status is queried again to pick the dialog, with request code 0 and no cancel
			// listener.
			GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity), 0, null);
		}
	}
	
	public static boolean isPlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		 
	}

}
