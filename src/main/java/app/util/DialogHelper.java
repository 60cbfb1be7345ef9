/*
 * Builds and shows non-cancelable two-button alert dialogs and keeps the latest dialog of each of
 * two kinds in static fields, where other code can reach it through the getters. Each show call
 * replaces the stored reference without dismissing the dialog it held before.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dashboard.BaseDashboardActivity;

import sg.gov.jalranix.RescuerApp.R;

public class DialogHelper {
    /**
     * Null until showDialog first runs; getDialog keeps returning it even after it is dismissed.
     */
    private static AlertDialog dialog;
    private static AlertDialog secondaryDialog;

    public static AlertDialog getDialog() {
        return dialog;
    }

    public static AlertDialog getSecondaryDialog() {
        return secondaryDialog;
    }

    /**
     * The left text and listener become the positive button and the right ones the negative
     * button. setCancelable(false) means the back key or a tap outside won't close the dialog, so
     * one of the buttons must.
     */
    public static void showDialog(Context context, String title, String message, String leftBtnText, DialogInterface.OnClickListener leftBtnAction, String rightBtnText, DialogInterface.OnClickListener rightBtnAction) {
        dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(leftBtnText, leftBtnAction)
                    .setNegativeButton(rightBtnText,rightBtnAction)
                    .setCancelable(false)
                    .create();

        // The context must be a BaseDashboardActivity or this cast throws. On a finishing activity the
        // dialog is built but never shown.
        if(dialog != null && !((BaseDashboardActivity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showSecondaryDialog(Context context, String title, String message, String leftBtnText, DialogInterface.OnClickListener leftBtnAction, String rightBtnText, DialogInterface.OnClickListener rightBtnAction) {
        secondaryDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(leftBtnText, leftBtnAction)
                .setNegativeButton(rightBtnText, rightBtnAction)
                .setCancelable(false)
                .create();

        // Unlike showDialog, this only needs the context to be an Activity, and throws
        // ClassCastException otherwise.
        if(secondaryDialog != null && !((Activity) context).isFinishing()) {
            secondaryDialog.show();
        }
    }
}
