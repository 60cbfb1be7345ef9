/*
 * Hosts a CategoryFragment under a navigation bar titled with the incident category string. The
 * on-screen back button and the system back key both go through handleBack. It first lets the
 * fragment step back through its category levels and finishes the activity only when
 * goBackInCategories returns false. bindViews must run before setupContent, which uses the bound
 * views.
 */
package sg.gov.jalranix.RescuerApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dashboard.CategoryFragment;
import dashboard.BaseDashboardActivity;

public class ChooseCategoryActivity extends BaseDashboardActivity {

    private CategoryFragment categoryFragment;

    private ImageButton backButton;
    private TextView titleView;
    private TextView doneView;

    private void setupContent() {
        categoryFragment = new CategoryFragment();
        titleView.setText( getString(R.string.incident_category ));
        // bindViews makes Done visible first, so this line leaves it hidden on this screen.
        doneView.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackButtonClick);
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_navigation_bar_left);
        titleView = findViewById(R.id.txt_navigation_bar_title);
        doneView = findViewById(R.id.txt_navigation_bar_done);
        doneView.setVisibility(View.VISIBLE);
        doneView.setText("Done");
    }

    private void onBackButtonClick(View view) {
        handleBack();
    }

    private void handleBack() {
        // A null fragment makes back do nothing. Otherwise the activity closes only when the
        // fragment has no earlier level to return to.
        if (categoryFragment != null && !categoryFragment.goBackInCategories()) {
            finish();
        }
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace() swaps out any fragment already in the container rather than stacking a new one
        // on top.
        transaction.replace(R.id.location_fragment_content, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location);
        bindViews();
        setupContent();
        showFragment(categoryFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
