/*
 * Settings screen shell: onCreate binds the navigation bar, builds SettingsTabFragment with the
 * optional "TAG_PROFILE_TYPE" int from the launching intent, and places it in the content
 * container. onResume registers the activity with NotificationDispatcher and sets the
 * "appForeground" flag in EncryptedPrefs, and onPause clears that flag. The connectivity-test and
 * feedback callbacks share one AlertDialog field, so a new message replaces the one on screen.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.rescuer.ui.SettingsTabFragment;
import app.util.EncryptedPrefs;
import app.util.NotificationDispatcher;

import listeners.CaseUpdateListener;

import dashboard.BaseDashboardActivity;

/**
 * Hosts SettingsTabFragment inside the BaseDashboardActivity shell. While this screen is in front, it also
 * shows connectivity-test and feedback messages from NotificationDispatcher as dialogs.
 */
public class MoreActivity extends BaseDashboardActivity implements SettingsTabFragment.TravelModeListener, CaseUpdateListener {

    /**
     * Bound in bindViews. initFragment sets a listener on backButton, so bindViews must run before
     * it.
     */
    private ImageButton backButton;
    private TextView titleText;

    private SettingsTabFragment settingsFragment;

    private SharedPreferences prefs;

    public enum ProfileType {
        Profile,
        Link_Account,
        Sound,
        Notifications,
        Support,
        About,
        View_Submitted_Media
    }

    /**
     * One dialog reused by onConnectivityTest and onFeedbackUpdate. It is created on the first
     * message and dismissed in onDestroy.
     */
    private AlertDialog dialog;

    private void initFragment() {
        settingsFragment = new SettingsTabFragment();

        // Without extras the fragment gets no arguments. With extras but no "TAG_PROFILE_TYPE"
        // key, the Bundle.getInt default of 0 is copied.
        if (getIntent().getExtras() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("TAG_PROFILE_TYPE", getIntent().getExtras().getInt("TAG_PROFILE_TYPE"));
            settingsFragment.setArguments(bundle);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the button pops the fragment back stack the same
                // way the system back key does.
                onBackPressed();
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_navigation_bar_left);
        titleText = findViewById(R.id.txt_navigation_bar_title);
    }

    /**
     * Each replacement is added to the back stack, including the first one from onCreate. Back
     * presses undo them one at a time before the activity itself finishes.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.location_fragment_content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setActionBarTitle(String title) {
        this.titleText.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location);
        bindViews();
        initFragment();
        replaceFragment(settingsFragment);

        // onPause and onResume check prefs for null before writing to it.
        prefs = EncryptedPrefs.getPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (prefs != null) prefs.edit().putBoolean("appForeground", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so messages go to this screen whenever it returns to the
        // front.
        NotificationDispatcher.getInstance().setListener(MoreActivity.this);
        if (prefs != null) prefs.edit().putBoolean("appForeground", true).apply();
    }

    @Override
    protected void onDestroy() {
        // The message dialog goes with this screen's window.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onTravelModeUpdated() {

    }

    @Override
    public void onConnectivityTest(final String msg) {
        // A message that arrives while the activity is finishing is dropped instead of opening a
        // dialog on a closing window.
        if (isFinishing()) return;
        // runOnUiThread runs the block at once when already on the main thread and posts it there
        // otherwise. Dialogs may only be touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null)
                    dialog = new AlertDialog.Builder(MoreActivity.this).create();
                // A dialog still showing an earlier message is dismissed before its title, text
                // and button are replaced.
                if (dialog.isShowing()) dialog.dismiss();
                dialog.setTitle("Connectivity Testing");
                dialog.setMessage(msg);
                // The OK button only dismisses the dialog. The dialog object is kept for the next
                // message.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onNewAnnouncement(String msg) {

    }

    @Override
    public void onFeedbackUpdate(final String msg) {
        // Same flow as onConnectivityTest with a different title. Both write the same dialog
        // field, so the later message wins.
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null)
                    dialog = new AlertDialog.Builder(MoreActivity.this).create();
                if (dialog.isShowing()) dialog.dismiss();
                dialog.setTitle("Feedback Update");
                dialog.setMessage(msg);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
