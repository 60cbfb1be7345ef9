/*
 * Keeps the stored AEDs sorted by distance from the rescuer's last known location for the list,
 * and drives the AED map page in a WebView through JavaScript calls. onCreate restores the rescuer
 * id and last location from encrypted preferences. onCreateView builds the list and WebView and
 * fills the list, and onViewCreated starts the map load. The page's load and popup-close events
 * arrive on onMapLoaded and closeAedPopup. Until onMapLoaded has set mapLoaded, scripts that move
 * the rescuer marker or open an AED are dropped, and a selection waits in selectedAedId.
 */
package aed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.bridge.JsBridge;
import app.choice.SpacingItemDecoration;
import app.common.JsonHelper;
import app.model.AedDevice;
import app.navigation.PageFragment;
import app.places.PlaceAdapter;
import app.util.EncryptedPrefs;
import app.util.TokenUrlLoader;
import repository.AedRepository;
import sg.gov.jalranix.RescuerApp.R;

/**
 * The AED tab: the stored AEDs near the rescuer as a list (nearest first, with their distance)
 * and the AED map page in a WebView. NavigationFragment's left tab calls showList, its right
 * tab showMap.
 */
public class AedLocationsFragment extends PageFragment {
    /**
     * The map page path, handed together with rescuerId to TokenUrlLoader on every load.
     */
    private String aedMapPath = "/mobile/aedmap?rescuerid=";

    private RecyclerView recyclerView;
    private WebView webView;
    private PlaceAdapter adapter;
    private Handler handler;
    private String rescuerId;
    /**
     * Starts empty so showNearest has a list before onCreateView reads the repository. updateAeds
     * replaces it wholesale, and showNearest writes a distance into its AedDevice objects.
     */
    private List<AedDevice> aeds = new ArrayList<>();
    private Location location;
    /**
     * Set only by onMapLoaded's action on the UI thread and cleared by onRefreshRequested.
     * runScript checks it, so calls made before the page is ready are skipped.
     */
    private boolean mapLoaded = false;
    /** The AED picked from the list, shown on the map once the page has loaded. */
    private String selectedAedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        SharedPreferences prefs = EncryptedPrefs.getPreferences(getActivity());
        // Falls back to "-1" when no id is stored; here it is only passed on to TokenUrlLoader.
        rescuerId = prefs.getString("id2", "-1");
        // The last location MainActivity stored, so the list has distances before the next update.
        float latitude = prefs.getFloat("rescuerLocationLat", -9999);
        float longitude = prefs.getFloat("rescuerLocationLong", -9999);
        // Location stays null only when both values are still -9999. A stored latitude with a
        // missing longitude still builds a Location, with -9999 as its longitude.
        if (latitude != -9999 || longitude != -9999) {
            location = new Location("lastLocation");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aed_locations, container, false);
        recyclerView = rootView.findViewById(R.id.rv_aed_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.aed_item_spacing)));
        adapter = new PlaceAdapter(getActivity(), new ArrayList<AedDevice>(), this);
        recyclerView.setAdapter(adapter);
        webView = rootView.findViewById(R.id.wv_aed_map);
        configureWebView();
        // The adapter must already exist here, because showNearest returns early while adapter is
        // null. With no location yet, the list stays empty until updateLocation.
        aeds = AedRepository.getInstance().getAll();
        showNearest();
        // The list is the first view shown; the map stays hidden while it loads.
        showList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After super, so that navigation is set and the loader can spin its refresh button.
        loadMap();
    }

    @Override
    public void onRefreshRequested() {
        // Cleared before reloading, so scripts wait for the new page's onMapLoaded instead of
        // going to the page being replaced.
        mapLoaded = false;
        loadMap();
        // Markers are pushed at once, even though the new page is still loading.
        updateAeds(AedRepository.getInstance().getAll());
    }

    /** Left tab: the list. */
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /** Right tab: the map. */
    public void showMap() {
        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public void updateLocation(Location location) {
        this.location = location;
        showNearest();
        showRescuerMarker();
    }

    public void updateAeds(List<AedDevice> aeds) {
        this.aeds = aeds;
        showNearest();
        // Not held back until notifyMapLoaded: the page asks for these itself (requestAedData).
        if (webView != null) {
            webView.evaluateJavascript("updateAedMarkers(" + JsonHelper.getInstance().toJson(aeds) + ")", null);
        }
    }

    /** A list row was tapped: switch to the map and open that AED there. */
    public void selectAed(String aedId) {
        selectedAedId = aedId;
        // Without a navigation view the map is shown directly, and the bar keeps its previous tab.
        if (navigation != null && navigation.getView() != null) {
            // Through the tab itself, so that the bar shows the map tab as selected.
            navigation.getView().findViewById(R.id.textViewRight).performClick();
        } else {
            showMap();
        }
        // If the page is still loading, onMapLoaded opens the selection once the page is ready.
        if (mapLoaded) {
            showSelectedAed();
        }
    }

    /** The page has loaded its map (JsBridge.notifyMapLoaded, on the page's thread). */
    public void onMapLoaded() {
        // Posted to the UI thread because the bridge calls in from another thread. It is skipped
        // when the activity is gone or finishing.
        runOnUi(() -> {
            mapLoaded = true;
            showRescuerMarker();
            if (selectedAedId != null) {
                showSelectedAed();
            }
        });
    }

    /** The page closed its AED popup; one opened from the list returns to the list. */
    public void closeAedPopup() {
        runOnUi(() -> {
            // Only a popup opened from the list has selectedAedId set. Clearing it stops a later
            // onMapLoaded from opening it again.
            if (selectedAedId != null) {
                selectedAedId = null;
                if (navigation != null) {
                    navigation.clickLeftTab();
                }
            }
        });
    }

    private void showSelectedAed() {
        // JSONObject.quote wraps the id in double quotes and escapes it, so it reaches the page as
        // one string argument: an id of abc becomes selectAed("abc").
        runScript("selectAed(" + JSONObject.quote(selectedAedId) + ")");
    }

    private void showRescuerMarker() {
        if (location != null) {
            // Sends plain degrees: a location at 1.3, 103.8 gives
            // updateRescuerMarkerOnMap(1.3,103.8).
            runScript("updateRescuerMarkerOnMap(" + location.getLatitude() + "," + location.getLongitude() + ")");
        }
    }

    /** Distances in whole metres from the last location, nearest first; PlaceAdapter lists those within 400 m. */
    private void showNearest() {
        // If any of the three is missing there is nothing to compute, and the list keeps its old
        // contents.
        if (adapter == null || aeds == null || location == null) {
            return;
        }
        List<AedDevice> located = new ArrayList<>();
        // One reused output array; distanceBetween writes the distance in metres into result[0].
        float[] result = new float[1];
        for (AedDevice aed : aeds) {
            // AEDs missing either coordinate are left out of the list altogether and keep their
            // old distance.
            if (aed.getLat() != null && aed.getLong() != null) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), aed.getLat(), aed.getLong(), result);
                // Rounded to the nearest whole metre, so 152.6 m is stored as 153.
                aed.setDistance(Math.round(result[0]));
                located.add(aed);
            }
        }
        Collections.sort(located, new Comparator<AedDevice>() {
            @Override
            public int compare(AedDevice a, AedDevice b) {
                // Ascending, so the nearest comes first; AEDs at equal distances keep their order,
                // because Collections.sort is stable.
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });
        // The adapter takes the new list and redraws in full.
        adapter.setPlaces(located);
        adapter.notifyDataSetChanged();
    }

    private void loadMap() {
        if (webView != null) {
            // Each call starts a new loader that shares this fragment's handler, the same handler
            // stopLoadingTimeout clears.
            new TokenUrlLoader(getActivity(), navigation, handler, webView, rescuerId, aedMapPath).execute();
        }
    }

    /** Runs a script on the map page once it has loaded. */
    private void runScript(String script) {
        // Drops the script while the page is not ready or the view is gone; onMapLoaded sends the
        // rescuer marker and the selection again.
        if (webView != null && mapLoaded) {
            webView.evaluateJavascript(script, null);
        }
    }

    private void runOnUi(Runnable action) {
        // getActivity is null once the fragment is detached, so bridge calls that arrive then are
        // dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(action);
        }
    }

    private void stopLoadingTimeout() {
        // Removes everything pending on the handler given to TokenUrlLoader, then stops the
        // refresh spinner.
        handler.removeCallbacksAndMessages(null);
        if (navigation != null) {
            navigation.setRefreshSpinning(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Exposes JsBridge to the page's scripts under the name Android. It is built with the
        // activity, not with this fragment.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both a finished page and a load error end the loading state, so either outcome
                // stops the spinner.
                stopLoadingTimeout();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopLoadingTimeout();
            }
        });
    }
}
