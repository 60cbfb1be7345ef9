/*
 * Shows a WebPageFragment in the navigation layout. The bar title comes from the "title" extra,
 * and the "url" extra goes to the fragment as its "url" argument. The back button closes the
 * screen.
 */
package sg.gov.jalranix.RescuerApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dashboard.BaseDashboardActivity;

import app.rescuer.ui.WebPageFragment;

public class WebViewScreenActivity extends BaseDashboardActivity {

    private WebPageFragment webFragment;
    private TextView titleText;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_navigation);

        backButton = findViewById(R.id.btn_navigation_bar_left);
        titleText = findViewById(R.id.txt_navigation_bar_title);

        if (webFragment == null)
            webFragment = new WebPageFragment();

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras, neither the title nor the fragment is set, so the container stays empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            titleText.setText(getIntent().getExtras().getString("title"));
            Bundle arguments = new Bundle();
            arguments.putString("url", getIntent().getExtras().getString("url"));
            // The arguments are attached before the transaction commits, which is when the
            // fragment is added.
            webFragment.setArguments(arguments);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.navigation_item, webFragment)
                    .commit();
        }
    }
}
