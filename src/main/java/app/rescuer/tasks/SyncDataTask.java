/*
 * Downloads announcements in the background and stores them with their modification time in
 * AppPrefs. Afterwards it notifies one process-wide RefreshListener on the main thread. The
 * context comes from the fragment while it is still referenced, otherwise from the application.
 * This lets the no-argument constructor run without any UI.
 */
package app.rescuer.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

import app.api.ResponderApi;
import app.model.Announcement;
import app.model.ApiResponse;
import app.listeners.RefreshListener;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class SyncDataTask extends AsyncTask<String, String, Void> {

    private WeakReference<Fragment> fragmentRef;

    /**
     * The listener is static, so every task instance shares one listener. Setting a new one
     * replaces the previous one, and it stays referenced until it is replaced.
     */
    private static RefreshListener listener;

    public static void setListener(RefreshListener listener) {
        SyncDataTask.listener = listener;
    }

    public SyncDataTask() {
    }

    public SyncDataTask(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... params) {

        try {

            Context context = null;
            // A fragment that is still referenced but detached gives a null context here. The
            // application context is used only when the reference is absent or cleared.
            if(this.fragmentRef != null && this.fragmentRef.get() != null) {
                Fragment fragment = this.fragmentRef.get();
                context =fragment.getContext();
            }
            else {
                context = RescuerApplication.getAppContext();
            }
            ResponderApi responderApi = new ResponderApi(context);
            ApiResponse response = responderApi.getAnnouncementData(Announcement.class);
            // On success, whatever the response holds, even an empty list, replaces the stored
            // announcements; the other list tasks require a non-empty list.
            if (response.isSuccess()) {

                AppPrefs.getInstance().setAnnouncements((List) response.getData());
                AppPrefs.getInstance().setAnnouncementModifiedOn(response.getModifiedOn());
            }

        } catch (JSONException e) {
            ErrorLogger.logException(SyncDataTask.class.getSimpleName(), e);
        } catch (UpdateRequiredException e) {
            ErrorLogger.logException(SyncDataTask.class.getSimpleName(), e);
        } catch (ApiException e) {
            ErrorLogger.logException(SyncDataTask.class.getSimpleName(), e);
        }

        // Nothing is returned; the results reach the UI through AppPrefs and the listener.
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs on the main thread after every sync, whether or not data was stored; without a
        // dashboard in this process no listener is set.
        if (listener != null) listener.onRefreshed();
    }
}
