/*
 * Shows the rescuer's submitted feedback as a server web page inside a WebView. onCreate reads the
 * rescuer id and the connectivity service. onCreateView then configures the WebView once and loads
 * the page with the id and a token in the query, or the bundled offline page when there is no
 * connection. The WebView client hides the host's loading indicator when a page ends or fails,
 * checks connectivity again, keeps same-host links in the view (taking the title from a "title"
 * query parameter) and sends every other link to an external app. Progress and title changes reach
 * the host only when it is a ViewSubmittedFeedbackActivity.
 */
package app.rescuer.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.api.ResponderApi;
import app.bridge.JsBridge;
import app.navigation.PageFragment;
import app.util.EncryptedPrefs;

import java.util.Locale;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.ViewSubmittedFeedbackActivity;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

public class ViewSubmittedFeedbackFragment extends PageFragment {

    private WebView webView;
    private SharedPreferences prefs;
    private boolean isWebViewReady = false;
    private ConnectivityManager connectivityManager;
    private String feedbackPath = "/mobile/ViewSubmittedFeedback?rescuerid=";
    private String rescuerId;
    private TokenManager tokenManager;
    
    /**
     * Only links on the server root's scheme and host stay in this view. shouldOverrideUrlLoading
     * hands every other link to an external app.
     */
    private boolean isServicePage(Uri uri) {
        // Only scheme and host are compared, ignoring letter case. Port and path are ignored. A
        // link with no scheme or host never equals the root's and so opens externally.
        Uri root = Uri.parse(ResponderApi.getServerRoot(getContext()));
        return root.getScheme().equalsIgnoreCase(uri.getScheme())
                && root.getHost().equalsIgnoreCase(uri.getHost());
    }

    private boolean isNetworkAvailable() {
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    
    private void setActivityProgress(int visibility) {
        // Does nothing when the fragment is detached or hosted by another activity.
        if(getActivity() != null && getActivity() instanceof ViewSubmittedFeedbackActivity){
            ViewSubmittedFeedbackActivity activity = (ViewSubmittedFeedbackActivity) getActivity();
            activity.setLoadingVisible(visibility);
        }
    }

    private void showConnectionError(int errorCode) {
        // Only a failed host lookup shows a toast. Other error codes show just the offline check
        // and the hidden indicator.
        if(errorCode == WebViewClient.ERROR_HOST_LOOKUP){
            Toast.makeText(getActivity(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void setTitle(String title){
		if(getActivity() != null) {
			if(getActivity() instanceof ViewSubmittedFeedbackActivity) {
                if(!getActivity().isFinishing()){
                	ViewSubmittedFeedbackActivity activity = (ViewSubmittedFeedbackActivity) getActivity();
        			activity.setTitleText(title);
                }
			}
		}
    }
    
    // shows the bundled offline page when there is no connection
    public boolean loadErrorPageIfOffline() {
        // Returns true while offline so that callers skip the real request.
        if(!isNetworkAvailable()){
            // Already on the bundled page: its own onPageFinished must not load it again.
            if(!"file:///android_asset/networkerrorpage.html".equals(webView.getUrl()))
                webView.loadUrl("file:///android_asset/networkerrorpage.html");
            return true;
        }
        return false;
    }

    public void loadFeedbackPage() {
        setActivityProgress(View.VISIBLE);
        // The progress indicator is already visible at this point. On the offline path, the
        // bundled page's onPageFinished hides it.
        if(loadErrorPageIfOffline()){
            return;
        }
        if(webView != null) {
        	tokenManager = new TokenManager(getActivity());
			// The page URL is the server root, the feedback path, the rescuer id, then "&token="
			// and the stored "ERToken". When no token is stored, the literal text "token" is sent
			// instead.
			String token = tokenManager.getTokenNamed("ERToken");
			if(token==null){
				webView.loadUrl(ResponderApi.getServerRoot(getContext()) + feedbackPath + rescuerId + "&token=" +"token");
			}else{
				webView.loadUrl(ResponderApi.getServerRoot(getContext()) + feedbackPath + rescuerId + "&token=" +token);
			}

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(){
        // Prevents a second call on the same instance from adding another bridge and replacing the
        // clients. The flag is set even when this block is skipped.
        if(!isWebViewReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Page scripts reach JsBridge under the name "Android".
            webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
            webView.setWebChromeClient(new WebChromeClient() {
            	public void onReceivedTitle(WebView view, String title) {
                    // Locale.US keeps lowercasing the same in every device locale. Any page title
                    // that contains "error", in any case, stops the load.
                    if (title.toLowerCase(Locale.US).contains("error")) {
                        view.stopLoading();
                    }
                }
            });
            // Replaces the software layer set above, so the hardware layer is the one in effect.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    setActivityProgress(View.GONE);
                    // Runs after every page, including the bundled one. loadErrorPageIfOffline's
                    // URL check stops that page from reloading itself.
                    loadErrorPageIfOffline();
                }
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    setActivityProgress(View.GONE);
                    loadErrorPageIfOffline();
                    showConnectionError(errorCode);
                }
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if (!isServicePage(uri)) {
                        try {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // no application can open this link
                        }
                        // Returning true stops the WebView from loading the link. If no app can
                        // handle it, the tap is dropped.
                        return true;
                    }
                if (uri.getQueryParameter("title") != null) {
					// getQueryParameter returns the decoded value: a link with title=My%20Reports
					// sets "My Reports". A link with no title parameter restores the default
					// heading.
					setTitle(uri.getQueryParameter("title"));
                } else {
					setTitle("View Submitted Feedback");
                }
                    return false;
                }
            });
        }
        isWebViewReady = true;
    }
    
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = EncryptedPrefs.getPreferences(getActivity());
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the id only once per instance. A missing key gives "-1", which then goes into the
        // page URL.
        if(rescuerId == null){
            rescuerId = prefs.getString("id2", "-1");
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = rootView.findViewById(R.id.webview);
        // The clients are installed before the first load so that its finish and error callbacks
        // are handled.
        setupWebView();
        loadFeedbackPage();
        return rootView;
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    

    

}
