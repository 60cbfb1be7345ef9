/*
 * Loads the location chooser page into a WebView through TokenUrlLoader, with the stored rescuer
 * id, and exposes JsBridge to the page as "Android". One Handler, made in onCreate, is shared by
 * the loader and the page-finished callback. Callers may call showLocation before the view exists;
 * it does nothing until then.
 */
package dashboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.bridge.JsBridge;
import app.util.EncryptedPrefs;
import app.util.TokenUrlLoader;
import sg.gov.jalranix.RescuerApp.R;

/**
 * LocationWebActivity's map page for choosing a location. The page reports through JsBridge
 * (notifyMapLoaded, updateLocation); showLocation moves the rescuer marker on it.
 */
public class LocationMapFragment extends Fragment {
    /**
     * Ends in an open rescuerid query parameter and is passed with the rescuer id to
     * TokenUrlLoader.
     */
    private String locationMapPath = "/mobile/chooselocation?rescuerid=";

    private WebView webView;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView uses it; the no-argument Handler binds to the creating
        // thread's looper.
        handler = new Handler();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_map, container, false);
        webView = rootView.findViewById(R.id.wv_location_map);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.Android.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears every callback and message pending on the shared handler once any page
                // finishes loading.
                handler.removeCallbacksAndMessages(null);
            }
        });
        // Reads key "id2" from EncryptedPrefs, falling back to "-1" when nothing is stored.
        String rescuerId = EncryptedPrefs.getPreferences(getActivity()).getString("id2", "-1");
        new TokenUrlLoader(getActivity(), null, handler, webView, rescuerId, locationMapPath).execute();
        return rootView;
    }

    public void showLocation(double latitude, double longitude) {
        if (webView != null) {
            // Doubles join the script text in Java's toString form: 1.5 and 2.25 give
            // "updateRescuerMarkerOnMap(1.5,2.25)", and tiny values such as 1.0E-5 are still valid
            // JavaScript numbers; the null callback discards the result.
            webView.evaluateJavascript("updateRescuerMarkerOnMap(" + latitude + "," + longitude + ")", null);
        }
    }
}
