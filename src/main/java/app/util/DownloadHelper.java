/*
 * Queues media files with the system DownloadManager, records each download id on its MediaItem,
 * and turns later status checks into toasts, notifications, a saved downloaded flag and a listener
 * callback. startDownload and downloadAll enqueue requests and add their ids to the static
 * pendingIds list. handleDownloadStatus looks up one id, marks the matching item, removes the id
 * and decides whether to notify. All state is static except the listener, which lives on the
 * single instance created in the static block and reached through getInstance.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.api.ResponderApi;
import app.common.Logger;
import app.model.MediaItem;
import app.data.MediaRepository;
import listeners.DownloadListener;
import notifications.NotificationHelper;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class DownloadHelper {
    /**
     * Set through setListener on the shared instance; while it is null, finished downloads are
     * reported only by notification.
     */
    private DownloadListener listener;
    private static DownloadHelper INSTANCE;

    /**
     * Ids enqueued since the last downloadAll; in batch mode, the success that empties this list
     * triggers the one combined notification.
     */
    private static ArrayList<Long> pendingIds = new ArrayList<>();

    /**
     * A global flag that every startDownload overwrites, so the most recently enqueued request
     * decides how all later status results are reported.
     */
    private static boolean batchMode = false;
    private static String TAG = DownloadHelper.class.getSimpleName();

    static {
        INSTANCE = new DownloadHelper();
    }

    /**
     * Reads the current status of one download id and reacts to it. When the id matches no row or
     * context is null, nothing happens at all, including no change to pendingIds or to the stored
     * items.
     */
    public static void handleDownloadStatus(Context context, long downloadRefId){

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadRefId);
        // Get DownloadManager instance
        DownloadManager manager = RescuerApplication.getInstance().getDownloadManager();

        // Query
        Cursor cursor = manager.query(query);

        // Check status
        if(cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {

                        // The raw reason code is appended to the pause, pending and running
                        // toasts.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                        if(context != null) {
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    Toast.makeText(context, context.getString(R.string.download_pause) + reason, Toast.LENGTH_SHORT).show();
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    Toast.makeText(context, context.getString(R.string.download_pending) + reason, Toast.LENGTH_SHORT).show();
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    Toast.makeText(context, context.getString(R.string.download_running) + reason, Toast.LENGTH_SHORT).show();
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    // Marking comes before removal and notification, so a listener
                                    // sees the item already saved as downloaded.
                                    markMediaDownloaded(downloadRefId);
                                    pendingIds.remove(Long.valueOf(downloadRefId));
                                    if (!batchMode) {
                                        NotificationHelper.getInstance().showNotification(context, MediaRepository.getInstance().getByDownloadId(downloadRefId).getMediaTitle(), context.getString(R.string.mediaDownloadSuccess), context.getString(R.string.channelId_download_success), 1001);
                                        DownloadHelper.getInstance().notifyDownloadFinished(downloadRefId);
                                    } else {
                                        // In batch mode earlier successes stay silent; only the
                                        // one that empties pendingIds sends the combined
                                        // notification and calls the listener.
                                        if (pendingIds.isEmpty()) {
                                            NotificationHelper.getInstance().showNotification(context, context.getString(R.string.eGuideTitleBold), context.getString(R.string.mediaDownloadSuccess), context.getString(R.string.channelId_download_success), 1001);
                                            DownloadHelper.getInstance().notifyDownloadFinished(downloadRefId);
                                        }
                                    }
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    String title = context.getString(R.string.eGuideTitleBold); // for batch download mode
                                    if (!batchMode && MediaRepository.getInstance().getByDownloadId(downloadRefId) != null) { // single download: use the media title
                                        title = MediaRepository.getInstance().getByDownloadId(downloadRefId).getMediaTitle();
                                    }
                                    // Failures notify at once in either mode, on a separate
                                    // channel and id from successes, and leave pendingIds as it
                                    // was.
                                    NotificationHelper.getInstance().showNotification(context, title, context.getString(R.string.mediaDownloadFail), context.getString(R.string.channelId_download_failed), 1002);

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                // Closing in finally releases the cursor even when a column lookup or a
                // notification throws.
                cursor.close();
            }
        }
    }

    /**
     * Clears pendingIds first so the batch completion check counts only this run, then enqueues
     * every item not yet downloaded with batch mode on. If every item is already downloaded,
     * nothing is enqueued and neither a notification nor a listener call follows.
     */
    public static void downloadAll(Context context, List<MediaItem> mediaItems) {
        pendingIds.clear();
        for(int i = 0; i < mediaItems.size(); i++){
            if(!mediaItems.get(i).isMediaDownloaded()){
               startDownload(context, mediaItems.get(i), true);
            }
        }
    }

    /**
     * Enqueues one media download and records its id. handleDownloadStatus and markMediaDownloaded
     * find the item again only through this saved id, so the save must come after enqueue.
     */
    public static void startDownload(Context context, MediaItem mediaItem, boolean isBatch) {
        String url = buildDownloadUrl(context, mediaItem.getMediaID());
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);

        // Set title of request
        request.setTitle(mediaItem.getMediaFileName());
        // The MIME type is guessed from the file name's extension and is null when the extension
        // is not recognised.
        request.setMimeType(URLConnection.guessContentTypeFromName(mediaItem.getMediaFileName()));

        // Set description of request
        request.setDescription("Notification");
        // Set the local destination for the downloaded file to a path
        // within the application's external files directory
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The directory argument is the app's internal files path plus /Media/, and the file name
        // is the media ID.
        request.setDestinationInExternalFilesDir(context,context.getFilesDir().getAbsolutePath()+"/Media/", mediaItem.getMediaID());

        // Enqueue download and save reference refId
        long downloadReference = RescuerApplication.getInstance().getDownloadManager().enqueue(request);
        mediaItem.setDownloadRefId(downloadReference);
        MediaRepository.getInstance().save(mediaItem);
        // Set for each request, so a single download started during a batch turns batch mode off
        // for the batch results still to come.
        batchMode = isBatch;

        pendingIds.add(downloadReference);
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Example: a media ID of 42 gives the server root followed by
     * /Mobile/DownloadMedia?mediaId=42.
     */
    private static String buildDownloadUrl(Context context, String mediaID) {
        return ResponderApi.getServerRoot(context) + "/Mobile/DownloadMedia?mediaId="+mediaID;
    }

    /**
     * Returns true as soon as any stored item with a nonzero download id is reported RUNNING;
     * paused, pending, finished and unknown ids don't count. Any exception is logged and ends the
     * scan with false.
     */
    public static boolean isDownloadRunning() {
        Cursor cursor;
        boolean locked = false;
        try {
            List<MediaItem> mediaItems = MediaRepository.getInstance().getAll();
            if(mediaItems != null) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    if (mediaItems.get(i).getDownloadRefId() != 0) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(mediaItems.get(i).getDownloadRefId());
                        // Get DownloadManager instance
                        DownloadManager manager = RescuerApplication.getInstance().getDownloadManager();

                        // Query
                        cursor = manager.query(query);
                        // Each cursor is closed in finally before the loop moves to the next item.
                        if (cursor != null) {
                            try {
                                if (cursor.getCount() > 0) {

                                    cursor.moveToFirst();
                                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    switch (status) {
                                        case DownloadManager.STATUS_RUNNING:
                                            locked = true;
                                            break;
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    if (locked) {
                        return locked;
                    }
                }
            }
        } catch (Exception e){
            Logger.logError("Exception DownloadHelper isDownloadRunning "+e.getMessage());
        }
        return locked;
    }

    /**
     * Called on the shared instance from the static handler; without a listener the finish is
     * dropped.
     */
    private void notifyDownloadFinished(long downloadRefId){
        if(listener != null){
            listener.onDownloadFinished(downloadRefId);
        }
    }

    /**
     * Scans every stored item because items are matched by download id rather than looked up. A
     * zero id means the item was never enqueued and is skipped, and every item that shares the id
     * is marked and saved.
     */
    private static void markMediaDownloaded(long downloadRefId){
        try {
            List<MediaItem> mediaItems = MediaRepository.getInstance().getAll();
            if(mediaItems != null) {
                for(int i = 0; i < mediaItems.size(); i++) {
                    MediaItem item = mediaItems.get(i);
                    if(item.getDownloadRefId() != 0
                            && item.getDownloadRefId() == downloadRefId){
                        item.setDownloaded(true);
                        MediaRepository.getInstance().save(item);
                    }
                }
            }
        } catch (Exception e){
            Logger.logError("Exception DownloadHelper updateMediaIsDownloaded "+e.getMessage());
        }
    }

    /**
     * Replaces any earlier listener, so only one receiver gets finish callbacks.
     */
    public void setListener(DownloadListener listener){
        this.listener = listener;
    }
}
