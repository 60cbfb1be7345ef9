/*
 * Inflates the accept/decline screen and picks its header image from the case type.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import sg.gov.jalranix.RescuerApp.R;

public class OnBoardingAcceptDeclineView extends ConstraintLayout {

    private ImageView  headerImage;

    public OnBoardingAcceptDeclineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    private void initViews(Context context) {
        inflate(context, R.layout.accept_decline_layout, this);
        headerImage = findViewById(R.id.imageViewTopHeader);

    }

    /**
     * The match is exact and case-sensitive: only "Cardiac" gives the cardiac header, and any
     * other value, such as "cardiac" or "Fire", falls through to the fire header.
     */
    public void setCaseType(String caseType) {
        if (caseType.equals("Cardiac"))
            headerImage.setImageResource(R.drawable.cardiac0_header);
        else
            headerImage.setImageResource(R.drawable.fire0_header);
    }



}
