/*
 * Runs the status post on a background thread through ResponderApi, holding its context weakly.
 * ApiException and UpdateRequiredException are both caught, printed and reported as true. Every
 * other outcome returns false.
 */
package app.rescuer.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.api.ResponderApi;
import app.util.ApiException;
import app.util.UpdateRequiredException;

/**
 * Posts rescuer status. The result is true only when the API call threw.
 */
public class UpdateRescuerStatusTask extends AsyncTask<JSONObject, Boolean, Boolean> {

    /**
     * Weak, so a pending task does not keep an activity alive.
     */
    private WeakReference<Context> contextRef;

    public UpdateRescuerStatusTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        Boolean isError = false;
        // Only the first JSONObject is posted; any further arguments are ignored.
        JSONObject payload = params[0];
        try {
            // If the context has been collected, nothing is sent and false is returned, the same
            // as for a successful post.
            if (this.contextRef != null && this.contextRef.get() != null) {
                ResponderApi responderApi = new ResponderApi(this.contextRef.get());
                responderApi.updateRescuerStatus(payload);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            isError = true;
        } catch (UpdateRequiredException e) {
            e.printStackTrace();
            isError = true;
        }
        return isError;
    }

    @Override
    protected void onPostExecute(Boolean isError) {

    }

}
