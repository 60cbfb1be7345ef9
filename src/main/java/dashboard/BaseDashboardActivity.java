/*
 * Base for dashboard screens, covering back navigation, runtime permission requests through Dexter
 * reported to a PermissionCallback, and a dialog that leads to the app's system settings page.
 * Subclasses push fragments onto fragmentStack; onBackPressed reads only its top element and never
 * pops it. When the stack is empty, back falls to the support fragment back stack instead.
 */
package dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.navigation.NavigationFragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import base.BaseActivity;

import java.util.List;
import java.util.Stack;

import listeners.PermissionCallback;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.TakePictureForFeedbackActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class BaseDashboardActivity extends BaseActivity {
    /**
     * Keeps the last permission dialog so showPermissionDialog does not open a second one while it
     * is showing.
     */
    private MaterialDialog dialog;

    /**
     * Filled by subclasses; only the top element is consulted, and nothing here removes entries.
     */
    public Stack<Fragment> fragmentStack = new Stack<>();

    private void showExitDialog()
    {
        // "Yes" finishes the activity; "No" has a null listener, so it only dismisses.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        // This local AlertDialog is separate from the MaterialDialog field of the same name and is
        // not kept.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", onClickListener)
                .setNegativeButton("No", null)
                .create();

        dialog.show();
    }

    /**
     * Parameters are unused; the signature only matches the dialog's button callback so it can be
     * used in a lambda.
     */
    private void openAppSettings(MaterialDialog d, DialogAction button) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app, which the app details settings screen reads to
        // know which app to show.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * getClass() == means only that exact class finishes on Cancel, not its subclasses; other
     * screens just dismiss the dialog.
     */
    private void finishIfFeedbackActivity(MaterialDialog d, DialogAction button) {
        if (this.getClass() == TakePictureForFeedbackActivity.class) {
            finish();
        }
    }

    public void requestPermissions(PermissionCallback callback, String... permissions) {
        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token) {
                        // Continuing the token lets the system prompt appear without a rationale
                        // screen first.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // All granted calls onGranted once and returns, so onDenied cannot also
                        // fire.
                        if (report.areAllPermissionsGranted()) {
                            if (callback != null) callback.onGranted();
                            return;
                        }

                        // && binds tighter than ||, so this reads: (a non-empty denied list) or
                        // (any permanent denial). Example: with two permissions asked and one
                        // denied, only onDenied runs; a null callback means nothing is reported.
                        if (report.getDeniedPermissionResponses() != null && report.getDeniedPermissionResponses().size() > 0 ||
                                report.isAnyPermissionPermanentlyDenied()) {
                            if (callback != null) callback.onDenied();
                        }
                    }
                }).check();
    }

    public void showPermissionDialog(String title, String message) {
        // Opens only when no dialog is showing and the window has focus; otherwise the call does
        // nothing.
        if ((dialog == null || !dialog.isShowing()) && hasWindowFocus()) {
            dialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
                    .positiveText("Go to settings")
                    .negativeText("Cancel")
                    .onPositive((dialog, button) -> openAppSettings(dialog, button))
                    .onNegative((dialog, button) -> finishIfFeedbackActivity(dialog, button))
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentStack.size() > 0) {
            Fragment top = fragmentStack.lastElement();
            if (top instanceof NavigationFragment) {
                NavigationFragment navigation = (NavigationFragment) top;
                // More than one page means there is a page to go back to; on the root page back
                // asks to exit instead.
                if (navigation.getPageStack().size() > 1) {
                    navigation.popPage();
                } else {
                    showExitDialog();
                }
            } else {
                // A top fragment that is not a NavigationFragment gets the default back handling.
                super.onBackPressed();
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Running pending transactions first makes the count include commits not yet carried
            // out.
            fm.executePendingTransactions();
            int entries = fm.getBackStackEntryCount();
            // Example: 3 entries pop to 2; with 1 or 0 entries the activity finishes instead of
            // leaving an empty container.
            if (entries > 1) {
                fm.popBackStack();
            } else {
                finish();
            }
        }
    }
}
