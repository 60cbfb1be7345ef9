/*
 * Drives each onboarding tutorial activity through its whole run of overlays with one shared
 * walker. walk opens the tutorial with the extra that marks it as opened from the tutorial list.
 * For each pair of steps it either taps a button or moves the main looper's clock forward one
 * second, drains the looper, and checks that the expected view now shows. Last, it taps laterBtn
 * and expects the activity to finish with RESULT_OK and a FinishTutorial marker. The test methods
 * differ only in the step list they pass.
 */
package sg.gov.jalranix.RescuerApp.OnBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import sg.gov.jalranix.RescuerApp.R;

/** Each tutorial steps from its first overlay to its last and hands FinishTutorial back. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * Zero can mark a pause because Android resource ids are never 0, so it cannot clash with a
     * real button id.
     */
    private static final int WAIT = 0;

    /** steps: pairs of (button to tap, or WAIT for the tutorial's own 1 s pause; view that must then show). */
    private static void walk(Class<? extends Activity> tutorial, int... steps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tutorial).putExtra("From_Intent", "OnBoardingTutorialList");
        Activity screen = Robolectric.buildActivity(tutorial, intent).setup().get();
        for (int i = 0; i < steps.length; i += 2) {
            // idleFor moves the looper clock forward so delayed posts run. The idle() after either
            // branch then drains whatever the click or the delay posted before the view is
            // checked.
            if (steps[i] == WAIT) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            else screen.findViewById(steps[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The resource entry name is the failure message, so a broken step reports the view
            // that did not appear.
            assertTrue(screen.getResources().getResourceEntryName(steps[i + 1]), screen.findViewById(steps[i + 1]).isShown());
        }
        // laterBtn is tapped only after every step has passed, so the result checks below also
        // prove the walk reached the end.
        screen.findViewById(R.id.laterBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("FinishTutorial", shadowOf(screen).getResultIntent().getStringExtra("From_Intent"));
    }

    @Test
    public void mainFunctionTutorial() {
        // Read in pairs: continue_btn must reveal highLight1, next_btn1 must reveal
        // bottomOverlay2, and so on, until gotItBtn brings up the simulation selection card.
        walk(MainFunctionTutorialActivity.class,
                R.id.continue_btn, R.id.highLight1, R.id.next_btn1, R.id.bottomOverlay2, R.id.next_btn2, R.id.bottomOverlay3,
                R.id.next_btn3, R.id.onBoardingCard4, R.id.next_btn4, R.id.onBoardingCard5, R.id.next_btn5, R.id.highLight6,
                R.id.gotItBtn, R.id.selectionSimulationCard);
    }

    @Test
    public void cardiacTutorial() {
        // This starts with WAIT because the first pointer is expected only after the tutorial's
        // own pause. A second WAIT follows headerCardClose before the completed card is expected.
        walk(CardiacTutorialActivity.class,
                WAIT, R.id.fingerPointer1, R.id.btnPointer1, R.id.highLight2a, R.id.btnPointer2a, R.id.highLight2b,
                R.id.btnPointer2b, R.id.highlight3, R.id.btnPointer3, R.id.highLight4, R.id.btnPointer4, R.id.highLight5,
                R.id.next_btn5, R.id.centerOverlay6, R.id.btnPointer6, R.id.centerOverlay7, R.id.btnPointer7, R.id.highLight8,
                R.id.next_btn8, R.id.highLight9, R.id.btnPointer9, R.id.headerCardClose, WAIT, R.id.completedCard,
                R.id.continueBtn, R.id.selectionSimulationCard);
    }

    @Test
    public void fireTutorial() {
        walk(FireTutorialActivity.class,
                WAIT, R.id.fingerPointer1, R.id.btnPointer1, R.id.fireCaseDetailsBg, WAIT, R.id.fireSafetyAdvisory,
                R.id.btnPointer2a, R.id.highLight2b, R.id.btnPointer2b, R.id.centerOverlay3, R.id.btnPointer3, R.id.highLight4,
                R.id.next_btn4, R.id.highLight5, R.id.btnPointer5, R.id.completedCard, R.id.continueBtn, R.id.selectionSimulationCard);
    }
}
