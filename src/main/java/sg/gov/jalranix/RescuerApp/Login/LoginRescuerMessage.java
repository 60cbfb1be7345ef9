/*
 * Thank-you screen shown after a successful profile update. It renders fixed HTML guidance with
 * tappable links, and its Get Started button replaces the whole task with the tutorial screen.
 */
package sg.gov.jalranix.RescuerApp.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseNavigationActivity;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.TutorialCoachMarks;

public class LoginRescuerMessage extends BaseNavigationActivity {

    TextView messageView;

    @Override
    public void onBackPressed(){
        finish();
    }

    public void onClickGetStarted(View view){

        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so Back
        // from the tutorial cannot return to the sign-up screens.
        Intent main = new Intent(this, TutorialCoachMarks.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageView = findViewById(R.id.tv_message);

        // fromHtml turns the paragraphs and the anchor into styled text.
        messageView.setText(Html.fromHtml("<p>Thank you for signing up as a Rescuer! We strongly encourage all users to learn CPR/AED.</p><br><p>There is a 40 minute Dispatcher Assisted First Responder (DARE) community CPR training programs that is regularly conducted by schools, community centers and the Metro Safety Bureau.</p><br><p>DARE to save a life: find out more at <a href='https://www.safetybureau.example/savealife'>www.safetybureau.example/savealife</a>.</p><br><p>If you require CPR/AED certification for your job, remember to re-certify every two years.</p><br><p>In the unlikely event that you are notified of a case but have not yet been trained, you can help by getting the AED to the victim, assist the rescuer and guide the ambulance crew to the victim.\u00a0When you reach the site, the 995 dispatcher can also guide you and other rescuers over the phone.</p><br><p>The myResponder app allows you to receive notifications of cardiac arrest and fire cases near you. You should only respond when you are ABLE TO, SAFELY, and with the SKILLS THAT YOU HAVE BEEN TRAINED IN.</p>"));
        // Without LinkMovementMethod, the anchor from the HTML would show as link text but would
        // not respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
}
