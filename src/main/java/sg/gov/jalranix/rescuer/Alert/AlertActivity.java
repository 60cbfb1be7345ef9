/*
 * Asks the rescuer whether they have arrived, using a notification and a dialog shown together
 * over the lock screen. Answering Yes marks the case arrived and restarts MainActivity with the
 * original extras. Any other way of closing the dialog clears the notification and ends the
 * screen.
 */
package sg.gov.jalranix.rescuer.Alert;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.util.EncryptedPrefs;
import base.BaseActivity;

import androidx.core.app.NotificationCompat;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class AlertActivity extends BaseActivity {
    /**
     * Used both to post and to cancel the notification, so the two must stay equal.
     */
    int notificationId = 2;
    AlertDialog alertDialog;

    private void showAlertNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The tone picked in Sound, read as AlertPlayer reads it; empty means the default ringtone.
        SharedPreferences prefs = EncryptedPrefs.getPreferences(this);
        String tone = prefs.getString("userPrefRingtoneUri", prefs.getString("prefsDefaultUri", ""));

        android.app.Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Have you arrived yet?")
                .setSound(tone.equals("") ? RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE) : Uri.parse(tone)).setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker("Have you arrived yet?").setAutoCancel(true)
                .setContentIntent(null).build();

        notificationManager.notify(notificationId, notification);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Must run before setContentView below, because asking for a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar

        showAlertNotification();
        setContentView(R.layout.activity_alert);

        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Have you arrived yet?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AlertActivity.this, MainActivity.class);
                        // Carries over every extra the alert was launched with, and adds
                        // hasArrived on top.
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("hasArrived", true);
                        RescuerApplication.getInstance().getCaseState().setArrived(true);
                        // Starts MainActivity in a fresh task, clearing this screen and anything
                        // under it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Not Yet", null)
                .create();

        alertDialog.setCanceledOnTouchOutside(true);
        // Runs for every close: Yes, Not Yet and an outside tap all dismiss the dialog, so each
        // path clears the notification and finishes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel(notificationId);
                finish();
            }
        });
        alertDialog.show();
    }
}
