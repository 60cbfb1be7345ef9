package aed;

import sg.gov.jalranix.RescuerApp.TestRescuerApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Filter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static sg.gov.jalranix.RescuerApp.TestRescuerApplication.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bridge.JsBridge;
import app.places.PlaceAdapter;
import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;
import repository.AedRepository;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

/** The AED tab of the main screen, with the stand-in server's AEDs loaded by the start-up sync. */
@RunWith(RobolectricTestRunner.class)
public class AedLocationsFragmentTest {


    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private MainActivity activity;
    private AedLocationsFragment page;

    /**
     * Every AED shares longitude 103.8, so distances run purely north to south. A step of 0.001 in
     * latitude is about 111 m.
     */
    private static String aed(String id, double lat) {
        return "{\"AedID\":\"" + id + "\",\"BuildingName\":\"Block " + id + "\",\"RoadName\":\"Bishan Street 1\",\"Lat\":" + lat
                + ",\"Long\":103.8,\"LocationDescription\":\"Lift lobby\",\"ModifiedOn\":\"2024-01-01T00:00:00\",\"IsAvailable\":1}";
    }

    /** The server's data with AEDs 111, 222 and 333 m north of 1.3,103.8 and one 2.2 km away (a house number, no building name); a rescuer's main screen open on the AED tab. */
    @Before
    public void setUp() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The AEDs are listed as A3, A1, FAR, A2, so the nearest-first order has to come from
        // sorting. FAR swaps its building name for house number "10" and sits 0.02 degrees (about
        // 2.2 km) north.
        data.add("AEDs", JsonParser.parseString("[" + aed("A3", 1.303) + "," + aed("A1", 1.301) + "," + aed("FAR", 1.32).replace("\"BuildingName\":\"Block FAR\"", "\"HouseNo\":\"10\"") + ","
                + aed("A2", 1.302) + "]"));
        File file = File.createTempFile("aeds", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is read as the server starts and then cleared, so later servers go back to
        // the default stub data.
        System.setProperty("standin.data", file.getPath());
        server = StandInServer.start(0);
        System.clearProperty("standin.data");

        TestRescuerApplication app = (TestRescuerApplication) RuntimeEnvironment.getApplication();
        // server_root is where the app sends its requests, so the app talks to this server on its
        // random port.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // a rescuer with a name and email: the profile check sends any other session (the guest's too) to the login page
        rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
        rescuer.email = "ahkow@example.sg";
        // The preferences are cleared first so nothing from an earlier test survives. "Extra" is
        // derived as ResponderApiTest.signIn derives it.
        EncryptedPrefs.getPreferences(app).edit().clear()
                .putString("id2", String.valueOf(rescuer.id))
                .putString("Extra", AndroidIdCipher.decrypt(app.getContentResolver(), ERTokenFetcher.getHashString(rescuer.secret + ":" + rescuer.id)))
                .putBoolean("PREFS_SHOW_TUTORIAL", true)
                .commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);   // the lamp, AED and category sync starts 3 s after creation
        // waitFor polls until the sync has stored all four AEDs, including FAR.
        waitFor(() -> AedRepository.getInstance().getAll().size() == 4);
        activity.findViewById(R.id.btn_tab_aed).performClick();
        // Idling lets the tab switch and the fragment's creation run, after which
        // aedLocationsFragment is set.
        idle(600);
        page = activity.aedLocationsFragment;
        // Sets the origin at latitude 1.3, so A1, A2 and A3 lie about 111, 222 and 333 m away.
        moveTo(1.3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void moveTo(double lat) {
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(103.8);
        // sendBroadcastSync delivers to the receivers before it returns. The idle that follows
        // runs whatever they posted to the main looper.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("sg.gov.jalranix.rescuer.broadcast").putExtra("sg.gov.jalranix.rescuer.location", here));
        idle(100);
    }

    private static String row(String id, double fromLat, double lat) {
        float[] metres = new float[1];
        Location.distanceBetween(fromLat, 103.8, lat, 103.8, metres);
        // For example, row("A1", 1.3, 1.301) gives "Block A1 111 m".
        return "Block " + id + " " + Math.round(metres[0]) + " m";
    }

    private RecyclerView list() {
        return page.getView().findViewById(R.id.rv_aed_list);
    }

    private WebView map() {
        return page.getView().findViewById(R.id.wv_aed_map);
    }

    private List<String> rows() {
        RecyclerView list = list();
        // Robolectric does not lay out the list on its own. Measuring and laying it out at
        // 1080x1920 creates the child views for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textViewTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textViewDistance)).getText());
        }
        return rows;
    }

    @Test
    public void listsServerAedsNearestFirstWithDistance() {
        // Exactly three rows are expected, so the 2.2 km AED must not appear.
        assertEquals(Arrays.asList(row("A1", 1.3, 1.301), row("A2", 1.3, 1.302), row("A3", 1.3, 1.303)), rows());
    }

    @Test
    public void searchMatchesBuildingOrHouseNumberAndRoad() throws Exception {
        Filter search = ((PlaceAdapter) list().getAdapter()).getFilter();
        search.filter("block a2");
        // Filtering runs asynchronously, so the rows are polled. The lowercase query still finds
        // "Block A2", so the match ignores case.
        waitFor(() -> rows().equals(Arrays.asList(row("A2", 1.3, 1.302))));
        search.filter("10 bishan street 1");
        // An AED without a building name is titled by its house number and road, here "10 Bishan
        // Street 1".
        waitFor(() -> rows().size() == 1 && rows().get(0).startsWith("10 Bishan Street 1 "));
    }

    @Test
    public void locationUpdateResortsList() {
        // From 1.3031 the order reverses: A3 is about 11 m away, A2 about 122 m and A1 about 233
        // m.
        moveTo(1.3031);
        assertEquals(Arrays.asList(row("A3", 1.3031, 1.303), row("A2", 1.3031, 1.302), row("A1", 1.3031, 1.301)), rows());
    }

    @Test
    public void selectingAedSelectsItOnMap() {
        ((JsBridge) shadowOf(map()).getJavascriptInterface("Android")).notifyMapLoaded();   // the page's call
        // rows() is called for its layout, so that child 1 exists before it is clicked.
        rows();
        // With the origin at 1.3, child 1 is A2.
        list().getChildAt(1).performClick();
        assertEquals("selectAed(\"A2\")", shadowOf(map()).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, map().getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void tabsSwitchBetweenListAndMap() throws Exception {
        waitFor(() -> shadowOf(map()).getLastLoadedUrl() != null);
        // getTokenNamed returns the still-valid stored token, which is the same one the page
        // placed in the URL.
        assertEquals(server.root() + "/mobile/aedmap?rescuerid=" + rescuer.id + "&token=" + new TokenManager(activity).getTokenNamed("ERToken")
                + "&map=true", shadowOf(map()).getLastLoadedUrl());
        // The tab bar belongs to the visible fragment: its right label shows the map and its left
        // label shows the list.
        View bar = activity.getVisibleFragment().getView();
        bar.findViewById(R.id.textViewRight).performClick();
        assertEquals(View.VISIBLE, map().getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        bar.findViewById(R.id.textViewLeft).performClick();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, map().getVisibility());
    }
}
