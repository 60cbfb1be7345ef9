/*
 * Inflates the fixed fire-case onboarding layout into this ConstraintLayout, with no further state
 * or behaviour.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import sg.gov.jalranix.RescuerApp.R;

public class OnBoardingFireCaseDetails extends ConstraintLayout {


    public OnBoardingFireCaseDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.onboarding_fire_case_details,this);

    }


}
