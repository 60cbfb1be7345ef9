/*
 * Hosts a WebPageFragment that shows one page, taking its title, URL and fit-content flag from the
 * launching Intent; the title is also shown in the navigation bar. While resumed, it is the
 * NotificationDispatcher's listener. Its web and title callbacks do nothing.
 */
package sg.gov.jalranix.RescuerApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dashboard.BaseDashboardActivity;

import listeners.CaseUpdateListener;

import app.rescuer.ui.WebPageFragment;

import app.util.NotificationDispatcher;

public class InternalWebActivity extends BaseDashboardActivity implements CaseUpdateListener {
	private WebPageFragment webFragment;

	private TextView titleText;
	private ImageButton backButton;

	private boolean fitContent;
	private String pageUrl;
	private String pageTitle;

	private void openWebFragment() {
		webFragment = new WebPageFragment();

		Bundle args = new Bundle();
		args.putString("title", pageTitle);
		args.putString("url", pageUrl);
		args.putBoolean("isFitContent", fitContent);
		webFragment.setArguments(args);

		// Because the fragment goes on the back stack, the first back press pops it before the
		// activity itself closes.
		showFragment(webFragment);

		backButton.setOnClickListener(this::onBackClicked);
	}

	private void bindViews() {
		backButton = findViewById(R.id.btn_navigation_bar_left);
		titleText = findViewById(R.id.txt_navigation_bar_title);
	}

	private void onBackClicked(@SuppressWarnings("UnusedParameters") View view) {
		onBackPressed();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.replace(R.id.location_fragment_content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	@Override
	public void onWebPageStarted(String webUrl) {
	}

	@Override
	public void onWebPageFinished(String webUrl) {
	}

	@Override
	public void onWebError(String webUrl) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_location);
		// Without extras the title and URL stay null and fitContent stays false, and the fragment
		// is given those values.
		if (getIntent().getExtras() != null) {
			pageTitle = getIntent().getStringExtra("TAG_INTERNAL_WEB_TITLE");
			pageUrl = getIntent().getStringExtra("TAG_INTERNAL_WEB_URL");
			fitContent = getIntent().getBooleanExtra("TAG_IS_FIT_CONTENT", false);
		}

		bindViews();
		openWebFragment();
		setTitleText(pageTitle);

	}

	@Override
	public void onWebTitleReceived(String webUrl) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen for dispatcher updates only while it is in the foreground.
		NotificationDispatcher.getInstance().setListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared while paused, so the dispatcher holds no finished screen; onResume sets it again.
		NotificationDispatcher.getInstance().setListener(null);
	}
}
