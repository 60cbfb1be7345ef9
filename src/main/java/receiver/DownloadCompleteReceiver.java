/*
 * Filters the broadcast by action and passes the download id on; other actions are ignored.
 */
package receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.DownloadHelper;

/**
 * Registered by RescuerApplication.registerDownloadReceiver for ACTION_DOWNLOAD_COMPLETE; hands the
 * finished download's id to DownloadHelper.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A broadcast without the id extra yields -1, and that -1 is still handed to
            // DownloadHelper.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadHelper.handleDownloadStatus(context, id);
        }
    }
}
