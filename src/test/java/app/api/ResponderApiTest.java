package app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.ReportCache;
import app.model.ApiResponse;
import app.model.MediaUpload;
import app.rescuer.tasks.SyncDataTask;
import app.util.AndroidIdCipher;
import app.util.AndroidKeyStoreStandIn;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.UpdateRequiredException;
import server.StandInServer;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

@RunWith(RobolectricTestRunner.class)
public class ResponderApiTest {

    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private Context ctx;

    /** Points the app at the server and stores the session the way sign-in does (ids and "Extra"). */
    public static void signIn(Context ctx, StandInServer server, StandInServer.Rescuer rescuer) {
        AndroidKeyStoreStandIn.install();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("server_root", server.root()).commit();
        EncryptedPrefs.getPreferences(ctx).edit()
                .putString("id2", String.valueOf(rescuer.id))
                .putString("Extra", AndroidIdCipher.decrypt(ctx.getContentResolver(), ERTokenFetcher.getHashString(rescuer.secret + ":" + rescuer.id)))
                .commit();
        // Clearing the name drops a token left over from another rescuer or server, so the next
        // getTokenNamed fetches for this one.
        new TokenManager(ctx).clearTokenNamed("ERToken");
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and root() reports the one it chose.
        server = StandInServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        rescuer = server.registerRescuer("91234567", "Tan Wei Ling");
        signIn(ctx, server, rescuer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authenticatedCallSendsTokenAndRescuerIdAndChecksCode() throws Exception {
        ResponderApi api = new ResponderApi(ctx);
        assertTrue(api.updateTravelMode(new JSONObject().put("TravelModeID", 2)));
        JSONObject sent = new JSONObject(server.lastRequest("/rescuer/updatetravelmode").body);
        // The token is still valid, so getTokenNamed returns the one the call just sent rather
        // than fetching another.
        assertEquals(new TokenManager(ctx).getTokenNamed("ERToken"), sent.getString("Token"));
        assertEquals(rescuer.id, sent.getInt("RescuerID"));
        assertEquals(2, server.rescuer(rescuer.id).travelMode);
        try {
            // The server rejects mode 7 with code 1, and its message becomes the ApiException's
            // message.
            api.updateTravelMode(new JSONObject().put("TravelModeID", 7));
            fail("Code 1 must raise ApiException");
        } catch (ApiException e) {
            assertEquals("Unknown travel mode 7", e.getMessage());
        }
    }

    @Test
    public void listCallSendsModifiedOnAndStoresTheAnswers() throws Exception {
        // With no stored ModifiedOn, the first sync omits the field. The server's stamp from that
        // reply is kept and then sent on the second sync.
        AppPrefs.getInstance().setAnnouncementModifiedOn(null);
        new SyncDataTask().execute().get();
        assertFalse(new JSONObject(server.lastRequest("/GetAnnouncementData").body).has("ModifiedOn"));
        assertEquals("2024-03-08T12:00:00", AppPrefs.getInstance().getAnnouncementModifiedOn());

        new SyncDataTask().execute().get();
        assertEquals("2024-03-08T12:00:00", new JSONObject(server.lastRequest("/GetAnnouncementData").body).getString("ModifiedOn"));
    }

    @Test
    public void multipartUploadArrivesWithItsAttributes() throws Exception {
        long caseId = server.dispatchCase(1.3343, 103.8500, 1, "Blk 190 Toa Payoh Lorong 6", "Toa Payoh Lorong 6");
        Location where = new Location("gps");
        where.setLatitude(1.3344);
        where.setLongitude(103.8501);
        ReportCache cache = ReportCache.getInstance();
        // The key "photo1" links the cached photo to the MediaUpload below, which names the same
        // key.
        cache.setCurrentKey("photo1");
        cache.setPendingCapture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), where);
        cache.saveCurrentBitmap();

        ResponderApi api = new ResponderApi(ctx);
        JSONObject reply = api.submitMediaToCase(new JSONObject().put("CaseID", caseId),
                Collections.singletonList(new MediaUpload("image/jpeg", "photo1", "Smoke from the window", where)));
        assertTrue(reply.getBoolean("success"));

        StandInServer.Upload upload = server.uploads().get(0);
        assertEquals(String.valueOf(caseId), upload.fields.get("CaseID"));
        // The uploaded file is named from the key plus the extension of the "image/jpeg" type.
        assertEquals("photo1.jpeg", upload.files.get(0).fileName);
        assertArrayEquals(cache.getBytes("photo1"), upload.files.get(0).data);
        JSONObject attributes = new JSONArray(upload.fields.get("MediaAttributes")).getJSONObject(0);
        assertEquals("Smoke from the window", attributes.getString("Caption"));
        assertEquals("1.3344", attributes.getString("GeolocationLat"));
        // The server's case status records that media arrived for the case.
        assertTrue(api.getCaseStatus().getBoolean("MediaSubmitted"));

        // Signed out, so no token can be had: the uploads answer null instead of throwing.
        EncryptedPrefs.getPreferences(ctx).edit().remove("Extra").commit();
        new TokenManager(ctx).clearTokenNamed("ERToken");
        assertNull(api.submitMediaToCase(new JSONObject().put("CaseID", caseId), Collections.emptyList()));
        assertNull(api.postDiagnosticLog(new JSONObject(), null));
    }

    @Test
    public void returnCode9999AndNon200BecomeExceptions() throws Exception {
        ResponderApi api = new ResponderApi(ctx);
        ApiResponse<?> test = api.sendConnectivityTest(ApiResponse.class, true);  // reports app version 3.9.4
        assertTrue(test.isSuccess());
        // 4.0.0 is above the reported 3.9.4, so the server answers ReturnCode 9999 from here on.
        server.setMinAppVersion("4.0.0");
        try {
            api.getProfile();
            fail("ReturnCode 9999 must raise UpdateRequiredException");
        } catch (UpdateRequiredException e) {
            // The exception message carries more than one part separated by "|", and the second
            // part is the store link.
            assertEquals("market://details?id=sg.gov.jalranix.RescuerApp", e.getMessage().split("\\|")[1]);
        }
        try {
            // An unknown path gets a 404, which becomes ApiException error code 101.
            api.postJsonForBody(ResponderApi.getServerRoot(ctx) + "/api/mobileapi/NoSuchCall", new JSONObject());
            fail("a 404 must raise ApiException");
        } catch (ApiException e) {
            assertEquals("Oops! An error occurred. Error Code: 101", e.getMessage());
        }
    }

    @Test
    public void returnCode4203ClearsTheToken() throws Exception {
        ResponderApi api = new ResponderApi(ctx);
        TokenManager tokens = new TokenManager(ctx);
        String revoked = tokens.getTokenNamed("ERToken");
        server.revokeTokens(rescuer.id);

        // The first call after revocation answers false. As the test name states, the 4203 reply
        // clears the token, so the next getTokenNamed fetches a new one.
        assertFalse(api.updateGpsStatus(new JSONObject().put("GpsStatus", "OFF")));
        assertNotEquals(revoked, tokens.getTokenNamed("ERToken"));
        // With the new token, the same kind of call succeeds.
        assertTrue(api.updateGpsStatus(new JSONObject().put("GpsStatus", "GPS")));
        assertEquals("GPS", server.rescuer(rescuer.id).gpsStatus);
    }
}
