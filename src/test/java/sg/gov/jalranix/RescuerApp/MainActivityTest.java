package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import aed.AedLocationsFragment;
import app.bridge.CaseDetailsFragment;
import app.model.AedDevice;
import app.model.Lamp;
import app.navigation.NavigationFragment;
import app.navigation.PageFragment;
import app.rescuer.ui.SettingsTabFragment;
import app.util.AndroidIdCipher;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import dashboard.DashboardFragment;
import repository.AedRepository;
import repository.CaseRepository;
import repository.CategoryRepository;
import server.StandInServer;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {


    /**
     * Cast to TestRescuerApplication, whose waitFor helper polls the conditions below.
     */
    private TestRescuerApplication app;
    private StandInServer server;
    /**
     * Set by signedIn and read later for its id and travelMode, which the server updates when the
     * app posts.
     */
    private StandInServer.Rescuer rescuer;

    @Before
    public void setUp() throws Exception {
        app = (TestRescuerApplication) RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
        // Granted up front so no test stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores the session as the sign-in does (tutorial already seen), starts the main screen and waits for the dashboard page. */
    private MainActivity launch(String id2, String secretAndId) throws InterruptedException {
        // clear() drops any session left by an earlier test before the new one is written. "Extra"
        // holds the hash of "secret:id" run through AndroidIdCipher.decrypt.
        EncryptedPrefs.getPreferences(app).edit().clear()
                .putString("id2", id2)
                .putString("Extra", AndroidIdCipher.decrypt(app.getContentResolver(), ERTokenFetcher.getHashString(secretAndId)))
                .putBoolean("PREFS_SHOW_TUTORIAL", true)
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the main looper clock 600 ms so delayed start-up posts run before polling.
        idle(600);
        waitFor(() -> dashboardUrl(activity) != null);
        return activity;
    }

    private MainActivity guest() throws InterruptedException {
        // A guest uses id "-1" and ":-1" in place of "secret:id"; the expected dashboard URL then
        // carries rescuerid=-1 and token=token.
        return launch("-1", ":-1");
    }

    private MainActivity signedIn() throws InterruptedException {
        // The email, category 2 and singpassVerified flag are set on the server record before
        // launch, so the app reads a complete profile.
        rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
        rescuer.email = "ahkow@example.sg";
        rescuer.category = 2;
        rescuer.profile.put("singpassVerified", true);
        // The key string is the secret then the id, joined by a colon.
        return launch(String.valueOf(rescuer.id), rescuer.secret + ":" + rescuer.id);
    }

    private static String dashboardUrl(MainActivity activity) {
        // Null until the dashboard fragment exists and has a view, so waitFor can poll it without
        // failing.
        if (activity.dashboardFragment == null || activity.dashboardFragment.getView() == null) return null;
        WebView webView = activity.dashboardFragment.getView().findViewById(R.id.wv_dashboard);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static View bar(MainActivity activity, int id) {
        // Looks the id up inside the visible fragment's view, so navigation-bar views are those of
        // the current tab.
        return activity.getVisibleFragment().getView().findViewById(id);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ShadowActivity drainStarted(MainActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Empties the queue of started intents so the next read returns only what the following
        // click starts.
        while (shadow.getNextStartedActivity() != null) { }
        return shadow;
    }

    @Test
    public void guestLandsOnDashboardWithoutToken() throws Exception {
        MainActivity activity = guest();
        assertEquals(server.root() + "/mobile/dashboardv3?rescuerid=-1&token=token&map=true", dashboardUrl(activity));
        assertEquals("Dashboard", activity.getVisibleFragment().getTag());
    }

    @Test
    public void rescuerLandsOnDashboardWithSessionToken() throws Exception {
        MainActivity activity = signedIn();
        // The token is read from TokenManager rather than the server, showing the dashboard URL
        // uses the stored session token.
        String token = new TokenManager(app).getTokenNamed("ERToken");
        assertNotNull(token);
        assertEquals(server.root() + "/mobile/dashboardv3?rescuerid=" + rescuer.id + "&token=" + token + "&map=true",
                dashboardUrl(activity));
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        MainActivity activity = signedIn();
        // Each row gives the tab button, the tag of the navigation fragment it shows and the page
        // class expected on top of that fragment's stack. Dashboard comes last so the loop ends
        // back on it.
        Object[][] tabs = {{R.id.btn_tab_past_reports, "Cases", CaseDetailsFragment.class},
                {R.id.btn_tab_aed, "AED", AedLocationsFragment.class},
                {R.id.btn_tab_profile, "Profile", SettingsTabFragment.class},
                {R.id.btn_tab_dash, "Dashboard", DashboardFragment.class}};
        for (Object[] tab : tabs) {
            activity.findViewById((Integer) tab[0]).performClick();
            // Lets the tab's fragment transaction and view creation run before the check.
            idle(600);
            NavigationFragment shown = (NavigationFragment) activity.getVisibleFragment();
            assertEquals(tab[1], shown.getTag());
            assertTrue(((Class<?>) tab[2]).isInstance(shown.pageStack.lastElement()));
            assertNotNull(shown.pageStack.lastElement().getView());
        }
    }

    @Test
    public void slideMenuOpensAndItemOpensItsScreen() throws Exception {
        MainActivity activity = signedIn();
        bar(activity, R.id.btn_dashboard_slider).performClick();
        // The layerBackground view becoming visible marks the slide menu as open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layerBackground).getVisibility());

        ShadowActivity shadow = drainStarted(activity);
        activity.findViewById(R.id.profileSlideItem).performClick();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        // The profile menu item picks the Profile entry of MoreActivity.ProfileType by its
        // ordinal.
        assertEquals(MoreActivity.ProfileType.Profile.ordinal(), started.getIntExtra("TAG_PROFILE_TYPE", -1));
    }

    @Test
    public void bystander995ReportsLocationAndDials() throws Exception {
        MainActivity activity = guest();
        // the first-run prompt takes the bystander's number
        ((TextView) activity.findViewById(R.id.mobilenumber)).setText("91234567");
        activity.findViewById(R.id.btn_update_bystander_mobile).performClick();
        Location here = new Location("gps");
        here.setLatitude(1.3521);
        here.setLongitude(103.8198);
        // Sent synchronously so the screen holds this location before the 995 button is pressed.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("sg.gov.jalranix.rescuer.broadcast").putExtra("sg.gov.jalranix.rescuer.location", here));

        ShadowActivity shadow = drainStarted(activity);
        activity.findViewById(R.id.btn_tab_bystanders).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the main looper

        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:995"), call.getData());
        // The report is posted in the background, so the test polls until the server has exactly
        // one. Coordinates are compared within 1e-6.
        waitFor(() -> server.bystanderReports().size() == 1);
        Map<String, Object> report = server.bystanderReports().get(0);
        assertEquals("91234567", report.get("Contact"));
        assertEquals(1.3521, ((Number) report.get("Latitude")).doubleValue(), 1e-6);
        assertEquals(103.8198, ((Number) report.get("Longitude")).doubleValue(), 1e-6);
    }

    @Test
    public void walkDriveTogglePostsTravelMode() throws Exception {
        MainActivity activity = signedIn();
        ToggleButton toggle = (ToggleButton) bar(activity, R.id.toggle_btn_mode);
        waitFor(() -> toggle.getVisibility() == View.VISIBLE);
        // A signed-in rescuer starts unchecked; one click should post travel mode 2.
        assertFalse(toggle.isChecked());

        toggle.performClick();

        // The change shows up in three places in turn: the server's record, the stored
        // "rescuerMode" and the notice bar shown when the post returns.
        waitFor(() -> rescuer.travelMode == 2);
        waitFor(() -> EncryptedPrefs.getPreferences(app).getInt("rescuerMode", 0) == 2);
        waitFor(() -> bar(activity, R.id.ll_mode_notice).getVisibility() == View.VISIBLE);   // shown when the post returns
    }

    @Test
    public void startUpFillsRepositoriesFromServer() throws Exception {
        signedIn();
        idle(3000);   // the lamp, AED and category chain starts 3 s after creation
        waitFor(() -> CategoryRepository.getInstance().getTopLevelCategories().size() == 2);
        List<String> aeds = new ArrayList<>();
        for (AedDevice aed : AedRepository.getInstance().getAll()) aeds.add(aed.getAedID());
        assertTrue(aeds.contains("AED-0001"));
        List<Lamp> lamps = CaseRepository.getInstance().findInBounds(1.28, 1.29, 103.85, 103.86);
        assertEquals("LP-10231", lamps.get(0).getLampId());
    }

    @Test
    public void currentAnnouncementIsShownOnDashboard() throws Exception {
        MainActivity activity = signedIn();
        // The bell is pressed only after the announcement is stored, since the dialog shows the
        // stored announcement.
        waitFor(() -> AppPrefs.getInstance().getActiveAnnouncement() != null);

        bar(activity, R.id.imageButtonBell).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Community CPR session", ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void aedBarGivesWayToTheTitleForAnotherPage() throws Exception {
        MainActivity activity = signedIn();
        activity.findViewById(R.id.btn_tab_aed).performClick();
        idle(600);
        assertEquals(View.VISIBLE, bar(activity, R.id.aedSection).getVisibility());

        PageFragment next = new PageFragment();
        next.setTitle("Details");
        // Pushing a titled page onto the AED stack should swap the AED bar for the plain title bar
        // showing "Details".
        activity.aedNavigation.pushPage(next);
        assertEquals(View.GONE, bar(activity, R.id.aedSection).getVisibility());
        TextView title = (TextView) bar(activity, R.id.txt_navigation_bar_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Details", title.getText().toString());
    }

    /** The dashboard and the case page, each with its WebView's id, once the case page is open. */
    private static Object[][] webPages(MainActivity activity) throws InterruptedException {
        // Opening the cases tab creates caseDetailsFragment's view; the wait below holds until its
        // WebView has started loading.
        activity.findViewById(R.id.btn_tab_past_reports).performClick();
        idle(600);
        // Pairs each fragment with the id of its WebView, so callers can look the view up again
        // after it is recreated.
        Object[][] pages = {{activity.dashboardFragment, R.id.wv_dashboard}, {activity.caseDetailsFragment, R.id.wv_case_details}};
        waitFor(() -> shadowOf((WebView) activity.caseDetailsFragment.getView().findViewById(R.id.wv_case_details)).getLastLoadedUrl() != null);
        return pages;
    }

    @Test
    public void webPagesSetUpTheNewWebViewWhenTheirViewIsRecreated() throws Exception {
        for (Object[] page : webPages(signedIn())) {
            Fragment fragment = (Fragment) page[0];
            // Detach then attach, each with commitNow, destroys and rebuilds the fragment's view
            // synchronously. The new WebView must get JavaScript, the "Android" bridge and a
            // client again.
            fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
            fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
            WebView webView = fragment.getView().findViewById((Integer) page[1]);
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
            assertNotNull(shadowOf(webView).getWebViewClient());
        }
    }

    @Test
    public void offlinePageIsLoadedOnceWhenOffline() throws Exception {
        MainActivity activity = signedIn();
        Object[][] pages = webPages(activity);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = "file:///android_asset/networkerrorpage.html";
        for (Object[] page : pages) {
            WebView webView = ((Fragment) page[0]).getView().findViewById((Integer) page[1]);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // An array so the anonymous client can increment the count.
            int[] offlineFinishes = {0};
            // the page's own client hears each finish of the offline page (at most 5, should it loop)
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (offline.equals(url) && ++offlineFinishes[0] < 5) client.onPageFinished(view, url);
                }
            });
            // Runs the load callbacks first, then the refresh request, which should load the
            // offline page once; the count must come out at exactly 1.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            ((PageFragment) page[0]).onRefreshRequested();
            idle(600);
            assertEquals(1, offlineFinishes[0]);
        }
    }
}
