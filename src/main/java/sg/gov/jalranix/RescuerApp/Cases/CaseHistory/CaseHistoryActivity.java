/*
 * Lists the rescuer's cases from the in-memory cache in three tabs: notified ("PEN"), accepted
 * ("ACC") and arrived ("ARR"). onCreate binds the views, builds the list, labels each tab with its
 * case count and shows the arrived cases first. A tab click goes through selectTab, which marks
 * that tab selected and calls loadCases to refill the list from the cache. The adapter is built
 * around the displayedCases list, so loadCases refills that same list in place and then hands it
 * back to the adapter.
 */
package sg.gov.jalranix.RescuerApp.Cases.CaseHistory;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dashboard.BaseDashboardActivity;

import java.util.ArrayList;
import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

import app.model.CaseRecord;

import app.data.CacheManager;

// Case History Screen
// This activity shows Case History information
public class CaseHistoryActivity extends BaseDashboardActivity implements CaseHistoryAdapter.CaseItemListener {
    private TextView titleText;
    private ImageButton backButton;
    private RecyclerView caseList;
    private CaseHistoryAdapter adapter;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private TextView notifiedButton;
    private TextView acceptedButton;
    private TextView arrivedButton;
    private List<CaseRecord> arrivedCases = new ArrayList<>();
    private List<CaseRecord> displayedCases = new ArrayList<>();

    /**
     * Reads the count straight from the cache for one of the three status codes. Any other code
     * falls through the switch and gives 0, so a tab labelled with an unknown code would show
     * zero.
     */
    private int countCases(String status) {
        switch (status) {
            case "PEN":
                return CacheManager.getInstance().getPendingCases().size();

            case "ACC":
                return CacheManager.getInstance().getAcceptedCases().size();

            case "ARR":
                return CacheManager.getInstance().getCasesByStatus(status).size();
        }

        return 0;
    }

    /**
     * Tab labels are computed once here, so the counts stay as they were when the screen was
     * created even if the cache changes while it is open.
     */
    private void setupTabs() {
        backButton.setOnClickListener(this::onBackClicked);

        notifiedButton.setText(getString(R.string.tabTitleStatusCount, "Notified", countCases("PEN")));
        notifiedButton.setOnClickListener(this::onNotifiedClicked);

        acceptedButton.setText(getString(R.string.tabTitleStatusCount, "Accepted", countCases("ACC")));
        acceptedButton.setOnClickListener(this::onAcceptedClicked);

        arrivedButton.setText(getString(R.string.tabTitleStatusCount, "Arrived", countCases("ARR")));
        arrivedButton.setOnClickListener(this::onArrivedClicked);
    }

    private void bindViews() {
        titleText = findViewById(R.id.txt_navigation_bar_title);
        backButton = findViewById(R.id.btn_navigation_bar_left);
        notifiedButton = findViewById(R.id.notifiedBtn);
        acceptedButton = findViewById(R.id.acceptedBtn);
        arrivedButton = findViewById(R.id.arrivedBtn);
        caseList = findViewById(R.id.caseHistoryRv);
        loadingBar = findViewById(R.id.loading_caseHistory);
        emptyText = findViewById(R.id.noCaseFound);

        // Matches the list that showArrivedCases puts up in onCreate, so the highlighted tab and
        // the rows agree on first display.
        notifiedButton.setSelected(false);
        acceptedButton.setSelected(false);
        arrivedButton.setSelected(true); // Initial Screen show Arrived tab selected as default
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onNotifiedClicked(View view) {
        selectTab("PEN");
    }

    private void onAcceptedClicked(View view) {
        selectTab("ACC");
    }

    private void onArrivedClicked(View view) {
        selectTab("ARR");
    }

    /**
     * Must run after bindViews and before any call to loadCases or showArrivedCases, because those
     * use adapter, which is created here.
     */
    private void setupList() {
        titleText.setText(getString(R.string.caseHistoryTitle));
        emptyText.setVisibility(View.GONE);
        adapter = new CaseHistoryAdapter(displayedCases, this);
        caseList.setLayoutManager(new LinearLayoutManager(this));
        caseList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        caseList.setAdapter(adapter);
    }

    // Selects a Tab
    private void selectTab(String caseStatus) {
        // For each known code exactly one tab ends up selected; an unknown code changes no
        // selection and loads nothing.
        switch (caseStatus) {
            case "PEN":
                notifiedButton.setSelected(true);
                acceptedButton.setSelected(false);
                arrivedButton.setSelected(false);
                loadCases("PEN");
                break;

            case "ACC":
                notifiedButton.setSelected(false);
                acceptedButton.setSelected(true);
                arrivedButton.setSelected(false);
                loadCases("ACC");
                break;

            case "ARR":
                notifiedButton.setSelected(false);
                acceptedButton.setSelected(false);
                arrivedButton.setSelected(true);
                loadCases("ARR");
                break;
        }
    }

    // Get list of case records for selected tab
    public void loadCases(String caseStatus) {
        // Clearing rather than replacing keeps the same list object the adapter was built with; an
        // unknown status leaves it empty, which shows the empty message.
        displayedCases.clear();
        switch (caseStatus) {
            case "PEN":
                displayedCases.addAll(CacheManager.getInstance().getPendingCases());
                break;

            case "ACC":
                displayedCases.addAll(CacheManager.getInstance().getAcceptedCases());
                break;

            case "ARR":
                displayedCases.addAll(CacheManager.getInstance().getCasesByStatus(caseStatus));
                break;
        }

        adapter.setCases(displayedCases);

        // For example, three accepted cases in the cache hide the message, while none leaves an
        // empty list with the message shown.
        if (displayedCases != null && displayedCases.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Points the adapter at a list fetched straight from the cache instead of displayedCases; a
     * later loadCases switches it back to displayedCases.
     */
    public void showArrivedCases() {
        arrivedCases = CacheManager.getInstance().getCasesByStatus("ARR");
        adapter.setCases(arrivedCases);
        if (arrivedCases != null && arrivedCases.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 means no enter animation for the screen coming back into view; only the closing
        // animation plays.
        overridePendingTransition(0, R.anim.play_panel_close_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_history);

        // Order matters: views are bound before the list is built, and the adapter exists before
        // the tabs are counted and the arrived cases shown.
        bindViews();
        setupList();
        setupTabs();
        showArrivedCases();

        // All loading here is synchronous reads from the cache, so the spinner can be hidden as
        // soon as the first list is set.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(int position, CaseRecord caseRecord) {
    }
}
