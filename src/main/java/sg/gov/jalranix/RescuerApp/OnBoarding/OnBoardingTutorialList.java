/*
 * Shows a menu of three tutorials: the main-function walkthrough, the cardiac tutorial and the
 * fire tutorial. onCreate binds the views, sets the navigation title and then attaches the
 * listeners, in that order, because the listeners need the bound views. Each card starts its
 * tutorial with the extra "From_Intent" set to "OnBoardingTutorialList". That is the same value
 * MainFunctionTutorialActivity compares against in onCreate.
 */
package sg.gov.jalranix.RescuerApp.OnBoarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dashboard.BaseDashboardActivity;

import sg.gov.jalranix.RescuerApp.R;

public class OnBoardingTutorialList extends BaseDashboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_list);
        bindViews();
        showTitle();
        bindListeners();
    }

    private ImageButton backButton;
    private TextView titleText;
    private LinearLayout mainFunctionCard, cardiacCaseCard, fireCaseCard;

    private void bindViews(){
        titleText = findViewById(R.id.txt_navigation_bar_title);
        backButton = findViewById(R.id.btn_navigation_bar_left);
        mainFunctionCard = findViewById(R.id.onBoardingMainFunction);
        cardiacCaseCard = findViewById(R.id.onBoardingCardiacCase);
        fireCaseCard = findViewById(R.id.onBoardingFireCase);
    }

    private void showTitle(){
        titleText.setText(getString(R.string.onBoardingTutorialTitle));
    }

    private void bindListeners(){
        backButton.setOnClickListener(this::onBackClicked);
        mainFunctionCard.setOnClickListener(this::openMainFunctionTutorial);
        cardiacCaseCard.setOnClickListener(this::openCardiacTutorialFromList);
        fireCaseCard.setOnClickListener(this::openFireTutorialFromList);
    }

    private void onBackClicked(View view){
        // The navigation-bar back button behaves exactly like the system back action.
        onBackPressed();
    }

    /**
     * This list is not finished when a tutorial starts, so it stays beneath the tutorial on the
     * back stack.
     */
    private void openMainFunctionTutorial(View view){
        Intent intent = new Intent(OnBoardingTutorialList.this, MainFunctionTutorialActivity.class);
        intent.putExtra("From_Intent", "OnBoardingTutorialList");
        startActivity(intent);
    }

    private void openCardiacTutorialFromList(View view){
        Intent intent = new Intent(OnBoardingTutorialList.this, CardiacTutorialActivity.class);
        intent.putExtra("From_Intent","OnBoardingTutorialList");
        startActivity(intent);
    }

    private void openFireTutorialFromList(View view){
        Intent intent = new Intent(OnBoardingTutorialList.this, FireTutorialActivity.class);
        intent.putExtra("From_Intent","OnBoardingTutorialList");
        startActivity(intent);
    }
}
