/*
 * Screen where a rescuer checks and edits their profile before finishing sign-up. On creation it
 * fetches the saved profile in the background and fills the name, mobile and email boxes and the
 * option toggles. Text watchers on the three boxes keep validity flags that decide whether the
 * register button is enabled. Submitting sends all fields to a second background task, which
 * writes local preferences, posts the profile and opens the thank-you screen when the reply code
 * is "0". Both tasks share one progress dialog field, which onDestroy dismisses.
 */
package sg.gov.jalranix.RescuerApp.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseNavigationActivity;

import app.model.ServiceResult;
import app.api.ResponderApi;
import app.util.AndroidIdCipher;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.Cases.TextInputActivity;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;
import sg.gov.jalranix.rescuer.widget.LoginItem;

public class LoginPageActivity extends BaseNavigationActivity {
    SharedPreferences prefs;
    EditText userIdBox, mobileBox, emailBox;
    TextView registerButton;
    ImageView checkNoImage;
    /**
     * Validity flags read by updateSubmitButton. emailValid starts true while the other two start
     * false, so the button turns on once valid name and mobile entries have been seen, even before
     * the email box is touched.
     */
    boolean mobileValid = false;
    boolean emailValid = true;
    boolean nameValid = false;
    ProgressDialog progressDialog;
    /**
     * Set when the profile update fails with an ApiException whose message contains "Connection".
     */
    boolean connectionFailed;
    /**
     * Profile values loaded by FetchProfileTask and pushed into the toggles. knowsCpr is also what
     * UpdateProfileTask stores and forwards, so it carries the fetched value, not the toggle state
     * at submit time.
     */
    private boolean knowsCpr, knowsAed, knowsFireFighting, knowsFirstAid, firstMediaNotified;
    private boolean emailSubscribed, smsSubscribed, criticalAlertSubscribed;
    private LoginItem knowCprItem, knowAedItem, knowFirstAidItem, knowFireFightingItem, medicalCaseItem, fireAlertItem,
            firstMediaItem, emailSubscriptionItem, smsNotificationItem, criticalAlertItem;

    private ConnectivityManager connectivityManager;

    /**
     * Must run before setupTextWatchers, which attaches listeners to the boxes found here. The
     * register button starts disabled until the watchers report valid input.
     */
    private void initViews(){
        userIdBox = findViewById(R.id.user_id_textbox_login);
        mobileBox = findViewById(R.id.mobile_no_textbox_login);
        emailBox = findViewById(R.id.email_textbox_login);
        registerButton = findViewById(R.id.btn_register_done);
        ImageView checkYesImage = findViewById(R.id.img_cb_yes);
        checkNoImage = findViewById(R.id.img_cb_no);
        checkNoImage.setImageResource(R.drawable.checkbox_checked);

        knowAedItem = findViewById(R.id.knowAED);
        knowCprItem = findViewById(R.id.knowCPR);
        knowFirstAidItem = findViewById(R.id.knowBasicFirstAid);
        knowFireFightingItem = findViewById(R.id.knowBasicFireFighting);
        medicalCaseItem = findViewById(R.id.medical);
        fireAlertItem = findViewById(R.id.fire);
        firstMediaItem = findViewById(R.id.firstMediaSubmitted);
        emailSubscriptionItem = findViewById(R.id.emailSubscription);
        smsNotificationItem = findViewById(R.id.smsNotification);
        criticalAlertItem = findViewById(R.id.criticalAlert);

        knowCprItem.setText("Know CPR");
        knowAedItem.setText("Know AED");
        knowFirstAidItem.setText("Know Basic First Aid");
        knowFireFightingItem.setText("Know Basic Fire Fighting");
        medicalCaseItem.setText(getString(R.string.medical_cardiac_case));
        fireAlertItem.setText("Fire (Rubbish Chute/Bin)");
        firstMediaItem.setText(getString(R.string.fire_media_notification));
        emailSubscriptionItem.setText(getString(R.string.email_subscription));
        emailSubscriptionItem.setVisibility(View.VISIBLE);
        smsNotificationItem.setText("SMS notification");
        criticalAlertItem.setText("Bypass Silent");

        registerButton.setEnabled(false);
    }

    /**
     * Enables the button only when all three validity flags are true; any single invalid field
     * disables it again.
     */
    private void updateSubmitButton(){
        if (nameValid && emailValid && mobileValid){
            registerButton.setEnabled(true);
        }
        else{
            registerButton.setEnabled(false);
        }
    }

    private void setupTextWatchers(){

        userIdBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit resets nameValid to false and sets it true only when every check
                // passes. For example "Null" lowercases to "null" and is rejected, "a  " trims to
                // length 1 and is rejected, and "Ann" passes.
                String input = s.toString();
                nameValid = false;
                // The pattern allows only letters, digits, spaces and the few other characters it
                // lists; anything else gets the special-character error. The empty string matches
                // the pattern, so it reaches the "Please enter name" branch.
                if(input.matches("^[a-zA-Z0-9-_ ]*$")){
                    if (input.length() > 0){
                        if(input.toLowerCase().equals("null"))
                            userIdBox.setError("Please do not enter null as name");
                        else if (input.trim().length() < 3){
                            userIdBox.setError("Please enter at least 3 characters for name");
                        }
                        else{
                            nameValid = true;
                        }
                    }
                    else if (TextUtils.isEmpty(input)) {
                        userIdBox.setError("Please enter name");
                    }
                }
                else{
                    userIdBox.setError("Please do not enter special characters");
                }
                updateSubmitButton();
            }
        });

        mobileBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the box again rather than the Editable argument; both hold the same text
                // here. The rule itself lives in ErrorLogger.isValidMobile.
                if (ErrorLogger.isValidMobile(mobileBox.getText().toString())){
                    mobileValid = true;
                }
                else{
                    mobileValid = false;
                    mobileBox.setError("Please enter a valid 8 digit mobile number");
                }
                updateSubmitButton();
            }
        });

        emailBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = emailBox.getText().toString();
                // A well-formed address passes; blank or whitespace-only input gets the "Please
                // enter email" error, and anything else gets the invalid-address error. Both
                // failing cases clear emailValid.
                if (TextInputActivity.isValidEmail(email)){
                    emailValid = true;
                }
                else if(email.trim().equals("")){
                    emailValid = false;
                    emailBox.setError("Please enter email");
                }
                else{
                    emailValid = false;
                    emailBox.setError("Please enter a valid email address");
                }
                updateSubmitButton();
            }
        });
    }

    /**
     * Guards against a null field before any task has run and against an already-closed dialog, so
     * onDestroy can call it at any time.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onClickCheckYes(View view){
    }

    public void onClickCheckNo(View view){
    }

    /**
     * Maps both a real null and the literal text "null" to an empty string. A JSON null read
     * through optString comes back as that text, so the box shows empty instead.
     */
    private String nullToEmpty(String value){
        if(value == null || value.equals("null")){
            return "";
        }
        return value;
    }

    /**
     * Reports offline when the connectivity service could not be obtained, when there is no active
     * network, or when that network is not connected.
     */
    protected boolean isNetworkAvailable() {
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * When offline, the connection message is shown and the error number is dropped; otherwise the
     * number appears in brackets, for example "(503)".
     */
    public void showUpdateError(int errorNo) {
        if(!isNetworkAvailable()){
            Toast.makeText(this, "You need to connect to Internet to use this App.", Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(this, "Unable to update profile at this time ("+errorNo+"). Please try again later.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes thirteen strings whose positions must match the order onClickLogin passes them: 0
     * name, 1 mobile, 2 email, then ten toggle states as "true" or "false" text. It returns null
     * on any caught failure, which onPostExecute reports as 503.
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, ServiceResult> {

        @Override
        protected ServiceResult doInBackground(String... strings) {
            ServiceResult serviceResult = null;

            ResponderApi responderApi = new ResponderApi(LoginPageActivity.this);

            // Builds the "Extra" preference from the stored id1 and id2. id1 goes through
            // AndroidIdCipher.encrypt, is joined to id2 with a colon, and the hash of that string
            // is passed through AndroidIdCipher.decrypt.
            String id2 = prefs.getString("id2", "");
            String id1 = AndroidIdCipher.encrypt(getContentResolver(), prefs.getString("id1", ""));
            String joinedIds = id1 + ":" + id2;
            String extraHash = AndroidIdCipher.decrypt(getContentResolver(), ERTokenFetcher.getHashString(joinedIds));

            // These preferences are written before the network call, so they stay saved even when
            // the update later fails. The email comes from strings[2], and the CPR flag comes from
            // the fetched knowsCpr field, not from the toggle.
            prefs.edit().putBoolean("showAED", true)
                    .putBoolean("rescuerKnowsCPR", knowsCpr)
                    .putString("caseStatus", "noCase")
                    .putString("rescuerEmail", strings[2])
                    .putInt("rescuerMode", 1)
                    .putInt("rescuerCategory", 1).putString("Extra", extraHash).apply();

            JSONObject rescuer = new JSONObject();
            try {
                // putOpt skips a null value, so a missing entry is simply left out. Toggle states
                // are sent as "true" or "false" strings, while singpassVerified is sent as a real
                // boolean read from preferences.
                rescuer.putOpt("Name", strings[0]);
                rescuer.putOpt("Mobile", strings[1]);
                rescuer.putOpt("Email", strings[2]);
                rescuer.putOpt("KnowsCPR", strings[3]);
                rescuer.putOpt("KnowsAED", strings[4]);
                rescuer.putOpt("KnowsBasicFirstAid", strings[5]);
                rescuer.putOpt("KnowsBasicFireFighting", strings[6]);
                rescuer.putOpt("CardiacArrestAlert", strings[7]);
                rescuer.putOpt("FireAlert", strings[8]);
                rescuer.putOpt("FirstMediaNotification", strings[9]);
                rescuer.putOpt("EmailSubscription", strings[10]);
                rescuer.putOpt("SMSNotification", strings[11]);
                rescuer.putOpt("CriticalAlert", strings[12]);
                rescuer.putOpt("singpassVerified",prefs.getBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", false));
                serviceResult = responderApi.updateProfileAndCache(rescuer);

            } catch (JSONException e) {
                ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                // Only the message text separates connection failures from other API errors. In
                // both cases serviceResult stays null.
                if (e.getMessage().contains("Connection")) {
                    connectionFailed = true;
                }
                ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e);
            }
            return serviceResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginPageActivity.this);
            progressDialog.setMessage("Updating rescuer profile");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ServiceResult serviceResult) {
            progressDialog.dismiss();
            if (serviceResult != null && serviceResult.getJsonObject() != null) {

                // Three outcomes: Code "0" means success; any other code is shown as 503; a
                // missing Code shows the HTTP status from the response model. For example, a reply
                // with no Code and status 401 shows "(401)".
                String code = serviceResult.getJsonObject().optString("Code", null);
                if (code != null) {
                    if (code.equals("0")) {
                        Toast.makeText(LoginPageActivity.this, "Update success!", Toast.LENGTH_SHORT).show();
                        Intent complete = new Intent(LoginPageActivity.this, LoginRescuerMessage.class);
                        // Forwards the CPR flag so the next screen receives the value loaded from
                        // the profile.
                        complete.putExtra("knowsCPR", knowsCpr);
                        startActivity(complete);
                    } else {
                        showUpdateError(503);
                    }
                } else {
                    showUpdateError(serviceResult.getResponseModel().getStatusCode());
                }

            } else {
                showUpdateError(503);
            }
        }
    }

    /**
     * Email is checked only when the email subscription toggle is on, using the platform's
     * EMAIL_ADDRESS pattern; with the toggle off, a blank email still passes. Name only has to be
     * non-empty here, because the stricter name rules are enforced by keeping the button disabled.
     */
    public void onClickLogin(View view){
        String name = userIdBox.getText().toString();
        String mobile = mobileBox.getText().toString();
        String email = emailBox.getText().toString();

        if(!emailSubscriptionItem.isOn() || (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {

            if (!TextUtils.isEmpty(name)) {
                // The argument order defines the array indices read in
                // UpdateProfileTask.doInBackground; reordering either side without the other sends
                // values under the wrong JSON keys.
                new UpdateProfileTask().execute(name, mobile, email,
                        Boolean.toString(knowCprItem.isOn()), Boolean.toString(knowAedItem.isOn()), Boolean.toString(knowFirstAidItem.isOn()),
                        Boolean.toString(knowFireFightingItem.isOn()), Boolean.toString(medicalCaseItem.isOn()), Boolean.toString(fireAlertItem.isOn()),
                        Boolean.toString(firstMediaItem.isOn()), Boolean.toString(emailSubscriptionItem.isOn()), Boolean.toString(smsNotificationItem.isOn()),
                        Boolean.toString(criticalAlertItem.isOn()));
            } else {
                Toast.makeText(LoginPageActivity.this, "Name field is required in order to proceed login", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(LoginPageActivity.this, "Email field is required in order to receive surveys", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setupTextWatchers();
        // The connectivity manager and preferences must be ready before the tasks use them:
        // isNetworkAvailable reads the first, and UpdateProfileTask reads the second.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs = EncryptedPrefs.getPreferences(this);
        // Fetching starts right away, and its dialog takes over the shared progressDialog field
        // until the result arrives.
        new FetchProfileTask().execute();
    }

    @Override
    protected void onDestroy(){
        // Closes whichever task's dialog is still showing, so it does not outlive the activity's
        // window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    private class FetchProfileTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject profile = null;
            try {
                profile = new ResponderApi(LoginPageActivity.this).getProfile();
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(FetchProfileTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(FetchProfileTask.class.getSimpleName(), e);
            }
            return profile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginPageActivity.this);
            progressDialog.setMessage("Retrieving rescuer profile");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            dismissProgress();

            if (result != null) {
                String name = null;
                String mobile = null;
                String email = null;
                try {
                    // getJSONObject throws when "Profile" is absent; the catch below then leaves
                    // name, mobile and email null, but the posted update still runs.
                    JSONObject profile = result.getJSONObject("Profile");
                    // The fields are filled whenever the profile carries the isShowFire flag,
                    // whether true or false. Otherwise name, mobile and email stay null and the
                    // toggles keep their current values.
                    if (profile.has("isShowFire")) {
                        name = profile.optString("name", "");
                        mobile = profile.optString("mobile", "");
                        email = nullToEmpty(profile.optString("email", ""));
                        knowsCpr = profile.optBoolean("knowsCpr", false);
                        knowsAed = profile.optBoolean("knowsAED", false);
                        knowsFireFighting = profile.optBoolean("knowsBasicFireFighting", false);
                        knowsFirstAid = profile.optBoolean("knowsBasicFirstAID", false);
                        AppPrefs.getInstance().setNeedToShowFire(profile.optBoolean("isShowFire"));
                        // When showMedia is false, the media toggle is hidden and
                        // firstMediaNotified keeps its default of false.
                        if (profile.optBoolean("showMedia"))
                            firstMediaNotified = profile.optBoolean("firstMediaSubmittedNotification", false);
                        else
                            firstMediaItem.setVisibility(View.GONE);

                        emailSubscribed = profile.optBoolean("emailSubscription", false);
                        smsSubscribed = profile.optBoolean("SMSNotification", false);
                        criticalAlertSubscribed = profile.optBoolean("criticalAlert", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String profileName = name;
                final String profileMobile = mobile;
                final String profileEmail = email;
                // The handler is created on the main thread, so the update runs on it after the
                // current message. Setting the box text fires the TextWatchers, which recompute
                // the validity flags and the register button state from the loaded profile.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the name goes through nullToEmpty again; mobile and email are set
                        // as they are, and email was already cleaned on read.
                        userIdBox.setText(nullToEmpty(profileName));
                        mobileBox.setText(profileMobile);
                        emailBox.setText(profileEmail);
                        knowCprItem.setIsOn(knowsCpr);
                        knowAedItem.setIsOn(knowsAed);
                        knowFireFightingItem.setIsOn(knowsFireFighting);
                        knowFirstAidItem.setIsOn(knowsFirstAid);
                        firstMediaItem.setIsOn(firstMediaNotified);

                        emailSubscriptionItem.setIsOn(emailSubscribed);
                        smsNotificationItem.setIsOn(smsSubscribed);
                        criticalAlertItem.setIsOn(criticalAlertSubscribed);
                    }
                });
            }
        }

    }
}
