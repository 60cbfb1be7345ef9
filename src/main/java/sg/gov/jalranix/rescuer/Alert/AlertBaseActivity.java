/*
 * Base for alert screens. It wakes the screen and shows over the lock screen on create and on each
 * new intent. Shared static fields track whether an alert screen is resumed and whether its alert
 * was acted on.
 */
package sg.gov.jalranix.rescuer.Alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import base.BaseActivity;

public class AlertBaseActivity extends BaseActivity
{
    static Boolean appForeground;
    /**
     * Has three states: true while an alert screen is resumed, false once paused with the alert
     * unanswered, and null once paused after it was handled. It is also null before any resume.
     */
    public static Boolean activityResumed;
    static Boolean alertHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        boolean dontGoBackToApp = intent.getBooleanExtra("dontGoBackToApp", true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (alertHandled)
        {
            activityResumed = null;
        }
        else
        {
            activityResumed = false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        activityResumed = true;
        alertHandled = false;
    }
}
