/*
 * Checked exception signalling that an app update is required, plus a helper that shows a blocking
 * dialog linking to a store page. The helper expects the message to contain at least two
 * '|'-separated parts and uses the second as the link.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpdateRequiredException extends Exception {

    public UpdateRequiredException(String message) {
        super(message);
    }
    /**
     * Example: "text|link" gives parts[1] = "link". A message with no '|' throws
     * ArrayIndexOutOfBoundsException before any dialog appears. The dialog cannot be cancelled, so
     * only its button dismisses it.
     */
    public static void showUpdateDialog(final Context context, String message){
        final String[] parts = message.split("\\|");
        final String storeUrl = parts[1];

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Update Required")
                .setMessage("Please go to the Play Store to update to our latest version(:")
                .setCancelable(false)
                .setPositiveButton("Google Play Store", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(storeUrl));
                        // context must be an Activity, because the next statement casts it in
                        // order to finish it after opening the link.
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    }
                }).show();

    }

}
