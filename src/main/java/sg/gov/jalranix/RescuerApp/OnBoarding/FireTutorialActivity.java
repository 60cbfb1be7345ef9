/*
 * Runs a step-by-step fire-case walkthrough on a single screen by switching overlays, highlights,
 * finger pointers and instruction cards between visible and gone. Each step is a string key passed
 * to showStep. Forward taps pass the next key with isBackClicked false. Back buttons pass the
 * previous key with true, so the views of the step being left are also hidden. Cards placed beside
 * a highlighted region are positioned in runnables posted after layout, so the heights they add up
 * are measured ones. Reaching the completed step stores a flag in encrypted preferences, which the
 * case-selection card later reads along with the cardiac flag.
 */
package sg.gov.jalranix.RescuerApp.OnBoarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.DateRangeChecker;
import app.common.LayoutUtils;

import app.util.EncryptedPrefs;

import base.BaseActivity;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.rescuer.widget.DashboardLayout;
import sg.gov.jalranix.rescuer.widget.OnBoardingAcceptDeclineView;
import sg.gov.jalranix.rescuer.widget.OnBoardingFireCaseDetails;

public class FireTutorialActivity extends BaseActivity {



    /**
     * Views for step 1, all looked up inside the acceptDeclineBg container.
     */
    OnBoardingAcceptDeclineView acceptDeclineBg;
    View topOverlay1, bottomOverlayLeft1,highLight1,bottomOverlayRight1;
    ImageView fingerPointer1;
    Button btnPointer1;

    /**
     * Container whose child views serve steps 2a through 5.
     */
    OnBoardingFireCaseDetails fireCaseDetailsBg;
    ImageView  imageViewTopHeader,imageViewBottomMenu,fireSafetyAdvisory,fingerPointer2a,headerCardOpen,fingerPointer2b,fingerPointer3,fireSosRoute,floatingBtn,tapFireExtinguish,fingerPointer5;
    /**
     * Pixel heights captured once by the global layout listener in bindViews. Both are 0 until
     * that listener runs, and positionCard2b adds topHeaderHeight as is.
     */
    int topHeaderHeight,caseDetailsHeight;
    View topOverlay2b,highLight2b,bottomOverlay2b, topOverlay3,centerOverlay3,bottomOverlay3,topOverlay4,centerLeftView4,highLight4,centerRightView4,bottomOverlay4,fullBackgroundOverlay,topOverlay5,highLight5,bottomOverlay5;
    Button btnPointer2a,btnPointer2b,btnPointer3,btnPointer5;
    TextView skipBtn,laterBtn;

    /**
     * Instruction cards, one per step that has one. Each stays hidden until its positionCard
     * method has set its margins.
     */
    RelativeLayout onBoardingCard1,onBoardingCard3,onBoardingCard4,onBoardingCard5;
    LinearLayout onBoardingCard2b;
    /**
     * Views for the completion card, the case-selection card and the step 2a back control.
     */
    LinearLayout completedCard,cardiacSimulationBtn,fireSimulationBtn,backBtn2aLayout;
    View fullOverlay;
    LinearLayout selectionSimulationCard;
    ImageView cardiacCompletionIcon,fireCompletionIcon,backBtn2b,backBtn3,backBtn4,backBtn5;
    TextView cardiacCompletionText,fireCompletionText,nextBtn4,continueBtn;

    DashboardLayout dashboardBgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The content view must be set before bindViews, because every findViewById there searches
        // this layout.
        setContentView(R.layout.fragment_onboarding_fire);
        bindViews();
        // Listeners are attached only after bindViews has filled the fields. Reversing the two
        // calls would dereference null fields.
        bindClickListeners();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


       // Step 0 only reveals the accept/decline background. The step 1 overlay follows one second
       // later on the main thread's Handler.
       showStep("0", false);
        new Handler().postDelayed(() -> showStep1(), 1000);
    }


    /**
     * Hands a result back to whichever activity started this one for a result, then closes this
     * screen. The extra From_Intent = "FinishTutorial" lets that caller tell how the tutorial
     * ended. MainActivity is only named in the result intent and is never started here.
     */
    public void returnToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("From_Intent", "FinishTutorial");

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores true under the given key. apply() writes asynchronously and reports no failure, so
     * the caller never learns whether the write reached disk.
     */
    public void markCompleted(String key) {
        SharedPreferences prefs = EncryptedPrefs.getPreferences(this);
        prefs.edit().putBoolean(key, true).apply();
    }

    /**
     * Switches icon and text to the completed look only when the stored flag is true. An absent
     * key reads as false, so the views keep whatever the layout defines.
     */
    public void updateCompletionStatus(String key, ImageView icon, TextView text) {
        SharedPreferences prefs = EncryptedPrefs.getPreferences(this);
        if (prefs.getBoolean(key, false)) {
            icon.setImageResource(R.drawable.done_green_icon_small);
            text.setText(" Completed");
        }
    }

    /**
     * Each listener forwards to a private handler below, which mostly calls showStep with the key
     * of the next or previous step.
     */
    public void bindClickListeners() {

        skipBtn.setOnClickListener(v -> onSkipClick(v));
        btnPointer1.setOnClickListener(v -> onPointer1Click(v));
        btnPointer2a.setOnClickListener(v -> onPointer2aClick(v));
        btnPointer2b.setOnClickListener(v -> onPointer2bClick(v));
        btnPointer3.setOnClickListener(v -> onPointer3Click(v));
        nextBtn4.setOnClickListener(v -> onNext4Click(v));
        btnPointer5.setOnClickListener(v -> onPointer5Click(v));
        continueBtn.setOnClickListener(v -> onContinueClick(v));
        laterBtn.setOnClickListener(v -> onLaterClick(v));
        cardiacSimulationBtn.setOnClickListener(v -> onCardiacButtonClick(v));
        fireSimulationBtn.setOnClickListener(v -> onFireButtonClick(v));
        backBtn2aLayout.setOnClickListener(v -> onBackBtn2aClick(v));
        backBtn2b.setOnClickListener(v -> onBackBtn2bClick(v));
        backBtn3.setOnClickListener(v -> onBackBtn3Click(v));
        backBtn4.setOnClickListener(v -> onBackBtn4Click(v));
        backBtn5.setOnClickListener(v -> onBackBtn5Click(v));

    }

    /**
     * Step views are found through their container (acceptDeclineBg or fireCaseDetailsBg), so
     * their IDs resolve within that subtree rather than the whole window.
     */
    public void bindViews() {
        skipBtn = findViewById(R.id.skipBtn);
        acceptDeclineBg = findViewById(R.id.acceptDeclineBg);
        topOverlay1 = acceptDeclineBg.findViewById(R.id.topOverlay1);
        bottomOverlayLeft1 = acceptDeclineBg.findViewById(R.id.bottomOverlayLeft1);
        highLight1 = acceptDeclineBg.findViewById(R.id.highLight1);
        bottomOverlayRight1 = acceptDeclineBg.findViewById(R.id.bottomOverlayRight1);
        fingerPointer1 = acceptDeclineBg.findViewById(R.id.fingerPointer1);
        btnPointer1 = acceptDeclineBg.findViewById(R.id.btnPointer1);
        fullOverlay = findViewById(R.id.fullOverlay);
        laterBtn = findViewById(R.id.laterBtn);

        fireCaseDetailsBg = findViewById(R.id.fireCaseDetailsBg);
        imageViewTopHeader = fireCaseDetailsBg.findViewById(R.id.imageViewTopHeader);

        // Record the measured heights once the case details layout is laid out
        imageViewTopHeader.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener unregisters itself on its first callback, so the
                                // heights are recorded once and later relayouts do not refresh
                                // them.
                                imageViewTopHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                topHeaderHeight = imageViewTopHeader.getHeight();
                                caseDetailsHeight = fireCaseDetailsBg.getHeight();

                            }
                        });

        imageViewBottomMenu = fireCaseDetailsBg.findViewById(R.id.imageViewBottomMenu);
        fullBackgroundOverlay = fireCaseDetailsBg.findViewById(R.id.fullBackgroundOverlay);

        fireSafetyAdvisory = fireCaseDetailsBg.findViewById(R.id.fireSafetyAdvisory);
        fingerPointer2a = fireCaseDetailsBg.findViewById(R.id.fingerPointer2a);
        btnPointer2a = fireCaseDetailsBg.findViewById(R.id.btnPointer2a);

        headerCardOpen = fireCaseDetailsBg.findViewById(R.id.headerCardOpen);
        topOverlay2b = fireCaseDetailsBg.findViewById(R.id.topOverlay2b);
        highLight2b = fireCaseDetailsBg.findViewById(R.id.highLight2b);
        bottomOverlay2b = fireCaseDetailsBg.findViewById(R.id.bottomOverlay2b);
        fingerPointer2b = fireCaseDetailsBg.findViewById(R.id.fingerPointer2b);
        btnPointer2b = fireCaseDetailsBg.findViewById(R.id.btnPointer2b);

        topOverlay3 = fireCaseDetailsBg.findViewById(R.id.topOverlay3);
        centerOverlay3 = fireCaseDetailsBg.findViewById(R.id.centerOverlay3);
        bottomOverlay3 = fireCaseDetailsBg.findViewById(R.id.bottomOverlay3);
        fingerPointer3 = fireCaseDetailsBg.findViewById(R.id.fingerPointer3);
        btnPointer3 = fireCaseDetailsBg.findViewById(R.id.btnPointer3);


        fireSosRoute = fireCaseDetailsBg.findViewById(R.id.fireSosRoute);
        topOverlay4 = fireCaseDetailsBg.findViewById(R.id.topOverlay4);
        centerLeftView4 = fireCaseDetailsBg.findViewById(R.id.centerLeftView4);
        highLight4 = fireCaseDetailsBg.findViewById(R.id.highLight4);
        centerRightView4 = fireCaseDetailsBg.findViewById(R.id.centerRightView4);
        bottomOverlay4 = fireCaseDetailsBg.findViewById(R.id.bottomOverlay4);
        floatingBtn = fireCaseDetailsBg.findViewById(R.id.floatingBtn);


        tapFireExtinguish = fireCaseDetailsBg.findViewById(R.id.tapFireExtinguish);
        topOverlay5 = fireCaseDetailsBg.findViewById(R.id.topOverlay5);
        highLight5 = fireCaseDetailsBg.findViewById(R.id.highLight5);
        bottomOverlay5 = fireCaseDetailsBg.findViewById(R.id.bottomOverlay5);
        btnPointer5 = fireCaseDetailsBg.findViewById(R.id.btnPointer5);
        fingerPointer5 = fireCaseDetailsBg.findViewById(R.id.fingerPointer5);



        // Card elements for all onboarding steps
        onBoardingCard1 = findViewById(R.id.onBoardingCard1);
        onBoardingCard2b = findViewById(R.id.onBoardingCard2b);
        onBoardingCard3 = findViewById(R.id.onBoardingCard3);
        onBoardingCard4 = findViewById(R.id.onBoardingCard4);
        onBoardingCard5 = findViewById(R.id.onBoardingCard5);
        completedCard = findViewById(R.id.completedCard);
        dashboardBgLayout = findViewById(R.id.dashboardBgLayout);
        selectionSimulationCard = findViewById(R.id.selectionSimulationCard);
        cardiacSimulationBtn = findViewById(R.id.cardiacSimulationBtn);
        cardiacCompletionIcon = findViewById(R.id.cardiacCompletionIcon);
        cardiacCompletionText = findViewById(R.id.cardiacCompletionText);
        fireSimulationBtn = findViewById(R.id.fireSimulationBtn);
        fireCompletionIcon = findViewById(R.id.fireCompletionIcon);
        fireCompletionText = findViewById(R.id.fireCompletionText);
        nextBtn4 = findViewById(R.id.next_btn4);
        continueBtn = findViewById(R.id.continueBtn);
        backBtn2aLayout = findViewById(R.id.backBtn2a);
        backBtn2b = findViewById(R.id.backBtn2b);
        backBtn3 = findViewById(R.id.backBtn3);
        backBtn4 = findViewById(R.id.backBtn4);
        backBtn5 = findViewById(R.id.backBtn5);
    }

    // Shows the given tutorial step; isBackClicked hides the views of the following step
    public void showStep(String step, boolean isBackClicked)
    {
        // Keys run 0, 1, 1b, 2a, 2b, 3, 4, 5, completed, caseSelection. A key that matches no case
        // changes nothing. Each forward step hides the previous step's views and shows its own.
        // The isBackClicked branch hides the views of the step after it, because returning from
        // there leaves them visible.
        switch (step){

            case "0":
                acceptDeclineBg.setVisibility(View.VISIBLE);
                break;

            case "1":
                topOverlay1.setVisibility(View.VISIBLE);
                bottomOverlayLeft1.setVisibility(View.VISIBLE);
                highLight1.setVisibility(View.VISIBLE);
                bottomOverlayRight1.setVisibility(View.VISIBLE);
                fingerPointer1.setVisibility(View.VISIBLE);
                skipBtn.setVisibility(View.VISIBLE);
                btnPointer1.setVisibility(View.VISIBLE);
                // Posting defers positionCard1 until highLight1 has been laid out, so getHeight()
                // returns its real size rather than 0. The card becomes visible only inside that
                // call.
                highLight1.post(() -> positionCard1());

                // Coming back from 2a, the case-details screen and all 2a views are removed and
                // the accept/decline background is restored.
                if (isBackClicked) {
                    acceptDeclineBg.setVisibility(View.VISIBLE);
                    fullBackgroundOverlay.setVisibility(View.GONE);
                    backBtn2aLayout.setVisibility(View.GONE);
                    fireCaseDetailsBg.setVisibility(View.GONE);
                    fireSafetyAdvisory.setVisibility(View.GONE);
                    btnPointer2a.setVisibility(View.GONE);
                    fingerPointer2a.setVisibility(View.GONE);
                }
                break;

            // Transitional step: it clears everything from step 1, shows the case-details
            // container and schedules 2a one second later. It has no pointer of its own to tap.
            case "1b":
                acceptDeclineBg.setVisibility(View.GONE);
                topOverlay1.setVisibility(View.GONE);
                bottomOverlayLeft1.setVisibility(View.GONE);
                highLight1.setVisibility(View.GONE);
                bottomOverlayRight1.setVisibility(View.GONE);
                skipBtn.setVisibility(View.GONE);
                fingerPointer1.setVisibility(View.GONE);
                btnPointer1.setVisibility(View.GONE);
                onBoardingCard1.setVisibility(View.GONE);
                fireCaseDetailsBg.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStep("2a", false);
                    }
                }, 1000);

                break;

            // Dims the case-details screen with the full background overlay and shows the advisory
            // with its pointer and back control.
            case "2a":
                fullBackgroundOverlay.setVisibility(View.VISIBLE);
                backBtn2aLayout.setVisibility(View.VISIBLE);
                skipBtn.setVisibility(View.VISIBLE);
                fireSafetyAdvisory.setVisibility(View.VISIBLE);
                btnPointer2a.setVisibility(View.VISIBLE);
                fingerPointer2a.setVisibility(View.VISIBLE);

                // Back from 2b hides the 2b card, which positionCard2b made visible, together with
                // the 2b overlays.
                if (isBackClicked) {
                    onBoardingCard2b.setVisibility(View.GONE);
                    headerCardOpen.setVisibility(View.GONE);
                    topOverlay2b.setVisibility(View.GONE);
                    highLight2b.setVisibility(View.GONE);
                    bottomOverlay2b.setVisibility(View.GONE);
                    fingerPointer2b.setVisibility(View.GONE);
                    btnPointer2b.setVisibility(View.GONE);
                }
                break;

            // Hides the 2a views before revealing the opened header card and its highlight.
            case "2b":
                fullBackgroundOverlay.setVisibility(View.GONE);
                backBtn2aLayout.setVisibility(View.GONE);
                fireSafetyAdvisory.setVisibility(View.GONE);
                btnPointer2a.setVisibility(View.GONE);
                fingerPointer2a.setVisibility(View.GONE);

                headerCardOpen.setVisibility(View.VISIBLE);
                topOverlay2b.setVisibility(View.VISIBLE);
                highLight2b.setVisibility(View.VISIBLE);
                bottomOverlay2b.setVisibility(View.VISIBLE);
                fingerPointer2b.setVisibility(View.VISIBLE);
                btnPointer2b.setVisibility(View.VISIBLE);
                // Deferred so highLight2b and fingerPointer2b have measured heights when
                // positionCard2b reads them.
                highLight2b.post(() -> positionCard2b());

                if (isBackClicked) {
                    onBoardingCard3.setVisibility(View.GONE);
                    topOverlay3.setVisibility(View.GONE);
                    centerOverlay3.setVisibility(View.GONE);
                    bottomOverlay3.setVisibility(View.GONE);
                    fingerPointer3.setVisibility(View.GONE);
                    btnPointer3.setVisibility(View.GONE);

                }
                break;

            // Leaving 2b, its card is hidden here because positionCard2b showed it separately from
            // the other 2b views.
            case "3":
                onBoardingCard2b.setVisibility(View.GONE);
                headerCardOpen.setVisibility(View.GONE);
                topOverlay2b.setVisibility(View.GONE);
                highLight2b.setVisibility(View.GONE);
                bottomOverlay2b.setVisibility(View.GONE);
                fingerPointer2b.setVisibility(View.GONE);
                btnPointer2b.setVisibility(View.GONE);

                topOverlay3.setVisibility(View.VISIBLE);
                centerOverlay3.setVisibility(View.VISIBLE);
                bottomOverlay3.setVisibility(View.VISIBLE);
                fingerPointer3.setVisibility(View.VISIBLE);
                btnPointer3.setVisibility(View.VISIBLE);
                centerOverlay3.post(() -> positionCard3());

                if (isBackClicked) {
                    // Step 4 switches the floating button to its pressed drawable, so going back
                    // to 3 must put the unpressed drawable back.
                    floatingBtn.setBackgroundResource(R.drawable.fire_floating_nav_unpressed);
                    onBoardingCard4.setVisibility(View.GONE);
                    topOverlay4.setVisibility(View.GONE);
                    centerLeftView4.setVisibility(View.GONE);
                    highLight4.setVisibility(View.GONE);
                    centerRightView4.setVisibility(View.GONE);
                    bottomOverlay4.setVisibility(View.GONE);
                    fireSosRoute.setVisibility(View.GONE);
                }
                break;

            case "4":
                topOverlay3.setVisibility(View.GONE);
                centerOverlay3.setVisibility(View.GONE);
                bottomOverlay3.setVisibility(View.GONE);
                fingerPointer3.setVisibility(View.GONE);
                btnPointer3.setVisibility(View.GONE);
                onBoardingCard3.setVisibility(View.GONE);

                // The pressed floating button and the route image together form the step 4 scene.
                floatingBtn.setBackgroundResource(R.drawable.fire_floating_nav_pressed);
                fireSosRoute.setVisibility(View.VISIBLE);

                topOverlay4.setVisibility(View.VISIBLE);
                centerLeftView4.setVisibility(View.VISIBLE);
                highLight4.setVisibility(View.VISIBLE);
                centerRightView4.setVisibility(View.VISIBLE);
                bottomOverlay4.setVisibility(View.VISIBLE);
                // Setting the footer here on every entry means that going back from step 5, which
                // installs a different footer, restores this one.
                imageViewBottomMenu.setImageResource(R.drawable.tap_when_arrived_footer);
                bottomOverlay4.post(() -> positionCard4());

                if (isBackClicked) {
                    onBoardingCard5.setVisibility(View.GONE);
                    tapFireExtinguish.setVisibility(View.GONE);
                    topOverlay5.setVisibility(View.GONE);
                    highLight5.setVisibility(View.GONE);
                    bottomOverlay5.setVisibility(View.GONE);
                    btnPointer5.setVisibility(View.GONE);
                    fingerPointer5.setVisibility(View.GONE);
                }
                break;

            // Undoes every step 4 change, including the pressed floating button, before showing
            // the step 5 highlight and footer. There is no isBackClicked branch, because no back
            // control leads into step 5.
            case "5":
                floatingBtn.setBackgroundResource(R.drawable.fire_floating_nav_unpressed);
                fireSosRoute.setVisibility(View.GONE);
                topOverlay4.setVisibility(View.GONE);
                centerLeftView4.setVisibility(View.GONE);
                highLight4.setVisibility(View.GONE);
                centerRightView4.setVisibility(View.GONE);
                bottomOverlay4.setVisibility(View.GONE);
                onBoardingCard4.setVisibility(View.GONE);

                tapFireExtinguish.setVisibility(View.VISIBLE);
                topOverlay5.setVisibility(View.VISIBLE);
                highLight5.setVisibility(View.VISIBLE);
                bottomOverlay5.setVisibility(View.VISIBLE);
                btnPointer5.setVisibility(View.VISIBLE);
                fingerPointer5.setVisibility(View.VISIBLE);
                imageViewBottomMenu.setImageResource(R.drawable.show_id_footer);
                bottomOverlay5.post(() -> positionCard5());
                break;

            // Brings back the full background overlay as a backdrop for the completion card and
            // removes the skip control.
            case "completed":
                fullBackgroundOverlay.setVisibility(View.VISIBLE);
                topOverlay5.setVisibility(View.GONE);
                highLight5.setVisibility(View.GONE);
                bottomOverlay5.setVisibility(View.GONE);
                btnPointer5.setVisibility(View.GONE);
                fingerPointer5.setVisibility(View.GONE);
                onBoardingCard5.setVisibility(View.GONE);
                skipBtn.setVisibility(View.GONE);
                completedCard.setVisibility(View.VISIBLE);

                // The same key string is read back in the caseSelection branch, which is how the
                // fire entry shows as completed there.
                markCompleted("ONBOARDING_FIRE_COMPLETION");
                break;

            // Reached from the completion card's continue control. It shows the dashboard
            // background, then refreshes both completion badges from stored flags each time it is
            // entered.
            case "caseSelection":
                fullOverlay.setVisibility(View.VISIBLE);
                dashboardBgLayout.setVisibility(View.VISIBLE);
                completedCard.setVisibility(View.GONE);
                selectionSimulationCard.setVisibility(View.VISIBLE);
                updateCompletionStatus("ONBOARDING_CARDIAC_COMPLETION", cardiacCompletionIcon, cardiacCompletionText);
                updateCompletionStatus("ONBOARDING_FIRE_COMPLETION", fireCompletionIcon, fireCompletionText);
                break;
        }

    }

    /**
     * Wrapper so the delayed runnable in onCreate can start step 1 with isBackClicked false.
     */
    private void showStep1() {
        showStep("1", false);
    }
    /**
     * The third margin is 15 dp converted by dpToPx and truncated to int. The fourth is
     * highLight1's height plus 20 raw pixels, not dp. For example, a highlight 180 px tall gives
     * 200.
     */
    private void positionCard1() {
        LayoutUtils.setMargins(onBoardingCard1, 0, 0, (int) DateRangeChecker.dpToPx(FireTutorialActivity.this, 15f), highLight1.getHeight() + 20);
        onBoardingCard1.setVisibility(View.VISIBLE);

    }

    private void positionCard2b() {

        // The second margin stacks the highlight, the header height captured at layout and half
        // the finger pointer's height. Division is integer, so heights 150, 120 and 81 give 150 +
        // 120 + 40 = 310.
        LayoutUtils.setMargins(onBoardingCard2b, 0, highLight2b.getHeight()+(topHeaderHeight)+(fingerPointer2b.getHeight()/2), 0, 0);
        onBoardingCard2b.setVisibility(View.VISIBLE);
    }

    /**
     * The fourth margin is the center and bottom overlay heights plus 10 dp. At a density of 2,
     * heights 300 and 400 give 300 + 400 + 20 = 720, and the third margin is 40.
     */
    private void positionCard3() {
        LayoutUtils.setMargins(onBoardingCard3, 0, 0, (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 20f), centerOverlay3.getHeight() +bottomOverlay3.getHeight()+ (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 10f));
        onBoardingCard3.setVisibility(View.VISIBLE);

    }

    /**
     * The first margin, 65, is passed as raw pixels, while the third and the 10 dp offset go
     * through dpToPx. For example, at a density of 3, heights 90 and 500 give a fourth margin of
     * 90 + 500 + 30 = 620.
     */
    private void positionCard4() {
        LayoutUtils.setMargins(onBoardingCard4, 65, 0, (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 30f), highLight4.getHeight() + bottomOverlay4.getHeight() + (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 10f));
        onBoardingCard4.setVisibility(View.VISIBLE);

    }

    /**
     * Same formula as positionCard3, but measured against the step 5 highlight and bottom overlay.
     */
    private void positionCard5() {
        LayoutUtils.setMargins(onBoardingCard5, 0, 0, (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 20f), highLight5.getHeight() + bottomOverlay5.getHeight() + (int)DateRangeChecker.dpToPx(FireTutorialActivity.this, 10f));
        onBoardingCard5.setVisibility(View.VISIBLE);

    }

    // Navigation methods for Button clicks
    private void onSkipClick(View view) {
        returnToMainActivity();
    }
    private void onPointer1Click(View view) {
        showStep("1b", false);
    }
    private void onPointer2aClick(View view) {
        showStep("2b", false);
    }
    private void onPointer2bClick(View view) {
        showStep("3", false);
    }
    private void onPointer3Click(View view) {
        showStep("4", false);
    }
    private void onNext4Click(View view) {
        showStep("5", false);
    }
    /**
     * Tapping the step 5 pointer is the only path to the completed step, and therefore to storing
     * the completion flag.
     */
    private void onPointer5Click(View view) {
        showStep("completed", false);
    }
    private void onContinueClick(View view)
    {
        showStep("caseSelection", false);
    }
    private void onLaterClick(View view)
    {
        returnToMainActivity();
    }
    private void onCardiacButtonClick(View view) {
        // Started with startActivity rather than for a result, and this activity is not finished,
        // so it stays beneath the cardiac tutorial.
        Intent intent = new Intent(FireTutorialActivity.this, CardiacTutorialActivity.class);
        intent.putExtra("From_Intent", "FireTutorial");
        startActivity(intent);
    }
    private void onFireButtonClick(View view) {
        // Starts this same tutorial activity again with From_Intent set to FireTutorial, without
        // finishing the current one.
        Intent intent = new Intent(FireTutorialActivity.this, FireTutorialActivity.class);
        intent.putExtra("From_Intent", "FireTutorial");
        startActivity(intent);
    }
    /**
     * Each back handler passes the preceding key with isBackClicked true: 2a goes to 1, 2b to 2a,
     * 3 to 2b, 4 to 3 and 5 to 4. Without the flag, the step being left would stay visible.
     */
    private void onBackBtn2aClick(View view) {
                showStep("1", true);
    }
    private void onBackBtn2bClick(View view) {
                showStep("2a", true);
    }
    private void onBackBtn5Click(View view) {
        showStep("4", true);
    }
    private void onBackBtn3Click(View view) {
       showStep("2b", true);
    }
    private void onBackBtn4Click(View view) {
        showStep("3", true);
    }


}
