/*
 * Runs a form for sending a diagnostic report: the user picks an issue type from a popup, and the
 * description, name and email fields are filled in, with name and email prefilled from encrypted
 * preferences. submitReport checks the fields in a fixed order and, when all pass, starts
 * SubmitReportTask. The task builds a JSON payload off the main thread, adds device info and the
 * app's log file, and posts it through ResponderApi. Its result is shown in a dialog, and
 * confirming a successful report pops the back stack. The alertDialog and progressDialog fields
 * are shared by the fragment and the task, and onDestroy closes whichever one is still showing.
 */
package app.rescuer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.ResponderApi;
import app.common.Logger;
import app.common.StorageUtils;
import constants.IssueTypes;
import app.navigation.PageFragment;
import app.util.DeviceInfo;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.Cases.TextInputActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class SendDiagnosticFragment extends PageFragment {
    /**
     * Assigned in onCreateView before bindViews runs, because bindViews reads the saved name and
     * email from it.
     */
    SharedPreferences prefs;
    private ConstraintLayout issueLayout;
    private Button sendButton;
    private EditText descriptionField;
    private EditText nameField;
    private EditText emailField;
    private TextView issueTypeView;
    /**
     * Holds only the most recently built alert; each showAlert or result dialog overwrites it, so
     * onDestroy can close only that latest one.
     */
    AlertDialog alertDialog;
    /**
     * Created once by the first submission and reused for later ones.
     */
    private ProgressDialog progressDialog;

    private void bindListeners() {
        issueLayout.setOnClickListener(view -> showIssueTypePopup(view));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    /**
     * The getString defaults of "" leave the name and email fields empty when nothing has been
     * saved yet.
     */
    private void bindViews(View view) {
        descriptionField = view.findViewById(R.id.editTextDescriptionIssue);
        nameField = view.findViewById(R.id.editTextName);
        emailField = view.findViewById(R.id.editTextEmail);
        sendButton = view.findViewById(R.id.sendButton);
        issueTypeView = view.findViewById(R.id.textViewTypeOfIssue);
        issueLayout = view.findViewById(R.id.constraintLayoutIssue);

        String name = prefs.getString("rescuerName", "");
        String email = prefs.getString("rescuerEmail", "");
        nameField.setText(name);
        emailField.setText(email);

        // The watcher is attached after the prefilled setText calls, so loading a saved email does
        // not trigger validation or set an error.
        addEmailWatcher();
    }

    /**
     * Copies the tapped row's label into issueTypeView; submitReport later compares that text
     * against the placeholder label.
     */
    private void onIssueTypeSelected(AlertDialog dialog, TextView field, View v) {
        dialog.dismiss();
        issueTypeView.setText(field.getText());
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showIssueTypePopup(View v) {
        // No popup is built when the fragment has no live activity or no inflater service is
        // available.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) == null)
            return;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_custom_popup_choose_issue, null);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // The dialog is created before the rows are built so that each row's click listener can
        // capture it and close it.
        final AlertDialog dialog = builder.create();

        LinearLayout linearLayoutIssue = dialogView.findViewById(R.id.linearLayoutIssue);
        // Each time the popup opens, one row is added for every entry of IssueTypes.TYPE_OF_ISSUE,
        // in array order. Each row is inflated with attachToRoot false and then added explicitly.
        for (String issueType : IssueTypes.TYPE_OF_ISSUE) {
            LayoutInflater itemInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View typeOfIssueDialogView = itemInflater.inflate(R.layout.layout_type_of_issue_item, linearLayoutIssue, false);

            TextView itemTextView = typeOfIssueDialogView.findViewById(R.id.textViewIssue);
            itemTextView.setText(issueType);

            linearLayoutIssue.addView(typeOfIssueDialogView);
            // itemTextView is a new variable in each loop pass, so every row reports its own label
            // when tapped.
            typeOfIssueDialogView.setOnClickListener(view -> onIssueTypeSelected(dialog, itemTextView, view));
        }
        cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
        // The dialog is shown only when it has a window; the default window background is swapped
        // for a transparent one first.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    private void addEmailWatcher() {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validation runs after every edit, so the field's error message updates as the
                // user types.
                String email = emailField.getText().toString();
                validateEmail(email);
            }
        });
    }

    private static void doNothing(DialogInterface dialogInterface, int i) {

    }

    /**
     * Checks run in this order: issue type, then non-empty description and name, then email. The
     * first failure shows its own alert and stops. Example: an issue is chosen, the description is
     * "x" and the name is empty; the result is "Description and name must not be empty." even if
     * the email is also bad. The length check is not trimmed, so a name of only spaces passes.
     */
    public void submitReport() {
        // The issue counts as unselected while the view still shows its placeholder label.
        if (issueTypeView.getText().equals("Select an Issue")) {
            showAlert("Please select the issue type.");
        } else if (descriptionField.getText().toString().length() > 0 && nameField.getText().toString().length() > 0) {
            if (!validateEmail(emailField.getText().toString())) {
                showAlert("Please enter a valid email address");
            } else {
                new SubmitReportTask().execute();
            }
        } else {
            showAlert("Description and name must not be empty.");
        }
    }

    /**
     * Returns true only when TextInputActivity.isValidEmail accepts the text. Otherwise it sets an
     * error on emailField: "Please enter email" when the text is blank after trimming (for example
     * "   "), and the invalid-address message for any other rejected text. The error is set both
     * from the watcher and from submitReport.
     */
    public boolean validateEmail(String email) {
        if (TextInputActivity.isValidEmail(email)) {
            return true;
        } else if (email.trim().equals("")) {
            emailField.setError("Please enter email");
            return false;
        } else {
            emailField.setError("Please enter a valid email address");
            return false;
        }
    }

    /**
     * The Ok button only closes the alert.
     */
    public void showAlert(String message) {
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Alert!")
                .setMessage(message)
                .setPositiveButton("Ok", (dialogInterface, i) -> doNothing(dialogInterface, i))
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_send_diagnostic_report, container, false);
        prefs = EncryptedPrefs.getPreferences(getActivity());
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    /**
     * An inner class that reads the fragment's fields and activity from its background thread;
     * execute() is called with no arguments.
     */
    public class SubmitReportTask extends AsyncTask<Boolean, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Boolean... objects) {
            // The inner catch handles payload-building errors and the outer one handles anything
            // else, such as a failure in ResponderApi. Both fall through to return null, which
            // onPostExecute reports as a general error.
            try {
                ResponderApi responderApi = new ResponderApi(getActivity());
                JSONObject params = new JSONObject();
                try {
                    params.putOpt("Description", descriptionField.getText());
                    params.putOpt("Name", nameField.getText());
                    params.putOpt("IssueType", issueTypeView.getText());
                    params.putOpt("Email", emailField.getText());
                    // Others carries DeviceInfo.getBriefInfo() next to the user-entered fields.
                    params.putOpt("Others", DeviceInfo.getBriefInfo());
                    // the app's log file is attached to the report
                    File file = new File(StorageUtils.getExternalDirPath(RescuerApplication.getAppContext(), getString(R.string.app_name))
                            + File.separator + getString(R.string.app_name) + ".log");
                    // The server's JSON is returned as-is; onPostExecute reads its "success",
                    // "message" and "exception" keys.
                    return responderApi.postDiagnosticLog(params, file);
                } catch (JSONException e) {
                    ErrorLogger.logException(SubmitReportTask.class.getSimpleName(), e);
                }
            } catch (Exception e) {
                Logger.logError("Exception SendDiagnostic AsyncSubmit doInBackground " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot dismiss it while the request is
            // running.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Submitting...");
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        private static void onExceptionDismiss(DialogInterface dialogInterface, int i) {

        }

        private static void onGeneralErrorDismiss(DialogInterface dialogInterface, int i) {

        }

        private static void onFallbackDismiss(DialogInterface dialogInterface, int i) {

        }

        /**
         * Leaves this screen once the user confirms a successful report.
         */
        private void closeAfterSuccess(DialogInterface dialogInterface, int i) {
            popBackStack();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The spinner is dismissed first, so no outcome leaves it on screen.
            if (progressDialog != null)
                progressDialog.dismiss();
            try {
                // There are three outcomes. With success true, the server's message is shown in a
                // non-cancelable dialog whose OK leaves the page. With success false, the
                // "exception" text is shown. A null result or a finishing activity gives the
                // generic message.
                if (result != null && getActivity() != null && !getActivity().isFinishing()) {
                    // getBoolean and getString throw when a key is missing or has the wrong type;
                    // the catch below turns that into the generic message.
                    if (result.getBoolean("success")) {
                        alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Alert!")
                                .setMessage(result.getString("message"))
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialogInterface, i) -> closeAfterSuccess(dialogInterface, i))
                                .show();
                    } else {
                        alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Alert!")
                                .setMessage(result.getString("exception"))
                                .setPositiveButton("Yes", (dialogInterface, i) -> onExceptionDismiss(dialogInterface, i))
                                .show();
                    }
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Alert!")
                            .setMessage("General Exception occur!")
                            .setPositiveButton("Yes",  (dialogInterface, i) -> onGeneralErrorDismiss(dialogInterface, i))
                            .show();
                }
            } catch (Exception e) {
                // The fallback alert is built only while the activity is still alive.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Alert!")
                            .setMessage("General Exception occur!")
                            .setPositiveButton("Yes", (dialogInterface, i) -> onFallbackDismiss(dialogInterface, i))
                            .show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes any dialog still showing so it does not outlive the activity's window.
        super.onDestroy();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError("Exception SendDiagnosticReport onDestroy" + e.getMessage());
        }
    }
}
