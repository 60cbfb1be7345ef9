package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.bridge.JsBridge;
import app.util.AndroidIdCipher;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import sg.gov.jalranix.RescuerApp.Login.LoginPageActivity;
import sg.gov.jalranix.RescuerApp.Login.LoginRescuerMessage;
import sg.gov.jalranix.RescuerApp.Login.TermsOfUse;
import sg.gov.jalranix.rescuer.BroadcastReceiver.SMSReceiver;
import server.StandInServer;

/** Start and sign-in: launcher routing, terms, web login with OTP, profile form. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Class name of the main screen, compared against the component of routing intents.
     */
    private static final String MAIN = "sg.gov.jalranix.RescuerApp.MainActivity";
    private StandInServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so registered rescuers and recorded OTPs
        // never carry over between tests.
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PlainDevice.setUp(context, server.root());
        // Read after PlainDevice.setUp so tests see the same encrypted preferences the screens
        // use.
        prefs = EncryptedPrefs.getPreferences(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 rounds, each idling the main looper and then sleeping 25 ms, so it waits
     * about 5 s at most. It returns quietly on timeout, leaving the caller's next assertion to
     * fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the check so tasks posted in the last round run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Restarts the stand-in server on a copy of its data file with the first match of regex replaced. */
    private void restartServer(String regex, String replacement) throws Exception {
        server.stop();
        // The path is relative to the working directory.
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        File changed = File.createTempFile("standin", ".json");
        // replaceFirst takes a regex, so literal dots in the pattern must be escaped, as the
        // version edit in forcedUpdateAnswerShowsItsDialog does.
        Files.write(changed.toPath(), data.replaceFirst(regex, replacement).getBytes(StandardCharsets.UTF_8));
        // The property is set only around start and cleared in the finally block, so later servers
        // in the same JVM go back to the default data even if start throws.
        System.setProperty("standin.data", changed.getPath());
        try {
            server = StandInServer.start(0);
        } finally {
            System.clearProperty("standin.data");
        }
        // Repeated so the app is given the new server's root rather than the stopped one's.
        PlainDevice.setUp(context, server.root());
    }

    /**
     * Each call takes the next intent off the activity's queue, so successive calls walk through
     * everything it started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the first shown AlertDialog whose title matches exactly, or null. Callers poll with
     * it because the dialog may appear after a server round trip.
     */
    private static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowAlertDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    @Test
    public void firstLaunchShowsTheThreeChoices() {
        // No stored profile, so the launcher must stay open with all three choices.
        LoginMain activity = Robolectric.buildActivity(LoginMain.class).setup().get();
        for (int id : new int[]{R.id.btn_bystander, R.id.btn_rescuer, R.id.btn_login})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity).getAction());   // READ_PHONE_STATE
        // Shows that the permission request is the only thing the first launch starts.
        assertNull(next(activity));
    }

    @Test
    public void bystanderAcceptsTermsAndIsRoutedOnAsGuest() throws Exception {
        LoginMain main = Robolectric.buildActivity(LoginMain.class).setup().get();
        main.findViewById(R.id.btn_bystander).performClick();
        Intent terms = next(main);
        assertEquals(TermsOfUse.class.getName(), terms.getComponent().getClassName());

        // Built with the very intent the launcher sent, so any extras it carries reach the terms
        // screen.
        TermsOfUse activity = Robolectric.buildActivity(TermsOfUse.class, terms).setup().get();
        WebView page = activity.findViewById(R.id.login_tou);
        assertEquals("file:///android_asset/loginterms.html", shadowOf(page).getLastLoadedUrl());
        // Reads the bundled page from source to prove it calls the bridge's triggerNext and
        // triggerCancel. Calling triggerNext directly then has the same effect as the page's
        // Accept.
        String html = new String(Files.readAllBytes(new File("src/main/assets/loginterms.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Android.triggerNext()") && html.contains("Android.triggerCancel()"));
        ((JsBridge) shadowOf(page).getJavascriptInterface("Android")).triggerNext();   // the page's Accept

        await(activity::isFinishing);
        Intent routed = next(activity);
        assertEquals(MAIN, routed.getComponent().getClassName());
        // CLEAR_TASK removes the launcher and terms screens from the back stack.
        assertTrue((routed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A guest is stored with id2 "-1", the same value MainActivityTest's guest session uses.
        assertEquals("-1", prefs.getString("id2", null));
    }

    @Test
    public void rescuerSignsInWithOtpAndSavesProfile() throws Exception {
        // Flipping the server's fire flag to false, after forcing the app setting to true on the
        // next line, lets the assertion after the form proves the app copied the flag from the
        // profile.
        restartServer("\"isShowFire\": true", "\"isShowFire\": false");   // a profile whose fire flag is off
        AppPrefs.getInstance().setNeedToShowFire(true);
        // Registered with a null name.
        StandInServer.Rescuer rescuer = server.registerRescuer("91234567", null);
        LoginRescuer login = Robolectric.buildActivity(LoginRescuer.class).setup().get();
        WebView page = login.findViewById(R.id.wv_login_rescuer);
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("Android");

        // The page asks the server for an OTP; the SMS arrives through the user-consent broadcast.
        new app.api.ResponderApi(context).resendOtp("", "91234567", "");
        // The OTP the server issued for this number, used to build the SMS body below.
        String otp = server.lastOtp("91234567");
        Intent consent = new Intent("consent.SHOW");
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // A successful SMS_RETRIEVED broadcast with a consent intent should make the login screen
        // start that intent. The assertion below checks this through its action.
        new SMSReceiver().onReceive(context, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = next(login);
        assertEquals("consent.SHOW", started.getAction());
        // Returns the consent result carrying the SMS text. The screen pulls the digits out and
        // hands them to the page's SubmitAutoFillOTP function.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your myResponder OTP is " + otp));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SubmitAutoFillOTP('" + otp + "');", shadowOf(page).getLastLoadedUrl());
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your myResponder OTP is 012345"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SubmitAutoFillOTP('012345');", shadowOf(page).getLastLoadedUrl());   // the leading zero stays

        // The page submits the OTP to the server, which checks it, then hands the rescuer to the app.
        assertEquals("0", new app.api.ResponderApi(context).verifyOtp("", "91234567", "", otp).optString("Code"));
        // The bridge call the page makes after a successful login, with the rescuer's id and
        // secret, which sends the app on to the profile form.
        bridge.didRegister(String.valueOf(rescuer.id), rescuer.secret);
        Intent form = next(login);
        assertEquals(LoginPageActivity.class.getName(), form.getComponent().getClassName());

        LoginPageActivity profile = Robolectric.buildActivity(LoginPageActivity.class, form).setup().get();
        EditText mobile = profile.findViewById(R.id.mobile_no_textbox_login);
        await(() -> "91234567".equals(mobile.getText().toString()));   // filled from the server's profile
        assertFalse(AppPrefs.getInstance().isNeedToShowFire());   // the app's show-fire setting follows the profile
        ((EditText) profile.findViewById(R.id.user_id_textbox_login)).setText("Tan Ah Kow");
        ((EditText) profile.findViewById(R.id.email_textbox_login)).setText("ahkow@mail.example");
        profile.findViewById(R.id.btn_register_done).performClick();
        // Waits until the done button has led to a new activity, which happens only after the
        // profile post.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);

        assertEquals(LoginRescuerMessage.class.getName(), next(profile).getComponent().getClassName());
        // The server's own record proves the name and email were sent.
        assertEquals("Tan Ah Kow", server.rescuer(rescuer.id).name);
        assertEquals("ahkow@mail.example", server.rescuer(rescuer.id).email);
    }

    @Test
    public void storedFullProfileRoutesStraightToMain() {
        // With id2, mobile and name all stored, the launcher skips the three choices.
        prefs.edit().putString("id2", "1001").putString("rescuerMobile", "91234567").putString("rescuerName", "Tan Ah Kow").commit();
        LoginMain activity = Robolectric.buildActivity(LoginMain.class).setup().get();
        assertEquals(MAIN, next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedIdInItsStoredFormIsReadBackOnLaunch() {
        // AndroidIdCipher.decrypt produces the stored form of the id, as in MainActivityTest's
        // session setup.
        String stored = AndroidIdCipher.decrypt(context.getContentResolver(), "1001");   // as the sign-in screens store ids
        prefs.edit().putString("id2", stored).putString("rescuerMobile", "91234567").putString("rescuerName", "Tan Ah Kow").commit();
        LoginMain activity = Robolectric.buildActivity(LoginMain.class).setup().get();
        assertEquals(MAIN, next(activity).getComponent().getClassName());
        // After launch id2 reads back as the plain id, so the launcher rewrote it from its stored
        // form.
        assertEquals("1001", prefs.getString("id2", null));
    }

    @Test
    public void rootedDeviceGetsTheBlockingWarningOnly() {
        // Build tags that make the launcher treat the device as rooted.
        ShadowBuild.setTags("test-keys");
        prefs.edit().putString("id2", "1001").putString("rescuerMobile", "91234567").putString("rescuerName", "Tan Ah Kow").commit();
        ActivityController<LoginMain> controller = Robolectric.buildActivity(LoginMain.class).setup();
        AlertDialog warning = dialogTitled("ALERT !");
        assertNotNull(warning);
        assertTrue(String.valueOf(shadowOf(warning).getMessage()).contains("rooted device"));
        assertFalse(shadowOf(warning).isCancelable());
        // No screen is started and no getosdata request reaches the server, so the rooted check
        // runs before routing and before the server call.
        assertNull(next(controller.get()));
        assertNull(server.lastRequest("getosdata"));
        // The only way out is the positive button, which finishes the launcher.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void forcedUpdateAnswerShowsItsDialog() throws Exception {
        // Raises the server's reported version; the dots are escaped because the pattern is a
        // regex.
        restartServer("\"Version\": \"3\\.9\\.4\"", "\"Version\": \"4.0.0\"");

        Robolectric.buildActivity(LoginMain.class).setup();
        await(() -> dialogTitled("New Version Available") != null);
        AlertDialog update = dialogTitled("New Version Available");
        assertNotNull(update);
        assertTrue(update.isShowing());
        // A non-cancelable dialog cannot be dismissed with back or an outside tap.
        assertFalse(shadowOf(update).isCancelable());
    }

    @Test
    public void profileFormRefusesAnInvalidMobileNumber() {
        // Name and email are filled first, so only the mobile field decides whether done is
        // enabled.
        LoginPageActivity activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.mobile_no_textbox_login);
        ((EditText) activity.findViewById(R.id.user_id_textbox_login)).setText("Tan Ah Kow");
        ((EditText) activity.findViewById(R.id.email_textbox_login)).setText("ahkow@mail.example");
        // A four-digit number disables done and marks the field with an error; the eight-digit
        // number then enables it again.
        mobile.setText("1234");
        assertFalse(activity.findViewById(R.id.btn_register_done).isEnabled());
        assertNotNull(mobile.getError());
        mobile.setText("91234567");
        assertTrue(activity.findViewById(R.id.btn_register_done).isEnabled());
    }
}
