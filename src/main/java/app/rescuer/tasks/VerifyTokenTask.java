/*
 * Checks a rescuer's token with the server behind a non-cancelable progress dialog. If
 * verification fails or errors, it removes the stored session keys from encrypted preferences and
 * shows a blocking alert whose OK button opens LoginMain. If it succeeds, it passes the still-open
 * progress dialog to LoginRescuer.navigateToMain. Cancelling clears the same keys and closes both
 * dialogs. Because the success path casts the context to LoginRescuer, the task must be created
 * with that activity.
 */
package app.rescuer.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.api.ResponderApi;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import sg.gov.jalranix.RescuerApp.LoginMain;
import sg.gov.jalranix.RescuerApp.LoginRescuer;

public class VerifyTokenTask extends AsyncTask<JSONObject, String, Boolean> {

    private WeakReference<Context> contextRef;

    /**
     * The progress dialog is created in onPreExecute. It is dismissed by the failure or cancel
     * path; on success it is handed to navigateToMain still open.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;


    public VerifyTokenTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        //Remove all the session
        EncryptedPrefs.getPreferences(contextRef.get()).edit()
                .remove("id2")
                .remove("rescuerMobile")
                .remove("id1")
                .remove("PREFS_RESCUER_IS_SINGPASS_LOGIN")
                .remove("otpVerified")
                .remove("Extra")
                .apply()
        ;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the main thread before the request starts, and the dialog needs an Activity
        // context to show its window.
        progressDialog = new ProgressDialog(contextRef.get());
        progressDialog.setMessage("Verify rescuer token...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void navigateToLogin(DialogInterface dialog, int which) {
        // When the screen is LoginRescuer, the alert is closed first, and the screen is finished
        // after LoginMain starts so Back does not return to the failed login.
        if(contextRef.get() instanceof LoginRescuer) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

        }
        Intent loginActivity = new Intent(contextRef.get(), LoginMain.class);
        contextRef.get().startActivity(loginActivity);
        if(contextRef.get() instanceof LoginRescuer)
        {
            ((LoginRescuer) contextRef.get()).finish();
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... jsons) {

        // The result starts as false, so a cleared context or a logged API error both count as not
        // verified.
        Boolean isVerified = false;

        try {

            if (this.contextRef != null && this.contextRef.get() != null) {

                JSONObject requestJson = jsons[0];
                // A missing rescuerId gives optString's empty string, which is still sent to
                // verifyToken.
                String rescuerId = requestJson.optString("rescuerId");
                ResponderApi responderApi = new ResponderApi(this.contextRef.get());
                isVerified = responderApi.verifyToken(rescuerId);
            }
        } catch (ApiException e) {
            isVerified = false;
            ErrorLogger.logException(VerifyTokenTask.class.getSimpleName(), e);
        }

        return isVerified;
    }

    @Override
    protected void onPostExecute(Boolean isVerified) {

        // The failed path removes the same session keys as onCancelled. The success branch passes
        // progressDialog on undismissed so LoginRescuer can close it.
        if (!isVerified) {
            EncryptedPrefs.getPreferences(contextRef.get()).edit()
                            .remove("id2")
                            .remove("rescuerMobile")
                            .remove("id1")
                            .remove("PREFS_RESCUER_IS_SINGPASS_LOGIN")
                            .remove("otpVerified")
                            .remove("Extra")
                            .apply()
                    ;
            if (progressDialog != null)
                progressDialog.dismiss();
            // The alert cannot be cancelled, so pressing OK, which leads to the login screen, is
            // the only way to leave it.
            alertDialog = new AlertDialog.Builder(contextRef.get()).setTitle("Verify Failed !")
                    .setMessage("Invalid Token or rescuerID. ")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        navigateToLogin(dialog, which);
                    })
                    .show();


        } else {
            ((LoginRescuer) contextRef.get()).navigateToMain(progressDialog);
        }
    }
}
