/*
 * Loads case history from the server on a background thread. A successful non-empty list replaces
 * the cache and records the server's modification time. If the context is gone, the response is
 * unsuccessful, or a JSON, update-required or API error is logged, the task returns the cached
 * records instead.
 */
package app.rescuer.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

import app.api.ResponderApi;
import app.data.CacheManager;
import app.model.ApiResponse;
import app.model.CaseRecord;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

public class LoadEntriesTask extends AsyncTask<Context, String, List<CaseRecord>> {
    /**
     * The weak reference lets the context be collected while the request runs; a cleared reference
     * skips the request and goes straight to the cache.
     */
    private WeakReference<Context> contextRef;

    public LoadEntriesTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<CaseRecord> doInBackground(Context... params) {


        try {
            if (this.contextRef != null && this.contextRef.get() != null) {
                ResponderApi responderApi = new ResponderApi(this.contextRef.get());
                ApiResponse response = responderApi.getCaseHistory(CaseRecord.class);
                if (response.isSuccess()) {
                    // Only a non-empty list touches the cache and the last-updated time; a
                    // successful empty or null list leaves both as they were.
                    if (response.getData() != null && ((List<CaseRecord>) response.getData()).size() > 0) {
                        CacheManager.getInstance().saveRecords((List<CaseRecord>) response.getData());
                        //Update modified on
                        AppPrefs.getInstance().setCaseHistoryLastUpdated(response.getModifiedOn());
                    }

                    // A successful response returns its own data even when that is empty or null,
                    // rather than the cache.
                    return (List<CaseRecord>) response.getData();
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(LoadEntriesTask.class.getSimpleName(), e);
        } catch (UpdateRequiredException e) {
            ErrorLogger.logException(LoadEntriesTask.class.getSimpleName(), e);
        } catch (ApiException e) {
            ErrorLogger.logException(LoadEntriesTask.class.getSimpleName(), e);
        }
        // This fallback is reached whenever the context is gone, the response is unsuccessful or
        // one of the caught exceptions was logged.
        return CacheManager.getInstance().getRecords();
    }

    @Override
    protected void onPostExecute(List<CaseRecord> records) {
        super.onPostExecute(records);
    }
}
