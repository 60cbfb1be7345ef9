/*
 * Shows the settings defined in R.xml.preferences as a preference screen, and accepts as an
 * embedded fragment only a name equal to this class's own name.
 */
package sg.gov.jalranix.RescuerApp.ProfileSettings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import sg.gov.jalranix.RescuerApp.R;

public class SettingsMiscFragment extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragName){
        if (SettingsMiscFragment.class.getName().equals(fragName)){
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }


}
