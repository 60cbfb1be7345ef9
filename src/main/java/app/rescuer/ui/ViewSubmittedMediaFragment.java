/*
 * Lists the rescuer's submitted media cases as a server web page in a WebView. onCreate reads the
 * rescuer id and the connectivity service. onCreateView sets up the WebView once, then loads the
 * list URL with the id and a token, or the bundled offline page when there is no network. Client
 * callbacks hide the host's loading indicator, check connectivity again after each page or error,
 * keep same-host links in the view with a title from their "title" parameter, and pass other links
 * to external apps. The loading indicator and the title are forwarded only to a
 * ViewSubmittedMediaActivity host.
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
import sg.gov.jalranix.RescuerApp.ViewSubmittedMediaActivity;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

public class ViewSubmittedMediaFragment extends PageFragment {

    private WebView webView;
    private SharedPreferences prefs;
    private boolean isWebViewReady = false;
    private ConnectivityManager connectivityManager;
    private String mediaPath = "/mobile/ViewSubmittedMediaCaseList?rescuerid=";
    private String rescuerId;
    private TokenManager tokenManager;
    
    /**
     * Only links on the server root's scheme and host stay in this view. Every other link opens
     * in an external app.
     */
    private boolean isServicePage(Uri uri) {
        // Compares scheme and host without case, ignoring port and path. Links lacking a scheme or
        // host fail the comparison and leave the view.
        Uri root = Uri.parse(ResponderApi.getServerRoot(getContext()));
        return root.getScheme().equalsIgnoreCase(uri.getScheme())
                && root.getHost().equalsIgnoreCase(uri.getHost());
    }

    private boolean isNetworkAvailable() {
        return  connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    
    private void setActivityProgress(int visibility) {
        // Silently ignored when detached or when the host is a different activity.
        if(getActivity() != null && getActivity() instanceof ViewSubmittedMediaActivity){
            ViewSubmittedMediaActivity activity = (ViewSubmittedMediaActivity) getActivity();
            activity.setLoadingVisible(visibility);
        }
    }

    private void showConnectionError(int errorCode) {
        // Of all WebView error codes, only a host lookup failure produces a toast.
        if(errorCode == WebViewClient.ERROR_HOST_LOOKUP){
            Toast.makeText(getActivity(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void setTitle(String title){
		if(getActivity() != null) {
			if(getActivity() instanceof ViewSubmittedMediaActivity) {
                if(!getActivity().isFinishing()){
                	ViewSubmittedMediaActivity activity = (ViewSubmittedMediaActivity) getActivity();
        			activity.setTitleText(title);
                }
			}
		}
    }
    
    // shows the bundled offline page when there is no connection
    public boolean loadErrorPageIfOffline() {
        // Returns true while offline so that loadMediaPage stops there.
        if(!isNetworkAvailable()){
            // Already on the bundled page: its own onPageFinished must not load it again.
            if(!"file:///android_asset/networkerrorpage.html".equals(webView.getUrl()))
                webView.loadUrl("file:///android_asset/networkerrorpage.html");
            return true;
        }
        return false;
    }

    public void loadMediaPage() {
        setActivityProgress(View.VISIBLE);
        // The indicator shown above is hidden later by the bundled page's onPageFinished.
        if(loadErrorPageIfOffline()){
            return;
        }
        if(webView != null) {
        	tokenManager = new TokenManager(getActivity());
			// Builds the server root, the media list path, the rescuer id and "&token=" followed
			// by the stored "ERToken". With no stored token, the word "token" is appended as is.
			String token = tokenManager.getTokenNamed("ERToken");
			if(token==null){
				webView.loadUrl(ResponderApi.getServerRoot(getContext()) + mediaPath + rescuerId + "&token=" +"token");
			}else{
			webView.loadUrl(ResponderApi.getServerRoot(getContext()) + mediaPath + rescuerId + "&token=" +token);
			}

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(){
        // Guards against adding the bridge and clients twice on one instance. The flag is set
        // whether or not this block ran.
        if(!isWebViewReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Exposes JsBridge to page scripts as "Android".
            webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
            webView.setWebChromeClient(new WebChromeClient() {
            	public void onReceivedTitle(WebView view, String title) {
                    // Lowercasing with Locale.US gives the same result in every device locale. A
                    // title containing "error" stops the current load.
                    if (title.toLowerCase(Locale.US).contains("error")) {
                        view.stopLoading();
                    }
                }
            });
            // Overrides the software layer set a few lines earlier. The hardware layer is what
            // stays.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    setActivityProgress(View.GONE);
                    // Also fires for the bundled offline page. The URL comparison in
                    // loadErrorPageIfOffline keeps it from loading itself again.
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
                        // True tells the WebView not to load the link itself. When no app can open
                        // it, nothing happens.
                        return true;
                    }
                if (uri.getQueryParameter("title") != null) {
					// The parameter value is already decoded, so title=My%20Cases yields "My
					// Cases". Without the parameter the heading returns to "View Active Media".
					setTitle(uri.getQueryParameter("title"));
                } else {
					setTitle("View Active Media");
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
        // The id is read once per instance, defaulting to "-1" when the key is missing.
        if(rescuerId == null){
            rescuerId = prefs.getString("id2", "-1");
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = rootView.findViewById(R.id.webview);
        // Setup must come before the first load so the clients see that load's callbacks.
        setupWebView();
        loadMediaPage();
        return rootView;
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
