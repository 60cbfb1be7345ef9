/*
 * Forces a fresh ERToken from the server on a background thread and logs any failure instead of
 * passing it back; the pre and post hooks do nothing.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ResponderApi;

public class ERTokenTask extends AsyncTask<Void, Void, Void> {

    Context context;
    public ERTokenTask(Context context){
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ResponderApi api = new ResponderApi(context);
            api.forceNewToken("ERToken");
        } catch(Exception e){
            ErrorLogger.logException(ERTokenTask.class.getSimpleName(), e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
    }

}
