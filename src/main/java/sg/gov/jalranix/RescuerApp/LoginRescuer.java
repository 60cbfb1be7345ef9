/*
 * Runs the rescuer login inside a WebView and exposes a JavaScript bridge named "Android" to the
 * page. onCreate picks the login page from the IS_SINGPASS_LOGIN extra, loads it, and starts SMS
 * user consent so an incoming OTP message can be offered to the user for approval. An approved
 * message returns through onActivityResult; its digits are extracted and pushed into the page by
 * running a page script. The public methods show native dialogs, run page scripts or store the
 * returned ids in encrypted preferences. Registration moves on to LoginPageActivity, while
 * navigateToMain ends the flow at MainActivity.
 */
package sg.gov.jalranix.RescuerApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.ResponderApi;
import app.bridge.JsBridge;
import app.common.DateRangeChecker;
import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;

import base.BaseNavigationActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import sg.gov.jalranix.RescuerApp.Login.LoginPageActivity;
import sg.gov.jalranix.rescuer.BroadcastReceiver.SMSReceiver;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;

import app.tasks.listener.Task;

public class LoginRescuer extends BaseNavigationActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Holds the latest token-result dialog so navigateToMain and onDestroy can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set after the first load so the WebView is configured only once; later calls to
     * loadLoginPage only reload the URL.
     */
    private boolean pageLoaded = false;
    private SharedPreferences preferences;
    private boolean isSingpassLogin;
    private String otpCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_rescuer);
        if (getIntent() != null && getIntent().getExtras() != null){
            isSingpassLogin = getIntent().getExtras().getBoolean("IS_SINGPASS_LOGIN");
        }
        Toolbar toolbar = findViewById(R.id.toolbar_loginrescuer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = EncryptedPrefs.getPreferences(this);
        webView = findViewById(R.id.wv_login_rescuer);
        progressBar = findViewById(R.id.pb_singpass);
        loadLoginPage();
        // The listener receives the consent intent from SMSReceiver and launches it on the UI
        // thread; onStop clears it.
        SMSReceiver.setConsentListener(this::launchOnUiThread);
        // Passing null accepts a consent prompt for a message from any sender. Both callbacks are
        // empty, so a failed start just leaves autofill off.
        Task<Void> consentTask = SmsRetriever.getClient(this).startSmsUserConsent(null);
        consentTask.addSuccessListener(LoginRescuer::onSmsSuccess);
        consentTask.addFailureListener(LoginRescuer::onSmsError);
    }

    private static void onSmsError(Exception exception) {
    }

    private static void onSmsSuccess(Void param) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadLoginPage(){
        if(!pageLoaded){
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Makes the bridge reachable from page scripts as window.Android; this relies on
            // JavaScript being enabled above.
            webView.addJavascriptInterface(new JsBridge(this), "Android");
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webView.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
        // The server root comes from ResponderApi and the flag picks the path; for example, true
        // gives the root plus "/mobile/singpasslogin".
        String loginUrl = ResponderApi.getServerRoot(this) + (isSingpassLogin ? "/mobile/singpasslogin" : "/mobile/ChooseLogin");
        webView.loadUrl(loginUrl);
        pageLoaded = true;
    }

    /**
     * A non-empty number gets a confirmation dialog. The number is HTML-escaped before being
     * bolded into the message, and OK runs the page's proceedSendingNumber() on the UI thread. A
     * null or empty number gets an alert instead. Either dialog is shown only if the activity
     * isn't finishing, and its message view is centred after showing, because it exists only then.
     */
    public void showConfirmation(String phoneNo){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRescuer.this);

        if(phoneNo !=null && phoneNo.length()>0)
        {
            String message = "A One-time Password will be <br/>sent to +65 <b>" + Html.escapeHtml(phoneNo) + "</b>";
            builder.setTitle("CONFIRM MOBILE NUMBER")
                    .setMessage(Html.fromHtml(message))
                    .setNegativeButton("Cancel", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(webView!=null)
                                    webView.loadUrl("javascript:proceedSendingNumber()");
                                }
                            });
                        }
                    })
                    .create();
        }
        else
        {
            builder.setTitle("ALERT")
                    .setMessage("Mobile number must be filled!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
        }
        if (!isFinishing()) {
            AlertDialog alertDialog = builder.show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Input is limited to 8 characters of number input. Submit passes the text to the page through
     * sendMobileNumber, and Cancel does nothing. The EditText gets 19 dp of side padding through
     * setView after the dialog is created.
     */
    public void showEnterMobileNumberDialog(String prefixedOldNumber) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setMaxLines(1);
        editText.setHint("old mobile number");
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(8);
        editText.setFilters(filters);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("CONFIRMATION")
                .setMessage(prefixedOldNumber)
                .setNegativeButton("Cancel", LoginRescuer::ignoreDialogClick)
                .setPositiveButton("Submit", (d, which) -> onMobileNumberSubmitted(editText, d, which))
                .create();
        int padding = (int) DateRangeChecker.dpToPx(this, 19);
        dialog.setView(editText, padding, 0, padding, 0);
        dialog.show();
    }

    private static void ignoreDialogClick(DialogInterface d, int which) {

    }

    private void onMobileNumberSubmitted(EditText editText, DialogInterface d, int which) {
        sendMobileNumber(editText.getText().toString());
        d.dismiss();
    }


    /**
     * Shows the message text as given in a plain alert whose OK only closes it.
     */
    public void showErrorRequestOtp(String errorMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRescuer.this);

        builder.setTitle("ALERT")
                .setMessage(errorMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        builder.show();
    }

    /**
     * Delegates to registerWithToken with a null third argument.
     */
    public void register(final String id2, final String id1){
        registerWithToken(id2, id1, null);
    }

    /**
     * Compares the encrypted form of the stored id1 with the incoming id1, ignoring case. If the
     * encrypted value is null or empty, or the two match, the flags are set and id2 is stored as
     * given. id1 and Extra are stored as AndroidIdCipher.decrypt results, and LoginPageActivity
     * opens. A mismatch shows an alert whose OK closes this screen without storing anything.
     */
    public void registerWithToken(final String id2, final String id1, final String extra){
        String userId1 = AndroidIdCipher.encrypt(getContentResolver(), preferences.getString("id1", ""));
        if (userId1 != null && !userId1.equals("")){
            if (userId1.equalsIgnoreCase(id1)){
                // apply writes to disk asynchronously, but the new values are visible in memory at
                // once to LoginPageActivity.
                preferences.edit()
                        .putBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", true)
                        .putBoolean("singpassVerified", true)
                        .putString("id2", id2)
                        .putString("id1", AndroidIdCipher.decrypt(getContentResolver(), id1))
                        .putString("Extra", AndroidIdCipher.decrypt(getContentResolver(), ERTokenFetcher.getHashString(id1+":"+id2)))
                        .apply();
                startActivity(new Intent(this, LoginPageActivity.class));
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginRescuer.this);
                builder.setTitle("ALERT")
                        .setMessage("We detect your nric is diff, please make sure ur account is match")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
                builder.show();
            }
        } else {
            preferences.edit()
                    .putBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", true)
                    .putBoolean("singpassVerified", true)
                    .putString("id2", id2)
                    .putString("id1", AndroidIdCipher.decrypt(getContentResolver(), id1))
                    .putString("Extra", AndroidIdCipher.decrypt(getContentResolver(), ERTokenFetcher.getHashString(id1+":"+id2)))
                    .apply();
            startActivity(new Intent(this, LoginPageActivity.class));
            finish();
        }
    }

    /**
     * Opens WebViewScreenActivity with title and url extras; this screen stays open underneath.
     */
    public void showWebPage(String title, String url){
        Intent intent = new Intent(this, WebViewScreenActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Starts MainActivity and finishes this screen, then dismisses the stored token dialog and the
     * given progress dialog so neither stays attached to the closing window.
     */
    public void navigateToMain(ProgressDialog progressDialog){
        startActivity(new Intent(this, MainActivity.class));
        finish();
        if (null != dialog) {
            dialog.dismiss();
        }
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    /**
     * On success, shows a non-cancellable 160 by 160 dp success layout that stays until
     * navigateToMain or onDestroy dismisses it. On failure, shows the failed layout with a
     * try-again button that only closes the dialog. Either way, the new dialog replaces the one
     * held in dialog.
     */
    public void onTokenVerified(boolean success){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRescuer.this);
        LayoutInflater inflater = getLayoutInflater();
        if (success) {
            builder.setView(inflater.inflate(R.layout.success_dialog_register, null));
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) DateRangeChecker.dpToPx(this, 160), (int) DateRangeChecker.dpToPx(this, 160));
            }
        } else {
            builder.setView(inflater.inflate(R.layout.failed_dialog_register, null))
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Runs the page's SubmitAutoFillOTP with the code placed inside a quoted string literal. The
     * call is posted to the UI thread because WebView must be used there, which lets this method
     * be called from any thread.
     */
    public void fillOtp(String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:SubmitAutoFillOTP('" + code + "');");
            }
        });
    }

    /**
     * Unlike the OK button in showConfirmation, this passes the number to proceedSendingNumber as
     * an argument.
     */
    public void sendMobileNumber(String number) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:proceedSendingNumber('" + number + "')");
            }
        });
    }

    /**
     * Moves consent intents from SMSReceiver's listener onto the UI thread before starting the
     * consent screen with request code 2, the code that onActivityResult checks.
     */
    private void launchOnUiThread(Intent intent) {
        runOnUiThread(() -> launchForResult(intent));
    }

    private void launchForResult(Intent intent) {
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop so that a later consent intent is not launched from a stopped activity.
        SMSReceiver.clearConsentListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open token dialog from outliving its window.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is read; a denial or any other result does nothing. A
        // message without the marker text checked below is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            // Keep only the digits of the SMS as the OTP
            if (message != null && message.contains("myResponder")) {
                // For example, a message with the marker and "OTP 123456." leaves "123456", which
                // is kept in otpCode and sent to the page.
                message = message.replaceAll("[^0-9]", "");
                otpCode = message;
                fillOtp(otpCode);
            }
        }
    }
}
