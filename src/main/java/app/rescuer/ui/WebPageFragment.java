/*
 * Displays a page in a WebView, using a URL, a title and two flags passed through setArguments,
 * which must run before onCreateView reads them. With a null URL nothing is loaded. A title of
 * "About" renders a local HTML asset with placeholders filled in and falls back to loading the URL
 * if the asset cannot be read. Every other page gets JavaScript and DOM storage, optional
 * fit-to-width zooming with link interception, and a progress bar that toggles on page start and
 * finish.
 */
package app.rescuer.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.navigation.PageFragment;

import java.io.IOException;
import java.io.InputStream;

import sg.gov.jalranix.RescuerApp.R;

public class WebPageFragment extends PageFragment {

    /**
     * These fields are set only in setArguments and read in onCreateView.
     */
    private String url;
    private String title;
    private boolean fitContent;
    private boolean withLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        final WebView myWebView = rootView.findViewById(R.id.webview);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar_cyclic);

        if (url != null) {
            // The match is exact and case-sensitive; any other title takes the regular web path.
            if (title != null && title.equals("About")) { // about page is built from a local template with version info filled in
                InputStream is = null;
                try {
                    is = getActivity().getAssets().open("about.html");
                    // The whole asset is read into one buffer sized by available() and decoded
                    // with the platform default charset.
                    byte[] bytes = new byte[is.available()];
                    is.read(bytes);
                    is.close();
                    final String about = new String(bytes);
                    // $version gets a fixed string and $lastUpdated gets the updated_date
                    // resource. url is passed as the base URL, so relative links in the template
                    // resolve against it.
                    final String aboutHtml = about.replace("$version", "3.9.4").replace("$lastUpdated", getString(R.string.updated_date));
                    //Set up WebView content
                    myWebView.loadDataWithBaseURL(url, aboutHtml, "text/html", "UTF-8", "");
                } catch (IOException e) {
                    // This fallback loads the URL without the JavaScript settings or the custom
                    // client set up on the other path.
                    myWebView.loadUrl(url);
                }
            } else {
                // An initial scale of 1 with a wide viewport zooms out to fit the page width.
                // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                if (fitContent) {
                    myWebView.setInitialScale(1);
                    myWebView.getSettings().setUseWideViewPort(true);
                    myWebView.getSettings().setBuiltInZoomControls(true);
                    myWebView.getSettings().setDisplayZoomControls(false);
                    myWebView.getSettings().setSupportZoom(true);
                }
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.getSettings().setDomStorageEnabled(true);
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                        // Fit-content pages only: returning true keeps the WebView from
                        // navigating on its own. PDF links go to an external viewer and are
                        // dropped if no app can open them.
                        if (!fitContent) return false;
                        // Detection uses only the suffix. For example, "x.pdf?dl=1" does not end
                        // with ".pdf", so it loads in the WebView.
                        if (pageUrl.endsWith(".pdf")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(pageUrl), "application/pdf");
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } else {
                            // Other links are loaded explicitly in this same WebView.
                            view.loadUrl(pageUrl);
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        super.onPageFinished(view, pageUrl);
                        // The progress bar is changed only when withLoading is set; otherwise it
                        // keeps its layout state.
                        if (withLoading && progressBar != null)
                            progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                        super.onPageStarted(view, pageUrl, favicon);
                        if (withLoading && progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    }
                });
                myWebView.loadUrl(url);
            }
        }
        return rootView;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);

        // args is used directly. Both flags default to false when absent: isFitContent through
        // getBoolean's implicit default and isWithLoading through an explicit one.
        url = args.getString("url");
        title = args.getString("title");
        fitContent = args.getBoolean("isFitContent");
        withLoading = args.getBoolean("isWithLoading", false);
    }
}
