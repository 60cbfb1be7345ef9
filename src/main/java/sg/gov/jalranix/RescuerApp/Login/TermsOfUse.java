/*
 * Shows bundled terms-of-use HTML in a WebView with JavaScript and a JsBridge exposed under the
 * name "Android". The screen's two actions are proceed and goBack. proceed opens the rescuer login
 * for a "RESCUER" type; for any other type it resets the stored ids in the background and restarts
 * at MainActivity. Going back always returns to LoginMain.
 */
package sg.gov.jalranix.RescuerApp.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import base.BaseNavigationActivity;

import app.bridge.JsBridge;

import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.LoginMain;
import sg.gov.jalranix.RescuerApp.LoginRescuer;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;

public class TermsOfUse extends BaseNavigationActivity {
    private String userType = "";
    private boolean inProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        Toolbar toolbar = findViewById(R.id.toolbar_tou);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The user type comes from the "TYPE" intent extra and decides the branch taken in
        // proceed.
        userType = getIntent().getStringExtra("TYPE");
        //Set HTML page for WebView
        WebView termsView = findViewById(R.id.login_tou);
        termsView.getSettings().setJavaScriptEnabled(true);
        // The bridge object is reachable from page scripts as the global name Android, which needs
        // JavaScript enabled on the line before.
        termsView.addJavascriptInterface(new JsBridge(TermsOfUse.this),"Android");
        termsView.loadUrl("file:///android_asset/loginterms.html");
    }

    @Override
    public void onBackPressed(){
        // Back does not simply finish: it opens LoginMain and then closes this screen.
        startActivity(new Intent(TermsOfUse.this, LoginMain.class));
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

    /**
     * Runs the same path as the hardware back key.
     */
    public void goBack(){
        this.onBackPressed();
    }

    /**
     * The inProgress flag is checked on entry and cleared again before the method returns.
     */
    public void proceed(){
        if(inProgress)
            return;
        inProgress = true;
        if(userType.equals("RESCUER")) {
            Intent rescuer = new Intent(this, LoginRescuer.class);
            startActivity(rescuer);
        }else{
            new ResetProfileTask().execute();
        }
        inProgress = false;
    }

    private class ResetProfileTask extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences prefs = EncryptedPrefs.getPreferences(RescuerApplication.getAppContext());

            // Stores id2 as "-1" and replaces id1 and Extra. The Extra hash input ":-1" has the
            // same id1:id2 shape that LoginPageActivity hashes, here with id2 set to "-1".
            prefs.edit().putString("id2", "-1").putString("id1", AndroidIdCipher.decrypt(TermsOfUse.this.getContentResolver(), "")).
                    putString("Extra", AndroidIdCipher.decrypt(TermsOfUse.this.getContentResolver(), ERTokenFetcher.getHashString(":-1"))).apply();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(TermsOfUse.this);
            progressDialog.setMessage("Updating profile");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // Starting from the application context with CLEAR_TASK and NEW_TASK leaves
            // MainActivity as the only activity; finish then closes this screen explicitly.
            Intent main = new Intent(TermsOfUse.this.getApplication(), MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TermsOfUse.this.startActivity(main);
            TermsOfUse.this.finish();
        }
    }
}
