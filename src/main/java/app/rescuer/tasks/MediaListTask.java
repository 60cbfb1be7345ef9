/*
 * Refreshes the tutorial media list in the background. A successful non-empty list is saved to
 * MediaRepository with its modification time; on failure the repository contents are returned. On
 * the main thread it then asks the repository for pending items. If there are any, it offers to
 * download them all now or later through DialogHelper's shared dialog. The pending list is kept in
 * a field so the download handler can use it after the user answers.
 */
package app.rescuer.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import app.common.Logger;

import dashboard.BaseDashboardActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

import app.api.ResponderApi;
import app.data.MediaRepository;
import app.model.ApiResponse;
import app.model.MediaItem;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DownloadHelper;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import sg.gov.jalranix.RescuerApp.R;

public class MediaListTask extends AsyncTask<Context, String, List<MediaItem>> {

    private WeakReference<BaseDashboardActivity> activityRef;
    /**
     * mediaItems is filled in onPostExecute just before the dialog appears, so the download uses
     * the pending list as it was when the prompt was shown.
     */
    private List<MediaItem> mediaItems;

    public MediaListTask(BaseDashboardActivity activity) {
        this.activityRef = new WeakReference<BaseDashboardActivity>(activity);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // DialogHelper holds one shared dialog; dismissing it on cancel keeps a prompt from
        // staying on screen for an abandoned task.
        if (DialogHelper.getDialog() != null) {
            if (DialogHelper.getDialog().isShowing()) {
                DialogHelper.getDialog().dismiss();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<MediaItem> doInBackground(Context... params) {


        try {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ResponderApi responderApi = new ResponderApi(this.activityRef.get());
                ApiResponse response = responderApi.getTutorialMediaList(MediaItem.class);
                if (response.isSuccess()) {
                    // As with the other list tasks, only a non-empty list is saved and stamps the
                    // last-updated time; an empty success is returned without touching the
                    // repository.
                    if (response.getData() != null && ((List<MediaItem>) response.getData()).size() > 0) {
                        MediaRepository.getInstance().saveItems((List<MediaItem>) response.getData());
                        //Update modified on
                        AppPrefs.getInstance().setMedialistLastUpdated(response.getModifiedOn());
                    }

                    return (List<MediaItem>) response.getData();
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(MediaListTask.class.getSimpleName(), e);
        } catch (UpdateRequiredException e) {
            ErrorLogger.logException(MediaListTask.class.getSimpleName(), e);
        } catch (ApiException e) {
            ErrorLogger.logException(MediaListTask.class.getSimpleName(), e);
        }
        MediaRepository.getInstance().saveItems(MediaRepository.getInstance().getAll());

        // On failure the repository's current items are read, written back through saveItems, and
        // then read again and returned.
        return MediaRepository.getInstance().getAll();
    }

    private void onDownloadClicked(DialogInterface dialog, int which) {

        // The Handler binds to the looper of the clicking thread, which is the main thread for
        // dialog clicks, so downloadAll runs there on a later pass of the loop.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.downloadAll(activityRef.get(),mediaItems);
            }
        });
    }

    private static void onLaterClicked(DialogInterface dialog, int which) {

    }

    @Override
    protected void onPostExecute(List<MediaItem> items) {

        try {
            // The pending items come from the repository rather than from the items argument, so
            // the prompt depends on stored state and can appear even after a failed refresh.
            this.mediaItems = MediaRepository.getInstance().getPendingItems();
            if (mediaItems != null && mediaItems.size() > 0) {
                if (this.activityRef != null && this.activityRef.get() != null) {
                    if (!this.activityRef.get().isFinishing()) {
                        // The message is filled with the pending count and a size string from
                        // ErrorLogger.formatTotalSize; three pending items give a count of 3.
                        DialogHelper.showDialog(this.activityRef.get(), this.activityRef.get().getString(R.string.eGuideTitle),
                                this.activityRef.get().getString(R.string.eGuideDownloadAllAlertMsg, mediaItems.size(), ErrorLogger.formatTotalSize(mediaItems)), this.activityRef.get().getString(R.string.downloadNow),
                                (dialog, which) -> {
                                    onDownloadClicked(dialog, which);
                                }, this.activityRef.get().getString(R.string.laterBtn),
                                (dialog, which) -> {
                                    onLaterClicked(dialog, which);
                                });
                    }
                }
            }
        } catch (Exception e) {
            // Any error while building the prompt closes a dialog that may already be showing and
            // logs the message instead of propagating.
            if (DialogHelper.getDialog() != null) {
                DialogHelper.getDialog().dismiss();
            }
            Logger.logError("Exception AsyncGetMediaList onPostExecute " + e.getMessage());
        }
    }

}
