/*
 * Shows a message-only alert dialog over the screen, and Check Details sends the rescuer to the
 * case in MainActivity. The isAppForeground extra is kept in the shared static field, and at
 * creation also in preferences. The later Cancel button reads the static to decide whether to send
 * the task to the back. Every close of the dialog cancels notification 1 and finishes the screen.
 */
package sg.gov.jalranix.rescuer.Alert;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;

/**
 * Dialog-only alert showing the alertmsg extra. A later alert delivered to the open screen
 * replaces the open dialog in onNewIntent rather than stacking another one.
 */
public class CustomAlertActivity extends AlertBaseActivity
{
    /**
     * Set in onCreate before any dialog exists, since both dialogs' listeners cancel through it.
     */
    NotificationManager notificationManager;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays empty when the intent has no alertmsg extra, giving a dialog with only a title and
        // a button.
        String message = "";
        Intent intent = getIntent();
        SharedPreferences prefs = EncryptedPrefs.getPreferences(this);

        appForeground = intent.getBooleanExtra("isAppForeground", false);
        // The same flag is kept in preferences for code outside this screen; onNewIntent updates
        // only the static field.
        prefs.edit().putBoolean("appForeground", appForeground).apply();

        if (intent.hasExtra("alertmsg"))
        {
            message = intent.getStringExtra("alertmsg");
        }

        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher_new)
                .setMessage(message)
                .setPositiveButton("Check Details", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(CustomAlertActivity.this, MainActivity.class);
                        intent.putExtra("gotoCase", true);
                        // MainActivity opens in a fresh task with gotoCase set, replacing
                        // everything under it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Set before this screen pauses, so the base onPause stores null rather
                        // than false in activityResumed.
                        alertHandled = true;
                        notificationManager.cancel(1);
                    }
                })
                .create();

        // With outside taps ignored, the dialog closes only through its buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                notificationManager.cancel(1);
                // Finishing here also covers the positive button, since an AlertDialog button
                // dismisses the dialog after its click handler runs.
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        String message = "";

        // Overwrites the flag from the first intent; Cancel below reads this latest value.
        appForeground = intent.getBooleanExtra("isAppForeground", false);

        if (intent.hasExtra("alertmsg"))
        {
            message = intent.getStringExtra("alertmsg");
        }

        // A shown dialog keeps the buttons it was laid out with, so a fresh one takes the new set;
        // the old one goes without its listener, which would finish this screen.
        alertDialog.setOnDismissListener(null);
        alertDialog.dismiss();
        alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(R.string.app_name);
        alertDialog.setIcon(R.mipmap.ic_launcher_new);
        alertDialog.setMessage(message);

        // The Cancel button exists only once a second intent has arrived.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Check Details", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(CustomAlertActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("gotoCase", true);
                startActivity(intent);

                alertHandled = true;
                notificationManager.cancel(1);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // When the alert came while the app was not in front, the whole task goes behind
                // other apps before the dialog closes and this screen finishes.
                if (!appForeground)
                {
                    moveTaskToBack(true);
                }

                alertHandled = true;
                notificationManager.cancel(1);
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                notificationManager.cancel(1);
                finish();
            }
        });
        alertDialog.show();
    }
}
