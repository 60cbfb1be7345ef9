/*
 * Short-lived screen that starts a CasePoller and routes its outcome. The launching screen passes
 * a NextScreen in the "lastPage" extra. Each CaseListener callback switches on it to open case
 * details, the full-screen alert or MainActivity, or to hand a result back to the caller, and most
 * callbacks then finish. The "appWasLoading" pref set in onCreate makes createIntent return null,
 * so no further poll screen is built. In this file only createIntent with clearLoadingFlag removes
 * that pref.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import base.BaseActivity;

import org.json.JSONObject;

import app.dispatch.CaseInfo;
import app.rescuer.tasks.LoadEntriesTask;
import app.util.CasePoller;
import app.util.CaseListener;
import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.rescuer.Alert.FullscreenAlertActivity;

public class PollScreenActivity extends BaseActivity implements CaseListener {
    /**
     * The screen that launched the poll; it decides where each callback goes.
     */
    public enum NextScreen { Main, Pending, Case }

    SharedPreferences prefs;
    NextScreen pageType;

    /**
     * Returns null while "appWasLoading" is set, so callers must handle null. With
     * clearLoadingFlag true it also removes the flag synchronously with commit, so the next call
     * returns an intent.
     */
    public static Intent createIntent(Context context, NextScreen page, boolean clearLoadingFlag) {
        final SharedPreferences prefs = EncryptedPrefs.getPreferences(context);

        if (!prefs.getBoolean("appWasLoading", false)) {
            Intent intent = new Intent(context, PollScreenActivity.class);
            intent.putExtra("lastPage", page);
            return intent;
        } else {
            if (clearLoadingFlag) prefs.edit().remove("appWasLoading").commit();
            return null;
        }
    }

    private void finishDelayed() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. The activity finishes 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    public void requestKeyguardDismiss() {
        // requestDismissKeyguard exists from API 27 (O_MR1). Older devices rely on the window
        // flags set in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(PollScreenActivity.this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    // On cancel or error, dismissal is requested again, so the prompt returns
                    // until the keyguard is dismissed.
                    requestKeyguardDismiss();
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                    requestKeyguardDismiss();
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    // Show-when-locked and turn-screen-on, already set in onCreate, are applied
                    // again once the keyguard is dismissed.
                    PollScreenActivity.this.setShowWhenLocked(true);
                    PollScreenActivity.this.setTurnScreenOn(true);
                }
            });
        }
    }

    @Override
    public void onCaseAccepted() {
        // pageType must have been set from the "lastPage" extra. Switching on a null enum throws
        // NullPointerException.
        switch (pageType) {
            case Main: {
                Intent intent = new Intent(this, FullscreenCaseDetailsActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so the details screen becomes
                // its only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
            case Case: {
                // Case only sets RESULT_OK. The finish below returns control to the caller, whose
                // result handling decides what follows.
                setResult(Activity.RESULT_OK, new Intent(this, FullscreenCaseDetailsActivity.class));
                break;
            }
            case Pending: {
                Intent intent = new Intent(this, FullscreenCaseDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
        }
        // Runs for every page type, so the poll screen never stays after acceptance.
        finish();
    }

    @Override
    public void onCasePending(JSONObject jsonObject, Bundle bundle) {
        CaseInfo caseInfo = new CaseInfo(jsonObject);

        // The boolean passed to FullscreenAlertActivity.createIntent is true only when polled from
        // Case. Pending starts nothing but still finishes.
        switch (pageType) {
            case Main: {
                startActivity(FullscreenAlertActivity.createIntent(this, caseInfo, false));
                break;
            }
            case Case: {
                startActivity(FullscreenAlertActivity.createIntent(this, caseInfo, true));
                break;
            }
        }

        finish();
    }

    @Override
    public void onFullScreenClosed() {
        finishDelayed();
    }

    @Override
    public void onShowMedia() {
        // Also reached when no case is open: back to the screen that polled.
        finish();
    }

    @Override
    public void onPollFailed() {
        // Like onFullScreenClosed, a failed poll closes the screen through the 1000 ms delay in
        // finishDelayed rather than at once.
        finishDelayed();
    }

    @Override
    public void onRequestNewMedia() {
        // Only Main finishes here. Case sets a result and Pending does nothing, so for those two
        // the poll screen stays open.
        switch (pageType) {
            case Main: {
                Intent intent = new Intent(this, FullscreenCaseDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case Case: {
                setResult(Activity.RESULT_OK, new Intent(this, FullscreenCaseDetailsActivity.class));
                break;
            }
            case Pending:
                //No changes here
                break;
        }
    }

    @Override
    public void onCaseClosed(JSONObject jsonObject, Bundle bundle) {
        switch (pageType) {
            case Main: {
                //Do Nothing
                break;
            }
            case Pending: {
                // Pending hands back a result intent with "closeActivity" true. Case opens
                // MainActivity with "gotoCase" instead.
                Intent intent = new Intent(this, FullscreenAlertActivity.class);
                intent.putExtra("closeActivity", true);
                setResult(Activity.RESULT_OK, intent);
                break;
            }
            case Case: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("gotoCase", true);
                startActivity(intent);
                break;
            }
        }
        // A stored "caseType" is reset to -1, the same value used as the default when reading it.
        if(prefs != null && prefs.getInt("caseType", -1) != -1){
            prefs.edit().putInt("caseType", -1).apply();
        }
        // Runs with the application object as context, which outlives this activity that finishes
        // on the next line.
        new LoadEntriesTask(RescuerApplication.getInstance()).execute();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 27 the same behaviour comes from window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Lock screen mode: shown over the keyguard while its dismissal is asked for.
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Dismissal is requested when the keyguard is showing, when the device is locked, or
            // when any secure lock is set up, even if the device is currently unlocked.
            if (keyguardManager.isKeyguardLocked() || keyguardManager.isDeviceLocked() || keyguardManager.isDeviceSecure()) {
                requestKeyguardDismiss();
            }
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.activity_poll_screen);

        // Read before polling starts, because the callbacks switch on it.
        pageType = (NextScreen) getIntent().getSerializableExtra("lastPage");

        prefs = EncryptedPrefs.getPreferences(this);
        // From here on createIntent returns null until a call with clearLoadingFlag removes the
        // flag.
        prefs.edit().putBoolean("appWasLoading", true).apply();

        // Started last, after pageType and prefs are set, because the callbacks read both.
        new CasePoller(this, this, null).startPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
