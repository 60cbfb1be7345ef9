/*
 * Lets the user type a mobile number and saves it under rescuerMobile in encrypted preferences,
 * where the widget dialog reads it before reporting a location. The save button ends up enabled
 * only while the field holds at least eight characters.
 */
package sg.gov.jalranix.RescuerApp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import base.BaseActivity;

import app.util.EncryptedPrefs;

public class EmergencyCallUpdateMobileActivity extends BaseActivity {

    TextView mobileField;
    TextView updateButton;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.emergency_call_update_mobile_layout);

        preferences = EncryptedPrefs.getPreferences(this);
        mobileField = findViewById(R.id.widget_update_mobile_field);
        updateButton = findViewById(R.id.widget_update_mobile_button);

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged runs last of the three callbacks, so its check decides the
                // final state: seven characters leave the button disabled, eight enable it.
                if(editable.length()<8){
                    updateButton.setEnabled(false);
                }else{
                    updateButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                updateButton.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateButton.setEnabled(true);
            }
        });
    }

    public void onWidgetUpdateMobileButtonClicked(View view) {
        // commit writes synchronously, so the number is stored before the activity finishes; the
        // text is saved as typed, with no further checks.
        preferences.edit().putString("rescuerMobile",mobileField.getText().toString()).commit();
        finish();
    }
}
