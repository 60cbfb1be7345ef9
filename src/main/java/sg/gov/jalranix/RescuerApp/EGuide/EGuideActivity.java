/*
 * Lists guide media for the case type given in the "CaseType" extra (0 when absent) and opens or
 * downloads the item the user taps. onCreate binds the views, builds the list, registers for
 * download completions and loads items from the media repository. A tap on a downloaded item opens
 * its local file in CustomMediaView for videos or ImagePreview otherwise; for other items the user
 * is asked to download. When a download finishes the list is reloaded and, if this screen is in
 * front, the finished item is opened.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.Logger;

import dashboard.BaseDashboardActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.DownloadHelper;
import app.util.ErrorLogger;

import listeners.DownloadListener;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

import app.model.MediaItem;

import app.data.MediaRepository;

// EGuide Screen
public class EGuideActivity extends BaseDashboardActivity implements MediaAdapter.MediaItemListener, DownloadListener {
    private TextView titleText;
    private ImageButton backButton;
    private RecyclerView mediaList;
    private MediaAdapter adapter;
    private ProgressBar loadingBar;
    private int caseType;
    private TextView emptyText;
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
     * foreground; onDownloadFinished checks it before opening anything.
     */
    private Context activeContext;

    /**
     * Any media type other than "video", compared case-insensitively, opens in the image viewer;
     * both viewers read the file Uri and title from the same two extras.
     */
    private void openMedia(File mediaFile, MediaItem mediaItem) {
        Intent intent;
        if (mediaItem.getMediaType().toLowerCase().equals("video")) {
            intent = new Intent(EGuideActivity.this, CustomMediaView.class);
        } else {
            intent = new Intent(EGuideActivity.this, ImagePreview.class);
        }
        intent.putExtra("media", Uri.fromFile(mediaFile));
        intent.putExtra("mediaTitle", mediaItem.getMediaTitle());
        startActivity(intent);
    }

    /**
     * While a download is running only an information dialog with OK appears; otherwise the dialog
     * shows the item's size, formatted by ErrorLogger.formatSize, and offers to start the
     * download.
     */
    private void showDownloadPrompt(MediaItem mediaItem) {
        // Check if another thread is downloading a file
        if (DownloadHelper.isDownloadRunning()) {
            DialogHelper.showDialog(this, mediaItem.getMediaTitle(), getString(R.string.media_downloading),
                    getString(R.string.ok), EGuideActivity::ignoreOkClick, null, null);
        } else {
            DialogHelper.showDialog(this, mediaItem.getMediaTitle(),
                    getString(R.string.eGuideDownloadSelectedAlertMsg, ErrorLogger.formatSize((long) mediaItem.getFileSize())),
                    getString(R.string.downloadNow),
                    (dialogInterface, i) -> downloadMedia(mediaItem, dialogInterface, i),
                    getString(R.string.cancelBtn), EGuideActivity::ignoreCancelClick);
        }
    }

    private static void ignoreOkClick(DialogInterface dialogInterface, int i) {
    }

    private static void ignoreCancelClick(DialogInterface dialogInterface, int i) {
    }

    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void bindViews() {
        titleText = findViewById(R.id.txt_navigation_bar_title);
        backButton = findViewById(R.id.btn_navigation_bar_left);
        mediaList = findViewById(R.id.mediaListRv);
        loadingBar = findViewById(R.id.loading_eguide);
        emptyText = findViewById(R.id.noMediaFound);
    }

    /**
     * The dialog arguments are not used; DownloadHelper takes the download, and its completion
     * comes back through onDownloadFinished.
     */
    private void downloadMedia(MediaItem mediaItem, DialogInterface dialogInterface, int i) {
        DownloadHelper.startDownload(EGuideActivity.this, mediaItem, false);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openOrDownload(MediaItem mediaItem) {
        // The directory path is the external files dir string with the internal files dir's
        // absolute path appended and then "/Media"; each media file inside is named by its media
        // ID.
        File mediaDir = new File(getExternalFilesDir(null) + getFilesDir().getAbsolutePath() + "/Media");
        File mediaFile = new File(mediaDir, mediaItem.getMediaID());

        // If the file is absent although the item is marked downloaded, the user is offered the
        // download again.
        if (mediaFile.exists()) { // Media exists, open
            openMedia(mediaFile, mediaItem);
        } else { // Download
            showDownloadPrompt(mediaItem);
        }
    }

    // Setup Media List
    private void setupList() {
        titleText.setText(getString(R.string.eGuideTitle));
        emptyText.setVisibility(View.GONE);
        adapter = new MediaAdapter(mediaItems, this);
        mediaList.setLayoutManager(new LinearLayoutManager(EGuideActivity.this));
        mediaList.addItemDecoration(new DividerItemDecoration(EGuideActivity.this, LinearLayoutManager.VERTICAL));
        mediaList.setAdapter(adapter);
    }

    // Show media items
    private void showMedia(List<MediaItem> mediaItems) {
        // Only a non-empty result is handed to the adapter; for null or empty the message is shown
        // and the adapter keeps whatever it already held.
        if (mediaItems != null && mediaItems.size() > 0) {
            adapter.setItems(mediaItems);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
    }

    // Get media
    public void loadMedia(int caseType) {
        // The repository read is synchronous, so showMedia can hide the spinner as soon as it
        // returns.
        mediaItems = MediaRepository.getInstance().getMediaByCaseType(caseType);
        showMedia(mediaItems);
    }

    @Override
    public void onItemClick(int position, MediaItem mediaItem) {
        // Media not downloaded, download
        if (!mediaItem.isMediaDownloaded()) {
            showDownloadPrompt(mediaItem);
        } else // Media downloaded, open
        {
            openOrDownload(mediaItem);
        }
    }

    @Override
    public void onDownloadFinished(long downloadId) {
        // An ID of 0 is ignored. Reloading the list updates the rows' download state.
        if (adapter != null && downloadId != 0) {
            loadMedia(caseType);
            loadingBar.setVisibility(View.INVISIBLE);

            // Check for activity context before showing dialog
            if (activeContext instanceof EGuideActivity) {
                // Dismiss download dialog
                if (DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing())
                    DialogHelper.getDialog().dismiss();

                // Finds which item the finished download belongs to by its download ID.
                MediaItem mediaItem = MediaRepository.getInstance().getByDownloadId(downloadId);

                // Open the file, or prompt to download it
                openOrDownload(mediaItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.play_panel_close_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eguide);

        bindViews();
        setupList();
        setupListeners();
        // The receiver is registered on every creation; onDestroy unregisters it only when no
        // download is still running.
        RescuerApplication.getInstance().registerDownloadReceiver();
        // Download completions are delivered back to this screen until onDestroy.
        DownloadHelper.getInstance().setListener(this);
        caseType = getIntent().getIntExtra("CaseType", 0);
        loadMedia(caseType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener first stops completions from being delivered to this destroyed
        // screen.
        DownloadHelper.getInstance().setListener(null);
        try {
            // A running download keeps the receiver registered so that download's completion can
            // still be received.
            if (!DownloadHelper.isDownloadRunning()) {
                RescuerApplication.getInstance().unregisterDownloadReceiver();
            }

            if (DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing())
                DialogHelper.getDialog().dismiss();
        } catch (Exception err) {
            DialogHelper.getDialog().dismiss();
            Logger.logError("Exception EGuideActivity onDestroy" + err.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activeContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeContext = this;
    }
}
