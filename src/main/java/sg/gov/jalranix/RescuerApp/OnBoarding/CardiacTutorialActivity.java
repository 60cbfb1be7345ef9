/*
 * Walks the user through a mock cardiac case one screen state at a time, by showing and hiding
 * prepared views rather than swapping layouts. Each state is a string name ("0", "1", "2a", "2b",
 * "3" to "9", "arrived", "completed", "caseSelection") handled by showStep. The click handlers
 * wired in bindClickListeners only call showStep with a name and a direction flag; true also hides
 * the views of the step after the target. bindViews must run after setContentView and before any
 * listener or step, since all later code reads the fields it fills, and each step's card is placed
 * by a positionCard method posted until its highlighted view has been laid out. Two hops are
 * timed, each after one second: 0 to 1 at start and arrived to completed, and completed stores a
 * flag in EncryptedPrefs that case selection reads back.
 */
package sg.gov.jalranix.RescuerApp.OnBoarding;

import android.app.Activity;
import android.content.Intent;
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

import dashboard.BaseDashboardActivity;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.rescuer.widget.DashboardLayout;
import sg.gov.jalranix.rescuer.widget.OnBoardingAcceptDeclineView;
import sg.gov.jalranix.rescuer.widget.OnBoardingCardiacCaseDetails;

// Handle the steps and navigation for the cardiac tutorial.
public class CardiacTutorialActivity extends BaseDashboardActivity {
    /**
     * The ImageView fields here and below are filled once by bindViews and afterwards only toggled
     * or given new images by showStep; most of them are looked up inside the cardiacCaseDetails
     * widget rather than the activity's root layout.
     */
    ImageView aedRadar, currLocationFocal, aedSosIcon, aedSosRoute;
    ImageView floatingBtn, aedCurrRouteDialog, aedCurrFocalRoute;
    ImageView topHeaderImage, headerCardClose, bottomMenuImage, headerCardOpen;
    /**
     * Each backBtnN returns from step N to the step before it; there is no back button for step 1,
     * step 2b uses the LinearLayout backBtn2b instead, and the arrived and completed states have
     * none.
     */
    ImageView backBtn2a, backBtn3, backBtn4, backBtn5, backBtn6, backBtn7, backBtn8, backBtn9;
    /**
     * Finger pointers exist only for steps 1, 2a, 2b, 3, 6, 7 and 9 (2a, 2b and 3 typed as plain
     * View); steps 4, 5 and 8 show no finger pointer.
     */
    ImageView fingerPointer1, fingerPointer6, fingerPointer7, fingerPointer9;
    ImageView cardiacCompletionIcon, fireCompletionIcon;
    View fingerPointer2a, fingerPointer3;

    /**
     * Each step's overlay and highlight views are shown together when that step starts and hidden
     * together when it is left; showStep is the only method that changes their visibility.
     */
    View fullOverlay, highLight1, topOverlay1, bottomOverlayLeft1, bottomOverlayRight1, highLight2a;
    View topOverlay2a, bottomOverlay2a, topOverlay2b, highLight2b, bottomOverlay2b, fingerPointer2b;
    LinearLayout backBtn2b;
    View topOverlay6, centerOverlay6, bottomOverlay6;
    View topOverlay7, centerOverlay7, bottomOverlay7;
    View topOverlay8, centerLeftView8, highLight8, centerRightView8, bottomOverlay8;
    View topOverlay9, highLight9, bottomOverlay9;
    View topOverlay3, centerLeftOverlay3, centerRightOverlay3, highlight3, bottomOverlay3;
    View topOverlay4, centerLeftView4, highLight4, centerRightView4, bottomOverlay4;
    View topOverlay5, centerLeftView5, highLight5, centerRightView5, bottomOverlay5;
    /**
     * One card per step except 2b, which has none; positionCardN sets each card's offsets and
     * makes it visible, and showStep hides it when the step is left.
     */
    RelativeLayout onBoardingCard1, onBoardingCard3, onBoardingCard4, onBoardingCard5;
    RelativeLayout onBoardingCard6, onBoardingCard7, onBoardingCard8, onBoardingCard9;
    LinearLayout completedCard, onBoardingCard2, cardiacSimulationBtn;
    LinearLayout fireSimulationBtn, selectionSimulationCard;
    /**
     * nextBtn5 and nextBtn8 advance from steps 5 and 8, which have no btnPointer of their own;
     * skipBtn ends the tutorial and is hidden while step 9 is showing.
     */
    TextView nextBtn5, nextBtn8, skipBtn;
    TextView continueBtn, laterBtn, cardiacCompletionText, fireCompletionText;
    DashboardLayout dashboardBgLayout;
    OnBoardingAcceptDeclineView acceptDeclineBg;
    OnBoardingCardiacCaseDetails cardiacCaseDetails;
    /**
     * Each btnPointerN advances from step N, with btnPointer9 leading to the arrived state; each
     * is visible only while its step is showing, so a GONE pointer from another step receives no
     * taps.
     */
    Button btnPointer1, btnPointer2a, btnPointer2b;
    Button btnPointer3, btnPointer4, btnPointer6, btnPointer7, btnPointer9;

    /**
     * Height in pixels of topHeaderImage, recorded by the layout listener in bindViews; it stays 0
     * until that first layout pass reports, and only positionCard2 reads it, adding it to card 2's
     * offset.
     */
    int topHeaderHeight;

    // Initialize all views by their id.
    public void bindViews() {
        skipBtn = findViewById(R.id.skipBtn);

        acceptDeclineBg = findViewById(R.id.acceptDeclineBg);
        acceptDeclineBg.setCaseType("Cardiac");

        // Step 1's views are looked up inside acceptDeclineBg, not the whole window, so these ids
        // have to belong to that widget's own layout.
        topOverlay1 = acceptDeclineBg.findViewById(R.id.topOverlay1);
        bottomOverlayLeft1 = acceptDeclineBg.findViewById(R.id.bottomOverlayLeft1);
        highLight1 = acceptDeclineBg.findViewById(R.id.highLight1);
        bottomOverlayRight1 = acceptDeclineBg.findViewById(R.id.bottomOverlayRight1);
        fingerPointer1 = acceptDeclineBg.findViewById(R.id.fingerPointer1);
        btnPointer1 = acceptDeclineBg.findViewById(R.id.btnPointer1);

        // Steps 2a to 9 highlight parts of cardiacCaseDetails, so their overlay, highlight and
        // pointer views are looked up inside it, while the cards and back buttons come from the
        // activity's own layout.
        cardiacCaseDetails = findViewById(R.id.cardiacCaseDetailsBg);
        aedRadar = cardiacCaseDetails.findViewById(R.id.aed_radar);
        currLocationFocal = cardiacCaseDetails.findViewById(R.id.currLocationFocal);
        aedSosIcon = cardiacCaseDetails.findViewById(R.id.aedSosIcon);
        aedSosRoute = cardiacCaseDetails.findViewById(R.id.aedSosRoute);
        floatingBtn = cardiacCaseDetails.findViewById(R.id.floatingBtn);
        aedCurrRouteDialog = cardiacCaseDetails.findViewById(R.id.aedCurrRouteDialog);
        aedCurrFocalRoute = cardiacCaseDetails.findViewById(R.id.aedCurrFocalRoute);
        // fullOverlay comes from the activity root and is shown only by the completed state.
        fullOverlay = findViewById(R.id.fullOverlay);
        bottomMenuImage = cardiacCaseDetails.findViewById(R.id.imageViewBottomMenu);
        topHeaderImage = cardiacCaseDetails.findViewById(R.id.imageViewTopHeader);
        // A view's height is 0 before it has been laid out, so reading it here directly would give
        // 0; the listener records it once layout has happened.
        topHeaderImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first means later layout passes, such as those
                        // triggered by showStep's visibility changes, neither call back again nor
                        // overwrite the recorded height.
                        topHeaderImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        topHeaderHeight = topHeaderImage.getHeight();
                    }
                });

        onBoardingCard1 = findViewById(R.id.onBoardingCard1);

        headerCardClose = cardiacCaseDetails.findViewById(R.id.headerCardClose);

        topOverlay2a = cardiacCaseDetails.findViewById(R.id.topOverlay2a);
        highLight2a = cardiacCaseDetails.findViewById(R.id.highLight2a);
        bottomOverlay2a = cardiacCaseDetails.findViewById(R.id.bottomOverlay2a);
        fingerPointer2a = cardiacCaseDetails.findViewById(R.id.fingerPointer2a);
        btnPointer2a = cardiacCaseDetails.findViewById(R.id.btnPointer2a);
        onBoardingCard2 = findViewById(R.id.onBoardingCard2);

        backBtn2a = findViewById(R.id.backBtn2a);

        headerCardOpen = cardiacCaseDetails.findViewById(R.id.headerCardOpen);

        topOverlay2b = cardiacCaseDetails.findViewById(R.id.topOverlay2b);
        highLight2b = cardiacCaseDetails.findViewById(R.id.highLight2b);
        bottomOverlay2b = cardiacCaseDetails.findViewById(R.id.bottomOverlay2b);
        btnPointer2b = cardiacCaseDetails.findViewById(R.id.btnPointer2b);
        fingerPointer2b = cardiacCaseDetails.findViewById(R.id.fingerPointer2b);
        backBtn2b = findViewById(R.id.backBtn2b);

        topOverlay3 = cardiacCaseDetails.findViewById(R.id.topOverlay3);
        centerLeftOverlay3 = cardiacCaseDetails.findViewById(R.id.centerLeftOverlay3);
        centerRightOverlay3 = cardiacCaseDetails.findViewById(R.id.centerRightOverlay3);
        highlight3 = cardiacCaseDetails.findViewById(R.id.highlight3);
        bottomOverlay3 = cardiacCaseDetails.findViewById(R.id.bottomOverlay3);
        btnPointer3 = cardiacCaseDetails.findViewById(R.id.btnPointer3);
        fingerPointer3 = cardiacCaseDetails.findViewById(R.id.fingerPointer3);
        onBoardingCard3 = findViewById(R.id.onBoardingCard3);

        backBtn3 = findViewById(R.id.backBtn3);

        topOverlay4 = cardiacCaseDetails.findViewById(R.id.topOverlay4);
        centerLeftView4 = cardiacCaseDetails.findViewById(R.id.centerLeftView4);
        highLight4 = cardiacCaseDetails.findViewById(R.id.highLight4);
        centerRightView4 = cardiacCaseDetails.findViewById(R.id.centerRightView4);
        bottomOverlay4 = cardiacCaseDetails.findViewById(R.id.bottomOverlay4);
        btnPointer4 = cardiacCaseDetails.findViewById(R.id.btnPointer4);
        onBoardingCard4 = findViewById(R.id.onBoardingCard4);

        backBtn4 = findViewById(R.id.backBtn4);

        topOverlay5 = cardiacCaseDetails.findViewById(R.id.topOverlay5);
        centerLeftView5 = cardiacCaseDetails.findViewById(R.id.centerLeftView5);
        highLight5 = cardiacCaseDetails.findViewById(R.id.highLight5);
        centerRightView5 = cardiacCaseDetails.findViewById(R.id.centerRightView5);
        bottomOverlay5 = cardiacCaseDetails.findViewById(R.id.bottomOverlay5);
        onBoardingCard5 = findViewById(R.id.onBoardingCard5);

        backBtn5 = findViewById(R.id.backBtn5);

        nextBtn5 = findViewById(R.id.next_btn5);

        topOverlay6 = cardiacCaseDetails.findViewById(R.id.topOverlay6);
        centerOverlay6 = cardiacCaseDetails.findViewById(R.id.centerOverlay6);
        bottomOverlay6 = cardiacCaseDetails.findViewById(R.id.bottomOverlay6);
        btnPointer6 = cardiacCaseDetails.findViewById(R.id.btnPointer6);
        fingerPointer6 = cardiacCaseDetails.findViewById(R.id.fingerPointer6);
        onBoardingCard6 = findViewById(R.id.onBoardingCard6);

        backBtn6 = findViewById(R.id.backBtn6);

        topOverlay7 = cardiacCaseDetails.findViewById(R.id.topOverlay7);
        centerOverlay7 = cardiacCaseDetails.findViewById(R.id.centerOverlay7);
        bottomOverlay7 = cardiacCaseDetails.findViewById(R.id.bottomOverlay7);
        fingerPointer7 = cardiacCaseDetails.findViewById(R.id.fingerPointer7);
        btnPointer7 = cardiacCaseDetails.findViewById(R.id.btnPointer7);
        onBoardingCard7 = findViewById(R.id.onBoardingCard7);

        backBtn7 = findViewById(R.id.backBtn7);

        topOverlay8 = cardiacCaseDetails.findViewById(R.id.topOverlay8);
        centerLeftView8 = cardiacCaseDetails.findViewById(R.id.centerLeftView8);
        highLight8 = cardiacCaseDetails.findViewById(R.id.highLight8);
        centerRightView8 = cardiacCaseDetails.findViewById(R.id.centerRightView8);
        bottomOverlay8 = cardiacCaseDetails.findViewById(R.id.bottomOverlay8);
        onBoardingCard8 = findViewById(R.id.onBoardingCard8);

        backBtn8 = findViewById(R.id.backBtn8);

        nextBtn8 = findViewById(R.id.next_btn8);

        topOverlay9 = cardiacCaseDetails.findViewById(R.id.topOverlay9);
        highLight9 = cardiacCaseDetails.findViewById(R.id.highLight9);
        bottomOverlay9 = cardiacCaseDetails.findViewById(R.id.bottomOverlay9);
        fingerPointer9 = cardiacCaseDetails.findViewById(R.id.fingerPointer9);
        btnPointer9 = cardiacCaseDetails.findViewById(R.id.btnPointer9);
        onBoardingCard9 = findViewById(R.id.onBoardingCard9);

        backBtn9 = findViewById(R.id.backBtn9);

        // completedCard, continueBtn, dashboardBgLayout and selectionSimulationCard belong to the
        // two end screens: the completed card, then the case selection screen.
        completedCard = findViewById(R.id.completedCard);

        continueBtn = findViewById(R.id.continueBtn);

        dashboardBgLayout = findViewById(R.id.dashboardBgLayout);

        selectionSimulationCard = findViewById(R.id.selectionSimulationCard);

        laterBtn = findViewById(R.id.laterBtn);
        cardiacSimulationBtn = findViewById(R.id.cardiacSimulationBtn);

        // Each completion icon and text pair is updated by showIfCompleted, the cardiac pair from
        // the cardiac flag and the fire pair from the fire flag.
        cardiacCompletionIcon = findViewById(R.id.cardiacCompletionIcon);
        cardiacCompletionText = findViewById(R.id.cardiacCompletionText);

        fireSimulationBtn = findViewById(R.id.fireSimulationBtn);

        fireCompletionIcon = findViewById(R.id.fireCompletionIcon);
        fireCompletionText = findViewById(R.id.fireCompletionText);
    }

    // Attach click listeners and simulation-card actions to the relevant views.
    public void bindClickListeners() {
        // Each handler below only calls showStep with a fixed name and direction, giving the
        // sequence 1, 2a, 2b, 3, 4, 5, 6, 7, 8, 9, arrived, with each back button from 2a to 9
        // returning exactly one step.
        skipBtn.setOnClickListener(this::onSkipClicked);
        btnPointer1.setOnClickListener(this::goToStep2a);
        backBtn2a.setOnClickListener(this::backToStep1);
        btnPointer2a.setOnClickListener(this::goToStep2b);
        backBtn2b.setOnClickListener(this::backToStep2a);
        btnPointer2b.setOnClickListener(this::goToStep3);
        backBtn3.setOnClickListener(this::backToStep2b);
        btnPointer3.setOnClickListener(this::goToStep4);
        backBtn4.setOnClickListener(this::backToStep3);
        btnPointer4.setOnClickListener(this::goToStep5);
        backBtn5.setOnClickListener(this::backToStep4);
        nextBtn5.setOnClickListener(this::goToStep6);
        backBtn6.setOnClickListener(this::backToStep5);
        btnPointer6.setOnClickListener(this::goToStep7);
        backBtn7.setOnClickListener(this::backToStep6);
        btnPointer7.setOnClickListener(this::goToStep8);
        backBtn8.setOnClickListener(this::backToStep7);
        nextBtn8.setOnClickListener(this::goToStep9);
        backBtn9.setOnClickListener(this::backToStep8);
        btnPointer9.setOnClickListener(this::goToArrived);
        // continueBtn leads from the completed card to case selection; laterBtn and skipBtn both
        // end through finishWithResult with the same result.
        continueBtn.setOnClickListener(this::goToCaseSelection);
        laterBtn.setOnClickListener(this::onLaterClicked);
        cardiacSimulationBtn.setOnClickListener(this::openCardiacTutorial);
        fireSimulationBtn.setOnClickListener(this::openFireTutorial);
    }

    // End the tutorial and return to MainActivity.
    private void onSkipClicked(View v) {
        finishWithResult();
    }

    // Go back to step 1.
    private void backToStep1(View v) {
        // With reloadPreviousStep true, case "1" brings acceptDeclineBg back and hides
        // cardiacCaseDetails and every step-2a view.
        showStep("1", true);
    }

    // Advance to step 2a.
    private void goToStep2a(View v) {
        // Forward moves pass false because the target case already hides the step being left, and
        // nothing after the target is showing yet.
        showStep("2a", false);
    }

    // Go back to step 2a.
    private void backToStep2a(View v) {
        showStep("2a", true);
    }

    // Advance to step 2b.
    private void goToStep2b(View v) {
        showStep("2b", false);
    }

    // Go back to step 2b.
    private void backToStep2b(View v) {
        showStep("2b", true);
    }

    // Advance to step 3.
    private void goToStep3(View v) {
        showStep("3", false);
    }

    // Go back to step 3.
    private void backToStep3(View v) {
        showStep("3", true);
    }

    // Advance to step 4.
    private void goToStep4(View v) {
        showStep("4", false);
    }

    // Go back to step 4.
    private void backToStep4(View v) {
        showStep("4", true);
    }

    // Show step 5 from step 4.
    private void goToStep5(View v) {
        // Unlike the other forward moves this passes true, so entering step 5 also runs the branch
        // that hides step 6's views.
        showStep("5", true);
    }

    // Go back to step 5.
    private void backToStep5(View v) {
        showStep("5", true);
    }

    // Advance to step 6.
    private void goToStep6(View v) {
        showStep("6", false);
    }

    // Go back to step 6.
    private void backToStep6(View v) {
        showStep("6", true);
    }

    // Advance to step 7.
    private void goToStep7(View v) {
        showStep("7", false);
    }

    // Go back to step 7.
    private void backToStep7(View v) {
        showStep("7", true);
    }

    // Advance to step 8.
    private void goToStep8(View v) {
        showStep("8", false);
    }

    // Go back to step 8.
    private void backToStep8(View v) {
        showStep("8", true);
    }

    // Advance to step 9.
    private void goToStep9(View v) {
        // There is no backToStep9: step 9 is only entered going forward, which is why case "9" has
        // no reloadPreviousStep branch.
        showStep("9", false);
    }

    // Mark the cardiac tutorial case as arrived.
    private void goToArrived(View v) {
        // From here on the flow is timed: the arrived case switches to completed after one second
        // without further input.
        showStep("arrived", false);
    }

    // Open the case selection screen.
    private void goToCaseSelection(View v) {
        showStep("caseSelection", false);
    }

    // End the tutorial and return to MainActivity.
    private void onLaterClicked(View v) {
        finishWithResult();
    }

    // Start another cardiac tutorial from the case selection screen.
    private void openCardiacTutorial(View v) {
        // Starts a new instance of this activity while this one is not finished; the new
        // instance's onCreate begins again at step 0, and From_Intent carries "CardiacTutorial".
        Intent intent = new Intent(this, CardiacTutorialActivity.class);
        intent.putExtra("From_Intent", "CardiacTutorial");
        startActivity(intent);
    }

    // Start a fire tutorial from the case selection screen.
    private void openFireTutorial(View v) {
        // Sets the same From_Intent value, "CardiacTutorial", as openCardiacTutorial; this
        // activity is not finished here either.
        Intent intent = new Intent(this, FireTutorialActivity.class);
        intent.putExtra("From_Intent", "CardiacTutorial");
        startActivity(intent);
    }

    // Place each step's card next to its highlighted area once laid out, then show it.
    private void positionCard1() {
        // Runs from highLight1.post, so getHeight reflects the layout done after the step's views
        // turned visible; the last offset is the highlight height plus 20 pixels, e.g. a 120-pixel
        // highlight gives 140, and the one before it is dpToPx of 15 truncated to int.
        LayoutUtils.setMargins(onBoardingCard1, 0, 0, (int) DateRangeChecker.dpToPx(this, 15.0F), highLight1.getHeight() + 20);
        onBoardingCard1.setVisibility(View.VISIBLE);
    }

    private void positionCard2() {
        // The offset adds three measured values: highlight 2a's height, the header height saved by
        // the layout listener, and half the finger pointer height with integer division; e.g. 200
        // + 150 + 61/2 = 200 + 150 + 30 = 380.
        LayoutUtils.setMargins(onBoardingCard2, 0, highLight2a.getHeight() + topHeaderHeight + fingerPointer2a.getHeight() / 2, 0, 0);
        onBoardingCard2.setVisibility(View.VISIBLE);
    }

    private void positionCard3() {
        // The offset is the highlight height plus the bottom overlay height plus dpToPx(10)
        // truncated to int; e.g. 180 + 400 + 30 = 610 when dpToPx(10) returns 30, and a return of
        // 27.5 would add 27.
        LayoutUtils.setMargins(onBoardingCard3, 0, 0, 0, highlight3.getHeight() + bottomOverlay3.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard3.setVisibility(View.VISIBLE);
    }

    private void positionCard4() {
        // Same formula as card 3 using step 4's views; each positionCard method spells out its own
        // spacing, so changing one step's spacing does not affect the others.
        LayoutUtils.setMargins(onBoardingCard4, 0, 0, 0, highLight4.getHeight() + bottomOverlay4.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard4.setVisibility(View.VISIBLE);
    }

    private void positionCard5() {
        // Same last-offset formula as cards 3 and 4 with step 5's views, plus a dpToPx(20) value
        // in the preceding position that cards 6 to 9 share.
        LayoutUtils.setMargins(onBoardingCard5, 0, 0, (int) DateRangeChecker.dpToPx(this, 20.0F), highLight5.getHeight() + bottomOverlay5.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard5.setVisibility(View.VISIBLE);
    }

    private void positionCard6() {
        // Step 6 has no highlight view, so the center overlay's height is measured in its place;
        // the post in case "6" is made on that overlay so it has been laid out first.
        LayoutUtils.setMargins(onBoardingCard6, 0, 0, (int) DateRangeChecker.dpToPx(this, 20.0F), centerOverlay6.getHeight() + bottomOverlay6.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard6.setVisibility(View.VISIBLE);
    }

    private void positionCard7() {
        // Same layout as card 6, using step 7's center and bottom overlays.
        LayoutUtils.setMargins(onBoardingCard7, 0, 0, (int) DateRangeChecker.dpToPx(this, 20.0F), centerOverlay7.getHeight() + bottomOverlay7.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard7.setVisibility(View.VISIBLE);
    }

    private void positionCard8() {
        // Uses the heights of highLight8 and bottomOverlay8, read after case "8" made them visible
        // and posted this method.
        LayoutUtils.setMargins(onBoardingCard8, 65, 0, (int) DateRangeChecker.dpToPx(this, 20.0F), highLight8.getHeight() + bottomOverlay8.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard8.setVisibility(View.VISIBLE);
    }

    private void positionCard9() {
        // Card 9's offset uses only the highlight height, e.g. 150 + 30 = 180 when dpToPx(10)
        // returns 30.
        LayoutUtils.setMargins(onBoardingCard9, 0, 0, (int) DateRangeChecker.dpToPx(this, 20.0F), highLight9.getHeight() + (int) DateRangeChecker.dpToPx(this, 10.0F));
        onBoardingCard9.setVisibility(View.VISIBLE);
    }

    // Show the selected cardiac tutorial step.
    public void showStep(String step, boolean reloadPreviousStep) {
        // Names match exactly through String.equals; an unknown name matches no case and changes
        // nothing, while a null name throws NullPointerException. Each step case hides the views
        // of the step before it, shows its own, and, with reloadPreviousStep true, also hides the
        // step after it, so a back move leaves only one step's views on screen.
        switch (step) {
            case "0":
                // Step 0 only shows the accept/decline background, with no overlay or card;
                // onCreate moves on to step 1 one second later.
                acceptDeclineBg.setVisibility(View.VISIBLE);
                break;

            case "1":
                topOverlay1.setVisibility(View.VISIBLE);
                bottomOverlayLeft1.setVisibility(View.VISIBLE);
                highLight1.setVisibility(View.VISIBLE);
                bottomOverlayRight1.setVisibility(View.VISIBLE);
                fingerPointer1.setVisibility(View.VISIBLE);
                // skipBtn becomes visible at step 1 and stays so until case "9" hides it.
                skipBtn.setVisibility(View.VISIBLE);
                btnPointer1.setVisibility(View.VISIBLE);
                // Posting defers positionCard1 until highLight1 has been laid out after becoming
                // visible; a view that was GONE reports height 0 before that.
                highLight1.post(this::positionCard1);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    // Going back from 2a, the accept/decline widget replaces cardiacCaseDetails
                    // again, and card 1 reappears through the positionCard1 post above.
                    acceptDeclineBg.setVisibility(View.VISIBLE);
                    onBoardingCard2.setVisibility(View.GONE);
                    cardiacCaseDetails.setVisibility(View.GONE);
                    topOverlay2a.setVisibility(View.GONE);
                    highLight2a.setVisibility(View.GONE);
                    bottomOverlay2a.setVisibility(View.GONE);
                    fingerPointer2a.setVisibility(View.GONE);
                    btnPointer2a.setVisibility(View.GONE);
                }
                break;

            case "2a":
                // Entering 2a swaps the accept/decline widget for the case details widget, which
                // no later case hides; only the step-1 back path does.
                acceptDeclineBg.setVisibility(View.GONE);
                topOverlay1.setVisibility(View.GONE);
                bottomOverlayLeft1.setVisibility(View.GONE);
                highLight1.setVisibility(View.GONE);
                bottomOverlayRight1.setVisibility(View.GONE);
                fingerPointer1.setVisibility(View.GONE);
                btnPointer1.setVisibility(View.GONE);
                onBoardingCard1.setVisibility(View.GONE);
                cardiacCaseDetails.setVisibility(View.VISIBLE);
                // headerCardClose is shown for 2a, hidden in 2b where headerCardOpen replaces it,
                // and shown again from step 3 on; the arrived case later changes its image.
                headerCardClose.setVisibility(View.VISIBLE);
                topOverlay2a.setVisibility(View.VISIBLE);
                highLight2a.setVisibility(View.VISIBLE);
                bottomOverlay2a.setVisibility(View.VISIBLE);
                fingerPointer2a.setVisibility(View.VISIBLE);
                btnPointer2a.setVisibility(View.VISIBLE);
                highLight2a.post(this::positionCard2);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    backBtn2b.setVisibility(View.GONE);
                    headerCardOpen.setVisibility(View.GONE);
                    topOverlay2b.setVisibility(View.GONE);
                    highLight2b.setVisibility(View.GONE);
                    bottomOverlay2b.setVisibility(View.GONE);
                    fingerPointer2b.setVisibility(View.GONE);
                    btnPointer2b.setVisibility(View.GONE);
                }
                break;


            case "2b":
                // Step 2b has no card and posts no positionCard method; its back button backBtn2b
                // is shown and hidden along with its other views.
                onBoardingCard2.setVisibility(View.GONE);
                topOverlay2a.setVisibility(View.GONE);
                highLight2a.setVisibility(View.GONE);
                bottomOverlay2a.setVisibility(View.GONE);
                fingerPointer2a.setVisibility(View.GONE);
                btnPointer2a.setVisibility(View.GONE);
                headerCardClose.setVisibility(View.GONE);
                backBtn2b.setVisibility(View.VISIBLE);
                headerCardOpen.setVisibility(View.VISIBLE);
                topOverlay2b.setVisibility(View.VISIBLE);
                highLight2b.setVisibility(View.VISIBLE);
                bottomOverlay2b.setVisibility(View.VISIBLE);
                fingerPointer2b.setVisibility(View.VISIBLE);
                btnPointer2b.setVisibility(View.VISIBLE);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    topOverlay3.setVisibility(View.GONE);
                    centerLeftOverlay3.setVisibility(View.GONE);
                    centerRightOverlay3.setVisibility(View.GONE);
                    highlight3.setVisibility(View.GONE);
                    bottomOverlay3.setVisibility(View.GONE);
                    fingerPointer3.setVisibility(View.GONE);
                    btnPointer3.setVisibility(View.GONE);
                    onBoardingCard3.setVisibility(View.GONE);
                    btnPointer3.setVisibility(View.GONE);
                }
                break;


            case "3":
                backBtn2b.setVisibility(View.GONE);
                headerCardOpen.setVisibility(View.GONE);
                topOverlay2b.setVisibility(View.GONE);
                highLight2b.setVisibility(View.GONE);
                bottomOverlay2b.setVisibility(View.GONE);
                fingerPointer2b.setVisibility(View.GONE);
                btnPointer2b.setVisibility(View.GONE);
                headerCardClose.setVisibility(View.VISIBLE);
                topOverlay3.setVisibility(View.VISIBLE);
                centerLeftOverlay3.setVisibility(View.VISIBLE);
                centerRightOverlay3.setVisibility(View.VISIBLE);
                highlight3.setVisibility(View.VISIBLE);
                bottomOverlay3.setVisibility(View.VISIBLE);
                fingerPointer3.setVisibility(View.VISIBLE);
                btnPointer3.setVisibility(View.VISIBLE);
                highlight3.post(this::positionCard3);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    // Step 4 hid the radar, the current location focal and the SOS icon, so going
                    // back to step 3 shows them again.
                    aedRadar.setVisibility(View.VISIBLE);
                    currLocationFocal.setVisibility(View.VISIBLE);
                    aedSosIcon.setVisibility(View.VISIBLE);
                    onBoardingCard4.setVisibility(View.GONE);
                    btnPointer4.setVisibility(View.GONE);
                    topOverlay4.setVisibility(View.GONE);
                    centerLeftView4.setVisibility(View.GONE);
                    highLight4.setVisibility(View.GONE);
                    centerRightView4.setVisibility(View.GONE);
                    bottomOverlay4.setVisibility(View.GONE);
                    btnPointer4.setVisibility(View.GONE);
                    aedCurrRouteDialog.setVisibility(View.GONE);
                }
                break;


            case "4":
                topOverlay3.setVisibility(View.GONE);
                centerLeftOverlay3.setVisibility(View.GONE);
                centerRightOverlay3.setVisibility(View.GONE);
                highlight3.setVisibility(View.GONE);
                bottomOverlay3.setVisibility(View.GONE);
                fingerPointer3.setVisibility(View.GONE);
                btnPointer3.setVisibility(View.GONE);
                onBoardingCard3.setVisibility(View.GONE);
                // aedRadar becomes INVISIBLE, which keeps its space in the layout, while the
                // location focal and SOS icon become GONE and give their space up; the step-3 back
                // path makes all three VISIBLE again.
                aedRadar.setVisibility(View.INVISIBLE);
                currLocationFocal.setVisibility(View.GONE);
                aedSosIcon.setVisibility(View.GONE);
                // aedCurrRouteDialog is shown only during step 4; case "5" and the step-3 back
                // path hide it.
                aedCurrRouteDialog.setVisibility(View.VISIBLE);
                topOverlay4.setVisibility(View.VISIBLE);
                centerLeftView4.setVisibility(View.VISIBLE);
                highLight4.setVisibility(View.VISIBLE);
                centerRightView4.setVisibility(View.VISIBLE);
                bottomOverlay4.setVisibility(View.VISIBLE);
                btnPointer4.setVisibility(View.VISIBLE);
                highLight4.post(this::positionCard4);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    onBoardingCard5.setVisibility(View.GONE);
                    aedCurrFocalRoute.setVisibility(View.GONE);
                    topOverlay5.setVisibility(View.GONE);
                    centerLeftView5.setVisibility(View.GONE);
                    highLight5.setVisibility(View.GONE);
                    centerRightView5.setVisibility(View.GONE);
                    bottomOverlay5.setVisibility(View.GONE);
                }
                break;


            case "5":
                aedCurrRouteDialog.setVisibility(View.GONE);
                topOverlay4.setVisibility(View.GONE);
                centerLeftView4.setVisibility(View.GONE);
                highLight4.setVisibility(View.GONE);
                centerRightView4.setVisibility(View.GONE);
                bottomOverlay4.setVisibility(View.GONE);
                onBoardingCard4.setVisibility(View.GONE);
                btnPointer4.setVisibility(View.GONE);
                // aedCurrFocalRoute is shown from step 5 through step 6; case "7" hides it, the
                // step-6 back path shows it again, and the step-4 back path hides it.
                aedCurrFocalRoute.setVisibility(View.VISIBLE);
                topOverlay5.setVisibility(View.VISIBLE);
                centerLeftView5.setVisibility(View.VISIBLE);
                highLight5.setVisibility(View.VISIBLE);
                centerRightView5.setVisibility(View.VISIBLE);
                bottomOverlay5.setVisibility(View.VISIBLE);
                highLight5.post(this::positionCard5);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    onBoardingCard6.setVisibility(View.GONE);
                    btnPointer6.setVisibility(View.GONE);
                    topOverlay6.setVisibility(View.GONE);
                    centerOverlay6.setVisibility(View.GONE);
                    bottomOverlay6.setVisibility(View.GONE);
                    fingerPointer6.setVisibility(View.GONE);
                }
                break;


            case "6":
                onBoardingCard5.setVisibility(View.GONE);
                topOverlay5.setVisibility(View.GONE);
                centerLeftView5.setVisibility(View.GONE);
                highLight5.setVisibility(View.GONE);
                centerRightView5.setVisibility(View.GONE);
                bottomOverlay5.setVisibility(View.GONE);
                topOverlay6.setVisibility(View.VISIBLE);
                centerOverlay6.setVisibility(View.VISIBLE);
                bottomOverlay6.setVisibility(View.VISIBLE);
                btnPointer6.setVisibility(View.VISIBLE);
                fingerPointer6.setVisibility(View.VISIBLE);
                centerOverlay6.post(this::positionCard6);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    // These two undo case "7"'s map changes, bringing the focal route back and
                    // removing the location focal, which steps 5 and 6 do not show.
                    aedCurrFocalRoute.setVisibility(View.VISIBLE);
                    currLocationFocal.setVisibility(View.GONE);
                    onBoardingCard7.setVisibility(View.GONE);
                    btnPointer7.setVisibility(View.GONE);
                    topOverlay7.setVisibility(View.GONE);
                    centerOverlay7.setVisibility(View.GONE);
                    bottomOverlay7.setVisibility(View.GONE);
                    fingerPointer7.setVisibility(View.GONE);
                }
                break;


            case "7":
                onBoardingCard6.setVisibility(View.GONE);
                topOverlay6.setVisibility(View.GONE);
                centerOverlay6.setVisibility(View.GONE);
                bottomOverlay6.setVisibility(View.GONE);
                btnPointer6.setVisibility(View.GONE);
                fingerPointer6.setVisibility(View.GONE);
                aedCurrFocalRoute.setVisibility(View.GONE);
                topOverlay7.setVisibility(View.VISIBLE);
                centerOverlay7.setVisibility(View.VISIBLE);
                bottomOverlay7.setVisibility(View.VISIBLE);
                btnPointer7.setVisibility(View.VISIBLE);
                fingerPointer7.setVisibility(View.VISIBLE);
                // The location focal reappears only during step 7; case "8" hides it again.
                currLocationFocal.setVisibility(View.VISIBLE);
                centerOverlay7.post(this::positionCard7);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    onBoardingCard8.setVisibility(View.GONE);
                    topOverlay8.setVisibility(View.GONE);
                    centerLeftView8.setVisibility(View.GONE);
                    highLight8.setVisibility(View.GONE);
                    centerRightView8.setVisibility(View.GONE);
                    bottomOverlay8.setVisibility(View.GONE);
                    aedSosRoute.setVisibility(View.GONE);

                    // Restores the floating button image that case "8" replaced, since case "7"
                    // does not set one itself.
                    floatingBtn.setImageResource(R.drawable.cardiac_floating_aed_pressed);
                }
                break;


            case "8":
                onBoardingCard7.setVisibility(View.GONE);
                btnPointer7.setVisibility(View.GONE);
                topOverlay7.setVisibility(View.GONE);
                centerOverlay7.setVisibility(View.GONE);
                bottomOverlay7.setVisibility(View.GONE);
                fingerPointer7.setVisibility(View.GONE);
                currLocationFocal.setVisibility(View.GONE);
                // floatingBtn's image changes only here, in the arrived case and on the step-7
                // back path.
                floatingBtn.setImageResource(R.drawable.cardiac_floating_nav_pressed);
                aedSosRoute.setVisibility(View.VISIBLE);
                topOverlay8.setVisibility(View.VISIBLE);
                centerLeftView8.setVisibility(View.VISIBLE);
                highLight8.setVisibility(View.VISIBLE);
                centerRightView8.setVisibility(View.VISIBLE);
                bottomOverlay8.setVisibility(View.VISIBLE);
                onBoardingCard8.setVisibility(View.VISIBLE);
                highLight8.post(this::positionCard8);

                // Going back: hide the views of the following step.
                if (reloadPreviousStep) {
                    onBoardingCard9.setVisibility(View.GONE);
                    btnPointer9.setVisibility(View.GONE);
                    // skipBtn is brought back here because case "9" hides it.
                    skipBtn.setVisibility(View.VISIBLE);
                    topOverlay9.setVisibility(View.GONE);
                    highLight9.setVisibility(View.GONE);
                    bottomOverlay9.setVisibility(View.GONE);
                    fingerPointer9.setVisibility(View.GONE);
                }
                break;


            case "9":
                onBoardingCard8.setVisibility(View.GONE);
                // With skipBtn hidden, the on-screen ways out of step 9 are btnPointer9 forward
                // and backBtn9 back.
                skipBtn.setVisibility(View.GONE);
                topOverlay8.setVisibility(View.GONE);
                centerLeftView8.setVisibility(View.GONE);
                highLight8.setVisibility(View.GONE);
                centerRightView8.setVisibility(View.GONE);
                bottomOverlay8.setVisibility(View.GONE);
                topOverlay9.setVisibility(View.VISIBLE);
                highLight9.setVisibility(View.VISIBLE);
                bottomOverlay9.setVisibility(View.VISIBLE);
                btnPointer9.setVisibility(View.VISIBLE);
                fingerPointer9.setVisibility(View.VISIBLE);
                highLight9.post(this::positionCard9);
                break;


            case "arrived":
                onBoardingCard9.setVisibility(View.GONE);
                topOverlay9.setVisibility(View.GONE);
                highLight9.setVisibility(View.GONE);
                bottomOverlay9.setVisibility(View.GONE);
                btnPointer9.setVisibility(View.GONE);
                fingerPointer9.setVisibility(View.GONE);
                // aedSosRoute, visible since step 8, is hidden on arrival.
                aedSosRoute.setVisibility(View.GONE);

                // Switch the case details to the arrived state.
                headerCardClose.setImageResource(R.drawable.cardiac_header_arrived_card);
                bottomMenuImage.setImageResource(R.drawable.show_id_footer);
                floatingBtn.setImageResource(R.drawable.cardiac_floating_unpressed);
                // The no-argument Handler posts to the current thread's Looper, here the main
                // thread, so showStep runs on the UI thread 1000 ms later; the arrived state has
                // no back button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStep("completed", false);
                    }
                }, 1000);
                break;


            case "completed":

                // Completed only lays the overlay and card over the arrived screen; it hides
                // nothing.
                fullOverlay.setVisibility(View.VISIBLE);
                completedCard.setVisibility(View.VISIBLE);
                // The flag is written each time this state is reached, so repeating the tutorial
                // leaves it true.
                markCompleted("ONBOARDING_CARDIAC_COMPLETION");
                break;

            case "caseSelection":
                // Case selection hides only the completed card; fullOverlay keeps the visibility
                // the completed state gave it.
                dashboardBgLayout.setVisibility(View.VISIBLE);
                completedCard.setVisibility(View.GONE);
                selectionSimulationCard.setVisibility(View.VISIBLE);
                // On the path arrived, completed, caseSelection, markCompleted has already written
                // the cardiac flag before this runs; the fire row reflects whatever an earlier
                // fire run stored.
                showIfCompleted("ONBOARDING_CARDIAC_COMPLETION", cardiacCompletionIcon, cardiacCompletionText);
                showIfCompleted("ONBOARDING_FIRE_COMPLETION", fireCompletionIcon, fireCompletionText);
                break;

        }
    }

    // Store the given completion flag as true.
    public void markCompleted(String key) {
        // This code only ever stores true under a completion key and nothing shown clears it; the
        // result of apply() is not checked.
        EncryptedPrefs.getPreferences(this).edit().putBoolean(key, true).apply();
    }

    // Show a simulation as completed on the case selection screen if its flag is set.
    public void showIfCompleted(String key, ImageView icon, TextView txt) {
        // With the default false, a key that was never stored leaves the icon and text as the
        // layout defines them; a true flag swaps in the done icon and the text " Completed" with
        // its leading space, and nothing here switches them back.
        if (EncryptedPrefs.getPreferences(this).getBoolean(key, false)) {
            icon.setImageResource(R.drawable.done_green_icon_small);
            txt.setText(" Completed");
        }
    }

    // Finish the tutorial with an OK result for MainActivity.
    public void finishWithResult(){
        // A result goes back to whichever activity started this one for a result; the MainActivity
        // component on this Intent only travels as data along with the From_Intent extra
        // "FinishTutorial".
        Intent data = new Intent(getApplicationContext(), MainActivity.class);
        data.putExtra("From_Intent", "FinishTutorial");
        setResult(Activity.RESULT_OK, data);
        // setResult has to come before finish() so the result is attached when this activity
        // closes.
        finish();
    }

    // Load the cardiac tutorial layout and start at the first step.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before bindViews, since every findViewById there searches this
        // layout.
        setContentView(R.layout.fragment_onboarding_cardiac);

        // Bind views and click listeners.
        bindViews();
        // Listeners are attached right after binding and before any step is shown, so each button
        // already responds when a later step makes it visible.
        bindClickListeners();

        // Read the display metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Check which screen opened the cardiac tutorial.
        Intent intent = getIntent();

        if (intent.getExtras() != null) {
            String fromIntent = intent.getExtras().getString("From_Intent");

            if (fromIntent != null) {

                if (fromIntent.equals("OnBoardingTutorialList")) {

                }
            }
        }
        // Step 0 is shown at once and step 1 follows after 1000 ms through a Handler on the main
        // thread, matching the timed hop from arrived to completed.
        showStep("0", false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showStep("1", false);
            }
        }, 1000);

    }
}
