/*
 * Hosts ViewSubmittedFeedbackFragment in the navigation_item container of the fragment_navigation
 * layout, under a fixed title and a back button that closes the screen. The public refresh reloads
 * the fragment's feedback page. setLoadingVisible swaps the refresh icon for the spinner.
 */
package sg.gov.jalranix.RescuerApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import dashboard.BaseDashboardActivity;

import app.rescuer.ui.ViewSubmittedFeedbackFragment;

public class ViewSubmittedFeedbackActivity extends BaseDashboardActivity {
    private ViewSubmittedFeedbackFragment feedbackFragment;
    private ImageButton refreshButton, backButton;
    private ProgressBar refreshSpinner;
    private TextView titleText;
    private View refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_navigation);

        backButton = findViewById(R.id.btn_navigation_bar_left);
        titleText = findViewById(R.id.txt_navigation_bar_title);
        refreshButton = findViewById(R.id.btn_refresh_icon);
        refreshSpinner = findViewById(R.id.btn_refresh_spin);
        refreshLayout = findViewById(R.id.btn_refresh);

        // The field is null in every new instance, so each onCreate makes a fresh fragment, and
        // replace swaps out whatever was in the container.
        if (feedbackFragment == null) {
            feedbackFragment = new ViewSubmittedFeedbackFragment();
        }

        setTitleText("View Submitted Feedback");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The refresh area is hidden, although the icon still gets its click listener below.
        refreshLayout.setVisibility(View.GONE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.navigation_item, feedbackFragment)
                .commit();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    public void refresh() {
        // A refresh requested while the activity is finishing, or before the fragment exists, is
        // ignored.
        if (!isFinishing() && feedbackFragment != null) {
            feedbackFragment.loadFeedbackPage();
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setLoadingVisible(int visibility) {
        // Only View.VISIBLE hides the icon. Any other value shows the icon and is passed unchanged
        // to the spinner; for example, GONE leaves the icon visible and the spinner gone.
        if (visibility == View.VISIBLE) {
            refreshButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
        refreshSpinner.setVisibility(visibility);
    }

}
