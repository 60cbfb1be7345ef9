/*
 * Hosts ViewSubmittedMediaFragment in the navigation_item container of the fragment_navigation
 * layout, titled "View Active Media", with a back button that closes the screen. The public
 * refresh reloads the fragment's media page. setLoadingVisible swaps the refresh icon for the
 * spinner while loading.
 */
package sg.gov.jalranix.RescuerApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import dashboard.BaseDashboardActivity;

import app.rescuer.ui.ViewSubmittedMediaFragment;

public class ViewSubmittedMediaActivity extends BaseDashboardActivity {

    private ViewSubmittedMediaFragment mediaFragment;
    private TextView titleText;
    private ImageButton backButton, refreshButton;
    private ProgressBar refreshSpinner;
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

        // Fields start null in each new instance, so every onCreate builds a new fragment that
        // replace then puts in the container.
        if (mediaFragment == null) {
            mediaFragment = new ViewSubmittedMediaFragment();
        }

        setTitleText("View Active Media");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The whole refresh area is hidden, though the icon still gets a click listener below.
        refreshLayout.setVisibility(View.GONE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.navigation_item, mediaFragment)
                .commit();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    public void refresh() {
        // Reload requests are dropped once the activity is finishing or when no fragment exists.
        if (!isFinishing() && mediaFragment != null) {
            mediaFragment.loadMediaPage();
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setLoadingVisible(int visibility) {
        // View.VISIBLE shows the spinner and hides the icon. INVISIBLE or GONE brings the icon
        // back and applies that same value to the spinner.
        if (visibility == View.VISIBLE) {
            refreshButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
        refreshSpinner.setVisibility(visibility);
    }


}
