/*
 * Entry screen that decides where the user goes next. On a compromised device it shows only a
 * blocking alert whose OK closes the screen. Otherwise it installs the Google security provider
 * asynchronously, runs the date check, requests phone-state permission, and sends a user with a
 * stored id straight to LoginPageActivity or MainActivity. Users without a stored id stay here and
 * choose bystander, rescuer, login or contact. Each resume on a clean device also runs a
 * background version check that can raise a non-cancellable update dialog.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.api.ResponderApi;
import app.common.DateRangeChecker;
import app.common.Logger;
import app.common.ServerVersionChecker;
import app.model.ApiResponse;
import app.model.VersionInfo;
import app.util.AndroidIdCipher;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.RootDetector;

import base.BaseNavigationActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import androidx.core.content.ContextCompat;

import org.json.JSONException;

import sg.gov.jalranix.RescuerApp.Login.LoginPageActivity;
import sg.gov.jalranix.RescuerApp.Login.TermsOfUse;

public class LoginMain extends BaseNavigationActivity implements ProviderInstaller.ProviderInstallListener {
    /**
     * Assigned only in onCreate, and only when the device passes the root check.
     */
    SharedPreferences preferences;
    /**
     * Set when the provider-error dialog (request code 1) returns, so that onPostResume retries
     * the provider install once.
     */
    private boolean resumedFromResult;
    /**
     * Reused across version checks, so repeated resumes update one dialog instead of stacking new
     * ones.
     */
    private AlertDialog updateDialog;

    @Override
    public void onProviderInstalled() {
        Logger.logError("Google Security Provider is installed");
    }

    /**
     * A user-resolvable error shows the Play services dialog with request code 1; its result later
     * triggers a retry through onActivityResult and onPostResume. Cancelling that dialog, or an
     * error that can't be resolved, only logs.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            googleApiAvailability.showErrorDialogFragment(this, errorCode, 1, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    logSecurityProviderMissing();
                }
            });
        } else {
            logSecurityProviderMissing();
        }
    }

    private void logSecurityProviderMissing() {
        Logger.logError("Google Security Provider is not installed");
    }

    /**
     * Its flags are written in doInBackground and read in onPostExecute; AsyncTask orders those
     * two calls, so no extra synchronisation is used.
     */
    private class VersionCheckTask extends AsyncTask<String, String, Void> {
        private boolean updateRequired;
        private boolean serverOk;

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... strings) {
            try {
                // Skips the network call when the activity is closing or no check is due. Both
                // flags then stay false, so onPostExecute does nothing.
                if (!isFinishing() && ServerVersionChecker.getInstance().isServerVersionCheckDue()) {
                    ApiResponse response = new ResponderApi(LoginMain.this).getOsData(VersionInfo.class);
                    if (response.isSuccess()) {
                        serverOk = true;
                        VersionInfo version = (VersionInfo) response.getData();
                        // Compares the hard-coded version string with the server's; a negative
                        // result marks an update as required. serverOk is set even when an update
                        // is needed.
                        int versionStatus = ServerVersionChecker.compareVersions("3.9.4", version.getVersion());
                        if(versionStatus < 0)
                            updateRequired = true;
                    }
                }
            } catch (JSONException | ApiException e) {
                ErrorLogger.logException(VersionCheckTask.class.getSimpleName(), e);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            // The check is marked done only after a successful response with no update needed, so
            // a pending update is checked and shown again on the next resume.
            if (updateRequired) {
                if (updateDialog == null) {
                    updateDialog = new AlertDialog.Builder(LoginMain.this).create();
                }
                // Skipped while the dialog is already showing, so a later resume doesn't reset an
                // open dialog.
                if (!(updateDialog.isShowing())) {
                    updateDialog.setTitle("New Version Available");
                    updateDialog.setMessage("Your current version does not support the latest features of the app, please download the latest version");
                    updateDialog.setCancelable(false);
                    updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = getPackageName();
                            try {
                                // Tries the store app's market URI first and falls back to the web
                                // page when no activity can handle it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    updateDialog.show();
                }
            } else if (serverOk) {
                ServerVersionChecker.getInstance().markServerVersionChecked();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to showErrorDialogFragment above.
        if (requestCode == 1) resumedFromResult = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);

        if(!RootDetector.isDeviceCompromised(this)) {
            ProviderInstaller.installIfNeededAsync(this, this);
            DateRangeChecker.check(this);
            preferences = EncryptedPrefs.getPreferences(this);
            // Requested only when not yet granted and no rationale is due, which covers the first
            // request and the case where the user asked not to be asked again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1010);
            routeUser();
        }else {
            showRootWarning();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The retry runs here, after the resume has finished, and the flag is cleared so later
        // resumes don't repeat it.
        if (resumedFromResult) ProviderInstaller.installIfNeededAsync(this, this);
        resumedFromResult = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts on every resume, but the task only calls the server when a check is due.
        if(!RootDetector.isDeviceCompromised(this))
            new VersionCheckTask().execute();
    }

    /**
     * Empty or whitespace-only strings also match, because * allows zero digits. For example, "
     * 123 " and "" count as numeric, while "-1" does not.
     */
    private boolean isNumeric(String s) {
        return s.trim().matches("^[0-9]*$");
    }

    /**
     * An empty id keeps the user on this screen. A non-empty id is first re-saved by
     * saveResolvedId. The user then goes to LoginPageActivity when the mobile number or name is
     * missing, unless the id is "-1"; in that case, as with a complete profile, MainActivity
     * opens.
     */
    private void routeUser() {
        String id = preferences.getString("id2", "");
        if (!id.equals("")) {
            saveResolvedId(preferences, id);
            String rescuerMobile = preferences.getString("rescuerMobile", ""), rescuerName = preferences.getString("rescuerName", "").trim();
            if ((rescuerMobile.equals("") || rescuerName.equals("")) && !id.equals("-1")) {
                startActivity(new Intent(this, LoginPageActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Ids that are all digits, or exactly "-1", are left as stored. Any other value is replaced by
     * its AndroidIdCipher.encrypt result, written with commit so it is saved before routing
     * continues.
     */
    private void saveResolvedId(SharedPreferences preferences, String id) {
        if (!isNumeric(id) && !id.equals("-1")) {
            String encryptedRescuerId = AndroidIdCipher.encrypt(getContentResolver(), id);
            preferences.edit().putString("id2", encryptedRescuerId).commit();
        }
    }

    /**
     * The TYPE extra tells TermsOfUse which flow to continue. Finishing removes this screen from
     * the back stack.
     */
    public void btnBystanderClicked(View view) {
        Intent intent = new Intent(this, TermsOfUse.class);
        intent.putExtra("TYPE", "BYSTANDER");
        startActivity(intent);
        finish();
    }

    public void btnContactUsClicked(View view) {
        sendContactEmail();
    }

    public void btnLoginClicked(View view) {
        Intent intent = new Intent(this, LoginRescuer.class);
        // Written synchronously with commit before LoginRescuer starts.
        preferences.edit().putBoolean("selectLogin", true).commit();
        startActivity(intent);
        finish();
    }

    public void btnRescuerClicked(View view) {
        Intent intent = new Intent(this, TermsOfUse.class);
        intent.putExtra("TYPE", "RESCUER");
        startActivity(intent);
        finish();
    }

    /**
     * Recipients go in EXTRA_EMAIL rather than in the URI; the split lets the string hold a
     * comma-separated list. The HTML body is turned into styled text by Html.fromHtml, and a
     * chooser is always shown.
     */
    private void sendContactEmail() {
        String email = "support@contact.example";
        String[] recipients = email.split(",");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        String subject = "myResponder Register/Login Issue";
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String text = "<p>Thank you for using myResponder. We are sorry for the inconvenience caused.</p>" +
                "<p><b>To help us understand the issue, please provide relevant screenshots and the details below.</b> " +
                "We will get back to you in 3-5 working days.</p>" +
                "<p>Mobile Number:</p>" +
                "<p>Date and time you encountered the issue:</p>" +
                "<p>What is the issue you encountered?</p>" +
                "<p>How did you encounter the issue?</p>" +
                "<p>Step 1:</p>" +
                "<p>Step 2:</p>" +
                "<p>Step 3:</p>" +
                "<p>Step 4:</p>" +
                "<p>Step 5:</p>";
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
        startActivity(Intent.createChooser(intent, "Choose an email client"));
    }

    /**
     * Repeats the root check. The alert can't be cancelled, and its only button finishes the
     * activity.
     */
    private void showRootWarning(){
        if(RootDetector.isDeviceCompromised(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("ALERT !")
                    .setMessage("We detected the application is run either in an emulator or a rooted device or root application had installed in this device ")
                    .setCancelable(false)
                    .setPositiveButton("OK", this::onExitConfirmed).show();
        }
    }

}
