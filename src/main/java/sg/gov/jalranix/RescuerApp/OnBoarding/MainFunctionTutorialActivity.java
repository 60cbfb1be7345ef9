/*
 * Walks the user through a step-by-step overlay tutorial on top of the dashboard layout. It runs
 * from a welcome view (step 0), through six highlighted cards, to a final simulation-selection
 * card (step 7). Click handlers only turn button taps into showStep calls. showStep shows and
 * hides the overlays and cards for each step, and with isBack it also hides whatever the later
 * step left visible. Card positions come from the screen size captured in onCreate, from header
 * and dashboard heights captured after the first layout pass, and from overlay heights read in
 * posted runnables. When the rescuer is not registered, steps 3 and 4 collect a mobile number and
 * save it in encrypted preferences; Skip and Later finish the activity with an OK result.
 */
package sg.gov.jalranix.RescuerApp.OnBoarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.LayoutUtils;

import app.util.EncryptedPrefs;

import dashboard.BaseDashboardActivity;

import java.util.Objects;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.rescuer.widget.DashboardLayout;

public class MainFunctionTutorialActivity extends BaseDashboardActivity {

    View highLight1;
    View fullBackgroundOverlay;
    View topOverlay1, bottomOverlay1;
    View topOverlay2, topOverlay3, topOverlay4, topOverlay5, topOverlay6;
    ConstraintLayout bottomOverlay2, bottomOverlay3, bottomOverlay4, bottomOverlay5;
    View highLight6;
    View bottomOverlay6;
    LinearLayout welcomeView, card1, card2, card4, card5, card6;
    RelativeLayout card3;
    EditText mobileField;
    TextView continueBtn, nextBtn1, nextBtn2, nextBtn3, nextBtn4, nextBtn5, gotItBtn, laterBtn, skipBtn;
    ImageView backBtn2, backBtn3, backBtn4, backBtn5, backBtn6;
    TextView cardiacCompletionText, fireCompletionText;
    ImageView cardiacCompletionIcon, fireCompletionIcon, topHeaderImage;
    LinearLayout cardiacSimulationBtn, fireSimulationBtn, selectionCard;
    /**
     * Full display size in pixels, read once in onCreate; setCardBounds and the card positioning
     * multiply fractions by these values.
     */
    int screenWidth, screenHeight;
    /**
     * Both stay 0 until the one-shot layout listener in bindViews fires after the first layout
     * pass.
     */
    int headerHeight, dashboardHeight;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_onboarding_main);
        bindViews();
        bindClickListeners();
        // Views are bound before prefs is set, so nothing in bindViews or bindClickListeners may
        // read prefs.
        prefs = EncryptedPrefs.getPreferences(MainFunctionTutorialActivity.this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        Intent intent = getIntent();

        if(intent.getExtras() != null){
            String previousActivity = intent.getExtras().getString("From_Intent");
            if (previousActivity != null) {
                if (previousActivity.equals("OnBoardingTutorialList")) {
                }
            }
        }
        // The tutorial always opens on the welcome view with the full dark overlay.
        showStep(0, false);
    }

    public void bindViews(){
        skipBtn = findViewById(R.id.skipBtn);
        welcomeView = findViewById(R.id.welcome_onBoarding_view);
        DashboardLayout dashboard = findViewById(R.id.dashboardBgLayout);
        // The overlay and highlight views live inside the dashboard layout, so they are looked up
        // there; the cards and buttons are looked up on the activity's own content.
        fullBackgroundOverlay= dashboard.findViewById(R.id.fullBackgroundOverlay);
        // Get dashboard top image layout
        topHeaderImage = dashboard.findViewById(R.id.imageViewTopHeader);
        topHeaderImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the two heights are captured
                // once; later size changes do not update them.
                topHeaderImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerHeight = topHeaderImage.getHeight(); //height is ready
                dashboardHeight = dashboard.getHeight(); //height is ready
            }
        });

        topOverlay1 = dashboard.findViewById(R.id.topOverlay1);
        highLight1 = dashboard.findViewById(R.id.highLight1);
        bottomOverlay1 = dashboard.findViewById(R.id.bottomOverlay1);

        topOverlay2 = dashboard.findViewById(R.id.topOverlay2);
        bottomOverlay2 = dashboard.findViewById(R.id.bottomOverlay2);

        topOverlay3 = dashboard.findViewById(R.id.topOverlay3);
        bottomOverlay3 = dashboard.findViewById(R.id.bottomOverlay3);

        topOverlay4 = dashboard.findViewById(R.id.topOverlay4);
        bottomOverlay4 = dashboard.findViewById(R.id.bottomOverlay4);

        topOverlay5 = dashboard.findViewById(R.id.topOverlay5);
        bottomOverlay5 = dashboard.findViewById(R.id.bottomOverlay5);

        topOverlay6 = dashboard.findViewById(R.id.topOverlay6);
        highLight6 = dashboard.findViewById(R.id.highLight6);
        bottomOverlay6 = dashboard.findViewById(R.id.bottomOverlay6);

        card1 = findViewById(R.id.onBoardingCard1);
        card2 = findViewById(R.id.onBoardingCard2);
        card3 = findViewById(R.id.onBoardingCard3);
        card4 = findViewById(R.id.onBoardingCard4);
        card5 = findViewById(R.id.onBoardingCard5);
        card6 = findViewById(R.id.onBoardingCard6);

        continueBtn = findViewById(R.id.continue_btn);
        nextBtn1 = findViewById(R.id.next_btn1);
        nextBtn2 = findViewById(R.id.next_btn2);
        nextBtn3 = findViewById(R.id.next_btn3);
        nextBtn4 = findViewById(R.id.next_btn4);
        nextBtn5 = findViewById(R.id.next_btn5);
        gotItBtn = findViewById(R.id.gotItBtn);
        laterBtn = findViewById(R.id.laterBtn);

        cardiacSimulationBtn = findViewById(R.id.cardiacSimulationBtn);
        cardiacCompletionIcon = findViewById(R.id.cardiacCompletionIcon);
        cardiacCompletionText = findViewById(R.id.cardiacCompletionText);

        fireSimulationBtn = findViewById(R.id.fireSimulationBtn);
        fireCompletionIcon = findViewById(R.id.fireCompletionIcon);
        fireCompletionText = findViewById(R.id.fireCompletionText);

        backBtn2 = findViewById(R.id.backBtn2);
        backBtn3 = findViewById(R.id.backBtn3);
        backBtn4 = findViewById(R.id.backBtn4);
        backBtn5 = findViewById(R.id.backBtn5);
        backBtn6 = findViewById(R.id.backBtn6);

        selectionCard = findViewById(R.id.selectionSimulationCard);

        mobileField = findViewById(R.id.updateMobileTextField);

    }

    public void bindClickListeners(){
        skipBtn.setOnClickListener(this::onSkipClicked);
        continueBtn.setOnClickListener(this::onContinueClicked);

        // Each nextBtnN moves forward to step N+1, and each backBtnN below moves back to step N-1
        // with isBack set, so the later step's views get hidden.
        nextBtn1.setOnClickListener(this::onNext2Clicked);
        nextBtn2.setOnClickListener(this::onNext3Clicked);
        nextBtn3.setOnClickListener(this::onNext4Clicked);
        nextBtn4.setOnClickListener(this::onNext5Clicked);
        nextBtn5.setOnClickListener(this::onNext6Clicked);

        gotItBtn.setOnClickListener(this::onGotItClicked);
        laterBtn.setOnClickListener(this::onLaterClicked);

        cardiacSimulationBtn.setOnClickListener(this::openCardiacTutorial);

        fireSimulationBtn.setOnClickListener(this::openFireTutorial);

        backBtn2.setOnClickListener(this::onBackToStep1Clicked);
        backBtn3.setOnClickListener(this::onBackToStep2Clicked);
        backBtn4.setOnClickListener(this::onBackToStep3Clicked);
        backBtn5.setOnClickListener(this::onBackToStep4Clicked);
        backBtn6.setOnClickListener(this::onBackToStep5Clicked);
    }

    /**
     * Skip and Later both leave through returnToMain, so either one ends the tutorial with the
     * same result.
     */
    private void onSkipClicked(View view){
        returnToMain();
    }

    private void onContinueClicked(View view){
        showStep(1, false);
    }

    private void onNext2Clicked(View view){
        showStep(2, false);
    }

    private void onNext3Clicked(View view){ showStep(3, false); }

    private void onNext4Clicked(View view){
        showStep(4, false);
    }

    private void onNext5Clicked(View view){
        showStep(5, false);
    }

    private void onNext6Clicked(View view){
        showStep(6, false);
    }

    private void onGotItClicked(View view){
        showStep(7, false);
    }

    private void onLaterClicked(View view){
        returnToMain();
    }

    /**
     * This activity is not finished here, so it stays beneath the started tutorial; the extra
     * tells that tutorial where it was opened from.
     */
    private void openCardiacTutorial(View view){
        Intent intent = new Intent(MainFunctionTutorialActivity.this, CardiacTutorialActivity.class);
        intent.putExtra("From_Intent", "MainFunctionTutorial");
        startActivity(intent);
    }

    private void openFireTutorial(View view){
        Intent intent = new Intent(MainFunctionTutorialActivity.this, FireTutorialActivity.class);
        intent.putExtra("From_Intent", "MainFunctionTutorial");
        startActivity(intent);
    }

    private void onBackToStep1Clicked(View view){
        showStep(1, true);
    }

    private void onBackToStep2Clicked(View view){ showStep(2, true); }

    private void onBackToStep3Clicked(View view){
        showStep(3, true);
    }

    private void onBackToStep4Clicked(View view){
        showStep(4, true);
    }

    private void onBackToStep5Clicked(View view){
        showStep(5, true);
    }

    /**
     * The intent is only handed to setResult as result data and is not launched here; finish()
     * then closes this activity and returns that result to the caller.
     */
    public void returnToMain(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("From_Intent", "FinishTutorial");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Converts screen fractions into pixels, truncating each one toward zero. For example, on a
     * 1080x1920 screen a relativeWidth of 0.7947 gives 858 px, a relativeHeight of 0.6011 gives
     * 1154 px, and a leftRelative of 0.157 gives a 169 px left margin. The params replace any
     * earlier ones on the card.
     */
    public void setCardBounds(LinearLayout card,double relativeWidth, double relativeHeight, double leftRelative, double topRelative,
                              double rightRelative, double bottomRelative){

        int width = (int)(relativeWidth*screenWidth);
        int height = (int)(relativeHeight*screenHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = (int)(leftRelative*screenWidth);
        layoutParams.topMargin = (int)(topRelative*screenHeight);
        layoutParams.rightMargin = (int)(rightRelative*screenWidth);
        layoutParams.bottomMargin = (int)(bottomRelative*screenHeight);

        card.setLayoutParams(layoutParams);
    }

    /**
     * Each forward step hides the previous step's card and overlays and shows its own. With
     * isBack, a step also hides the views of the step after it, because coming back leaves those
     * views visible. Values outside 0 to 7 change nothing.
     */
    public void showStep(int step, boolean isBack){
        switch(step){
            case 0:
                welcomeView.setVisibility(View.VISIBLE);
                fullBackgroundOverlay.setVisibility(View.VISIBLE);
                break;
            case 1:
                welcomeView.setVisibility(View.GONE);
                fullBackgroundOverlay.setVisibility(View.GONE);
                topOverlay1.setVisibility(View.VISIBLE);
                highLight1.setVisibility(View.VISIBLE);
                bottomOverlay1.setVisibility(View.VISIBLE);
                // The posted runnable runs after the just-shown overlay has been laid out, so
                // heights read in positionCard1 are real values and not 0.
                bottomOverlay1.post(() -> positionCard1());
                card1.setVisibility(View.VISIBLE);
                if(isBack){
                    card2.setVisibility(View.GONE);
                    topOverlay2.setVisibility(View.GONE);
                    bottomOverlay2.setVisibility(View.GONE);
                }
                break;
            case 2:
                card1.setVisibility(View.GONE);
                topOverlay1.setVisibility(View.GONE);
                highLight1.setVisibility(View.GONE);
                bottomOverlay1.setVisibility(View.GONE);

                topOverlay2.setVisibility(View.VISIBLE);
                bottomOverlay2.setVisibility(View.VISIBLE);
                card2.setVisibility(View.VISIBLE);
                bottomOverlay2.post(() -> positionCard2());
                if(isBack){
                    card3.setVisibility(View.GONE);
                    topOverlay3.setVisibility(View.GONE);
                    bottomOverlay3.setVisibility(View.GONE);
                    // When the rescuer is not registered, the mobile field was shown by
                    // positionCard3, so going back from step 3 hides it again.
                    if(!isRescuerRegistered())
                        mobileField.setVisibility(View.GONE);
                }
                break;
            case 3: //Position the rescuer mobile number card
                card2.setVisibility(View.GONE);
                topOverlay2.setVisibility(View.GONE);
                bottomOverlay2.setVisibility(View.GONE);
                topOverlay3.setVisibility(View.VISIBLE);
                bottomOverlay3.setVisibility(View.VISIBLE);
                // card3 is made visible at the end of positionCard3, after its margins are set, so
                // it does not appear before it has been placed.
                bottomOverlay3.post(() -> positionCard3());
                if(isBack){
                    card4.setVisibility(View.GONE);
                    topOverlay4.setVisibility(View.GONE);
                    bottomOverlay4.setVisibility(View.GONE);
                }
                break;
            case 4: //Save rescuer mobile number and show the next card
                // This also runs when coming back from step 5, so the field's current text is
                // saved again. Registered rescuers skip both the save and the keyboard hiding.
                if(!isRescuerRegistered()){
                    if(prefs != null){
                        String rescuerNumber = mobileField.getText().toString();
                        prefs.edit()
                                .putString("rescuerMobile",rescuerNumber)
                                .apply();
                        if (mobileField != null && getApplicationContext() != null) {
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Closes the soft keyboard left open by the mobile field before the
                            // next card is shown.
                            imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
                        }
                    }
                }
                card3.setVisibility(View.GONE);
                topOverlay3.setVisibility(View.GONE);
                bottomOverlay3.setVisibility(View.GONE);
                setCardBounds(card4, 0.7947, 0.6011, 0.157, 0.2999, 0.0483, 0.099);
                card4.setVisibility(View.VISIBLE);
                topOverlay4.setVisibility(View.VISIBLE);
                bottomOverlay4.setVisibility(View.VISIBLE);
                if(isBack){
                    card5.setVisibility(View.GONE);
                    topOverlay5.setVisibility(View.GONE);
                    bottomOverlay5.setVisibility(View.GONE);
                }
                break;
            case 5:
                card4.setVisibility(View.GONE);
                topOverlay4.setVisibility(View.GONE);
                bottomOverlay4.setVisibility(View.GONE);
                card5.setVisibility(View.VISIBLE);
                topOverlay5.setVisibility(View.VISIBLE);
                bottomOverlay5.setVisibility(View.VISIBLE);
                setCardBounds(card5, 0.7947, 0.6039, 0.157, 0.2985, 0.0489, 0.099);
                if(isBack){
                    // Step 6 hides the Skip button, so going back from it restores the button.
                    skipBtn.setVisibility(View.VISIBLE);
                    card6.setVisibility(View.GONE);
                    topOverlay6.setVisibility(View.GONE);
                    highLight6.setVisibility(View.GONE);
                    bottomOverlay6.setVisibility(View.GONE);
                }
                break;
            case 6:
                card5.setVisibility(View.GONE);
                topOverlay5.setVisibility(View.GONE);
                bottomOverlay5.setVisibility(View.GONE);
                topOverlay6.setVisibility(View.VISIBLE);
                highLight6.setVisibility(View.VISIBLE);
                bottomOverlay6.setVisibility(View.VISIBLE);
                setCardBounds(card6, 0.7947, 0.5258, 0.1812, 0.0893, 0.02412, 0.3863);
                card6.setVisibility(View.VISIBLE);
                skipBtn.setVisibility(View.GONE);
                break;
            case 7:
                card6.setVisibility(View.GONE);
                topOverlay6.setVisibility(View.GONE);
                highLight6.setVisibility(View.GONE);
                bottomOverlay6.setVisibility(View.GONE);
                fullBackgroundOverlay.setVisibility(View.VISIBLE);
                selectionCard.setVisibility(View.VISIBLE);
                // Each completion marker changes only when its preference flag is true; otherwise
                // the layout's default icon and text stay.
                showCompletion("ONBOARDING_CARDIAC_COMPLETION", cardiacCompletionIcon, cardiacCompletionText);
                showCompletion("ONBOARDING_FIRE_COMPLETION", fireCompletionIcon, fireCompletionText);
                break;
        }
    }

    /**
     * Only the exact stored value "-1" counts as unregistered. Any other value, including the ""
     * default for a missing key, returns true. The preferences are fetched again on every call
     * instead of using the prefs field.
     */
    public boolean isRescuerRegistered(){
        SharedPreferences prefs = EncryptedPrefs.getPreferences(MainFunctionTutorialActivity.this);
        String rescuerId = prefs.getString("id2", "");
        return !Objects.equals(rescuerId, "-1");
    }


    private void positionCard1(){
        // Places card1 just below the header image plus the highlighted strip. It relies on
        // headerHeight having been set by the layout listener before step 1 is shown.
        LayoutUtils.setMargins(card1, 0, headerHeight + highLight1.getHeight(), 0, 0);
    }

    private void positionCard2(){
        // The top margin puts the card's bottom edge 10 px above the top of bottomOverlay2,
        // counted from the dashboard's top. For example, with a dashboard of 1800, an overlay of
        // 600 and a card of 400, the top margin is 790. The side margins are fixed fractions of
        // the screen width.
        LayoutUtils.setMargins(card2, (int) (0.0483 * screenWidth), dashboardHeight - bottomOverlay2.getHeight()
                - measureHeight(card2) - 10, (int) (0.1545 * screenWidth), 0);
    }

    private void positionCard3(){

        // Unregistered rescuers get a taller card background with the mobile field, so the margins
        // are computed from the card's measured height after the background change.
        if (!isRescuerRegistered()) {
            card3.setBackgroundResource(R.drawable.white_dialogue_main3_mobile);
            LayoutUtils.setMargins(card3, (int) (0.1038 * screenWidth), dashboardHeight - bottomOverlay3.getHeight()
                    - measureHeight(card3), (int) (0.1038 * screenWidth), bottomOverlay3.getHeight() - 10);
            mobileField.setVisibility(View.VISIBLE);
            // With no saved number, Next stays disabled and half transparent (alpha 128 of 255)
            // until the user types.
            if (prefs != null && prefs.getString("rescuerMobile", "").isEmpty()) {
                nextBtn3.getBackground().setAlpha(128);
                nextBtn3.setEnabled(false);
            } else {
                // A saved number is restored into the field, and Next is enabled only when it is
                // exactly 8 characters long.
                mobileField.setText(prefs.getString("rescuerMobile", ""));
                // The next button is only enabled for an 8-digit number
                if (mobileField.getText().length() == 8) {
                    nextBtn3.setEnabled(true);
                    nextBtn3.getBackground().setAlpha(255);
                } else {
                    nextBtn3.setEnabled(false);
                    nextBtn3.getBackground().setAlpha(128);
                }
            }
            // Within one edit, beforeTextChanged disables the button and onTextChanged enables it,
            // but afterTextChanged runs last and decides the result. For example, 7 characters
            // leave Next disabled, while 8 or more enable it.
            mobileField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    nextBtn3.setEnabled(false);
                    nextBtn3.getBackground().setAlpha(128);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    nextBtn3.setEnabled(true);
                    nextBtn3.getBackground().setAlpha(255);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() < 8) {
                        nextBtn3.setEnabled(false);
                        nextBtn3.getBackground().setAlpha(128);
                    } else {
                        nextBtn3.setEnabled(true);
                        nextBtn3.getBackground().setAlpha(255);
                    }
                }
            });
        } else {
            // Registered rescuers get no mobile field, and Next keeps whatever state it already
            // has.
            LayoutUtils.setMargins(card3, (int) (0.1039 * screenWidth), dashboardHeight - bottomOverlay3.getHeight()
                    - measureHeight(card3), (int) (0.107 * screenWidth), bottomOverlay3.getHeight());
        }
        card3.setVisibility(View.VISIBLE);
    }

    /**
     * Reads a boolean completion flag, defaulting to false, from the encrypted preferences and
     * marks the matching simulation button as completed.
     */
    public void showCompletion(String prefKey, ImageView imageView, TextView textView){
        if(EncryptedPrefs.getPreferences(MainFunctionTutorialActivity.this).getBoolean(prefKey, false)){
            imageView.setImageResource(R.drawable.done_green_icon_small);
            textView.setText(" Completed");
        }
    }

    /**
     * Measures the view's natural height, with its width capped at the device width and its height
     * unconstrained. This works before the view has been laid out or made visible, which
     * positionCard2 and positionCard3 rely on.
     */
    public static int measureHeight(View view) {
        Display display = ((WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int deviceWidth = size.x;

        view.measure(
                View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
