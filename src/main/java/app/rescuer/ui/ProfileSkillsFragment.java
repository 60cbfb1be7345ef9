/*
 * Shows four skill rows whose On/Off state lives in encrypted shared preferences, and pushes the
 * whole stored profile to the server whenever one changes. onCreateView must run first because it
 * sets prefs, which getSkillStatus, the dialogs and SaveProfileTask all read. Tapping a row opens
 * showSkillDialog; the choice is written to prefs, shown on the row and in a toast, and then
 * SaveProfileTask builds a JSON object from prefs on a background thread and sends it. A failed
 * send only raises a toast and does not roll back the stored choice. The fire-fighting row is
 * hidden when AppPrefs reports it is not needed.
 */
package app.rescuer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponderApi;
import types.CaseTypes;
import app.navigation.PageFragment;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.rescuer.widget.MoreItemType1;

public class ProfileSkillsFragment extends PageFragment {

    /**
     * Rows are kept as fields so the click listeners and updateFireFightingVisibility can reach
     * them after onCreateView returns.
     */
    private MoreItemType1 cprItem;
    private MoreItemType1 aedItem;
    private MoreItemType1 firstAidItem;
    private MoreItemType1 fireFightingItem;
    SharedPreferences prefs;
    View rootView;

    private void showSkillDialog(String title, final String prefKey, final View itemView, final String skillName) {
        // Index 0 is the ON label and index 1 the OFF label; onClick relies on this order to map
        // the tapped index to true or false.
        final String[] options = new String[]{CaseTypes.PopupState.ON.getLabel(), CaseTypes.PopupState.OFF.getLabel()};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than 0 stores false, so with two options tapping OFF (index 1)
                // writes false.
                if (which == 0) prefs.edit().putBoolean(prefKey, true).apply();
                else prefs.edit().putBoolean(prefKey, false).apply();
                ((TextView) itemView.findViewById(R.id.textViewValue)).setText(options[which]);
                Toast.makeText(getActivity(), "Updated Skills (" + skillName + ") : " + options[which], Toast.LENGTH_SHORT).show();
                // apply() updates the in-memory preferences at once, so the task reads the new
                // value even if the disk write has not finished.
                new SaveProfileTask().execute();
            }
        });
        builder.show();
    }

    public String getSkillStatus(String prefName) {
        // A key that was never stored reads as false and is shown as "Off".
        return prefs.getBoolean(prefName, false) ? "On" : "Off";
    }

    public void updateFireFightingVisibility() {

        // Only hides the row; nothing in this class makes it visible again.
        if (!AppPrefs.getInstance().isNeedToShowFire()) fireFightingItem.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_profile_relevant_skills, container, false);
        // Must be assigned before the getSkillStatus calls below and before any dialog can run.
        prefs = EncryptedPrefs.getPreferences(getContext());

        cprItem = (MoreItemType1) rootView.findViewById(R.id.knowCPR);
        aedItem = (MoreItemType1) rootView.findViewById(R.id.knowAED);
        firstAidItem = (MoreItemType1) rootView.findViewById(R.id.knowBasicFirstAid);
        fireFightingItem = (MoreItemType1) rootView.findViewById(R.id.knowBasicFireFighting);

        // Each preference key here must match the key passed to showSkillDialog for the same row
        // and the key read in SaveProfileTask.
        cprItem.setValues("Know CPR", getSkillStatus("rescuerKnowsCPR"));
        aedItem.setValues("Know AED", getSkillStatus("rescuerKnowsAED"));
        firstAidItem.setValues("Know Basic First Aid", getSkillStatus("rescuerKnowsBasicFirstAid"));
        fireFightingItem.setValues("Know Basic Fire Fighting", getSkillStatus("rescuerKnowsBasicFire"));

        cprItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row title serves both as the dialog title and as the skill name in the
                // toast.
                showSkillDialog(cprItem.getTitle(), "rescuerKnowsCPR", cprItem, cprItem.getTitle());
            }
        });

        aedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkillDialog(aedItem.getTitle(), "rescuerKnowsAED", aedItem, aedItem.getTitle());
            }
        });

        firstAidItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkillDialog(firstAidItem.getTitle(), "rescuerKnowsBasicFirstAid", firstAidItem, firstAidItem.getTitle());
            }
        });

        fireFightingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkillDialog(fireFightingItem.getTitle(), "rescuerKnowsBasicFire", fireFightingItem, fireFightingItem.getTitle());
            }
        });

        updateFireFightingVisibility();

        return rootView;
    }

    /**
     * Sends the stored profile and skill settings to the server.
     */
    private class SaveProfileTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Runs on a background thread; each call reads every field fresh from prefs, so the
            // server gets the full profile, not just the changed skill.
            ResponderApi api = new ResponderApi(getActivity());
            JSONObject json = new JSONObject();
            try {
                // Missing text fields are sent as empty strings and missing flags as false.
                json.putOpt("Name", prefs.getString("rescuerName", ""));
                json.putOpt("Mobile", prefs.getString("rescuerMobile", ""));
                json.putOpt("Email", prefs.getString("rescuerEmail", ""));
                json.putOpt("KnowsCPR", prefs.getBoolean("rescuerKnowsCPR", false));
                json.putOpt("KnowsAED", prefs.getBoolean("rescuerKnowsAED", false));
                json.putOpt("KnowsBasicFirstAid", prefs.getBoolean("rescuerKnowsBasicFirstAid", false));
                json.putOpt("KnowsBasicFireFighting", prefs.getBoolean("rescuerKnowsBasicFire", false));
                json.putOpt("CardiacArrestAlert", prefs.getBoolean("rescuerCardiacAlert", false));
                json.putOpt("FireAlert", prefs.getBoolean("rescuerFireAlert", false));
                json.putOpt("FirstMediaNotification", prefs.getBoolean("rescuerFirstMediaNotification", false)); 
                json.putOpt("SMSNotification", prefs.getBoolean("rescuerSMSAlert", false));
                json.putOpt("EmailSubscription", prefs.getBoolean("rescuerEmailSubscriptionNotification", false));
                // The JSON key singpassVerified is filled from the preference stored under
                // PREFS_RESCUER_IS_SINGPASS_LOGIN.
                json.putOpt("singpassVerified", prefs.getBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", false));
                json.putOpt("CriticalAlert", prefs.getBoolean("rescuerCriticalAlert", false));
                
                // Every caught failure is logged and reported as false; onPostExecute then tells
                // the user that the update failed.
                return api.updateProfile(json);
            } catch (JSONException e) {
                ErrorLogger.logException(SaveProfileTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(SaveProfileTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(SaveProfileTask.class.getSimpleName(), e);
            }
            // Reached only after one of the catches above.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may be detached by the time the request finishes, so the toast is
            // skipped when there is no activity; success shows nothing.
            if (!result && getActivity() != null)
                Toast.makeText(getActivity(), "Updating of profile failed. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
}
