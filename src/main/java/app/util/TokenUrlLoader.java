/*
 * Loads a server page into a WebView after fetching a token off the UI thread. doInBackground
 * first posts work to the UI thread to show a spinner and schedule a timeout, then reads the
 * ERToken. onPostExecute builds the URL from server root, base path, query and token and loads it
 * on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import app.api.ResponderApi;
import app.navigation.NavigationFragment;
import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.RescuerApp.LocationWebActivity;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

public class TokenUrlLoader extends AsyncTask<Void, Void, String> {

    WebView webView;
    NavigationFragment listener;
    String query;
    String basePath;
    /**
     * After this many milliseconds the WebView is stopped and the spinner hidden, whether or not
     * the page has finished.
     */
    int timeoutMs = 10000;
    Activity activity;
    Handler handler;
    TokenManager tokenManager;

    public TokenUrlLoader(Activity activity, NavigationFragment listener, Handler handler, WebView webView, String query, String basePath){
        this.activity = activity;
        this.tokenManager = new TokenManager(activity);
        this.listener = listener;
        this.webView = webView;
        this.query = query;
        this.basePath = basePath;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(true);
                    // after the timeout, stop loading and hide the progress indicator
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (webView != null) {
                                webView.stopLoading();
                                setProgressVisible(false);
                            }
                        }
                    }, timeoutMs);
                }
            });
        }
        String token = null;
        // A query of "-1" skips the token lookup and leaves the null that onPostExecute replaces.
        if(!query.equals("-1")) {
            if (tokenManager != null) {
                token = tokenManager.getTokenNamed("ERToken");
            }
        }
        return token;
    }

    @Override
    protected void onPostExecute(String token) {
        String clearCaseButtonParameter = "";
        if (activity != null && activity instanceof LocationWebActivity){
            clearCaseButtonParameter = "&showClear=true";
        }
        // Example: with no token the URL ends in &token=token&map=true, and &showClear=true is
        // added only inside LocationWebActivity.
        if(token == null){
            token = "token";
        }
        webView.loadUrl(ResponderApi.getServerRoot(webView.getContext())+basePath+query+"&token="+token+"&map=true"+clearCaseButtonParameter);
    }


    /**
     * Only MainActivity with a non-null listener spins the fragment's indicator, and
     * FullscreenCaseDetailsActivity spins its own. For any other activity, or MainActivity without
     * a listener, nothing changes.
     */
    private void setProgressVisible(boolean isVisible) {
        if (activity instanceof MainActivity) {
            if(listener != null) {
                listener.setRefreshSpinning(isVisible);
                return;
            }
        }

        if (activity instanceof FullscreenCaseDetailsActivity) {
            ((FullscreenCaseDetailsActivity) activity).showRefreshSpinner(isVisible);
        }
    }
}
