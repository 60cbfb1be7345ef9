/*
 * Drives MoreActivity's profile, notifications and support pages under Robolectric against a
 * StandInServer, checking both what the server records and what the screen, toasts and dialogs
 * show afterwards. setUp gives every test a fresh server and registered rescuer, signs in through
 * ResponderApiTest.signIn and seeds EncryptedPrefs with the cached name, mobile and email the
 * pages read; tearDown stops the server. Server replies arrive off the main thread and reach the
 * UI through the main looper, so each test clicks, then calls waitFor to idle that looper until
 * the expected state shows. open picks the page by passing a ProfileType in the intent.
 */
package app.rescuer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ResponderApiTest;
import app.util.EncryptedPrefs;
import constants.IssueTypes;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.MoreActivity;
import sg.gov.jalranix.RescuerApp.R;

/** The profile tab's pages, opened in MoreActivity as the main screen opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabFragmentTest {

    /**
     * Started anew in setUp and stopped in tearDown, so no recorded profile, upload or version
     * carries from one test to the next.
     */
    private StandInServer server;
    /**
     * Its id is the key for every server.rescuer(...) lookup in the assertions.
     */
    private StandInServer.Rescuer rescuer;
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        rescuer = server.registerRescuer("91234567", "Tan Wei Ling");
        // Signs the app in as the registered rescuer before any page opens, so the pages' posts
        // update this rescuer's record on the server.
        ResponderApiTest.signIn(ctx, server, rescuer);
        // commit rather than apply so the values are on disk before any activity is built; the
        // pages show these and post them back with each profile update.
        EncryptedPrefs.getPreferences(ctx).edit().putString("rescuerName", "Tan Wei Ling")
                .putString("rescuerMobile", "91234567").putString("rescuerEmail", "weiling@example.com").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 50 ms for up to 20 s, idling the main looper each round so posted callbacks run;
     * on timeout it returns quietly and the assertions that follow report the failure. The last
     * idle runs anything posted just after the condition turned true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() creates, starts and resumes the activity. The page goes in as the enum's ordinal,
     * not its name, so the value sent follows ProfileType's declaration order.
     */
    private MoreActivity open(MoreActivity.ProfileType type) {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class,
                new Intent(ctx, MoreActivity.class).putExtra("TAG_PROFILE_TYPE", type.ordinal())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(MoreActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editedNameIsPostedAndShownBack() throws Exception {
        MoreActivity screen = open(MoreActivity.ProfileType.Profile);
        // The name row opens the one-field edit page; the idle lets that fragment transaction
        // commit before profile_text is looked up.
        screen.findViewById(R.id.ll_profile_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.profile_text)).setText("Lim Mei Ling");
        screen.findViewById(R.id.btn_saveProfile).performClick();

        // profile_text is tested first, so text() only reads tv_profile_name once the edit page
        // has closed.
        waitFor(() -> screen.findViewById(R.id.profile_text) == null && "Lim Mei Ling".equals(text(screen, R.id.tv_profile_name)));
        assertEquals("Lim Mei Ling", server.rescuer(rescuer.id).name);
        // The mobile must still be the registered one: saving one field must not blank the others
        // on the server.
        assertEquals("91234567", server.rescuer(rescuer.id).mobile);
        assertEquals("Lim Mei Ling", text(screen, R.id.tv_profile_name));
        assertEquals("Update success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestEditIsKeptUnderItsOwnField() {
        // With id2 set to -1 no waitFor follows the save, so the value must be stored in prefs
        // during the click itself.
        EncryptedPrefs.getPreferences(ctx).edit().putString("id2", "-1").commit();
        MoreActivity screen = open(MoreActivity.ProfileType.Profile);
        // The page is built directly with a "field" argument naming the value it edits, then
        // swapped in through replaceFragment.
        ProfileFragment emailPage = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("field", "Email Address");
        emailPage.setArguments(args);
        screen.replaceFragment(emailPage);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.profile_text)).setText("meiling@example.com");
        screen.findViewById(R.id.btn_saveProfile).performClick();

        // The email lands under rescuerEmail while rescuerMobile keeps its seeded value, so the
        // field argument alone picks the key written.
        assertEquals("meiling@example.com", EncryptedPrefs.getPreferences(ctx).getString("rescuerEmail", ""));
        assertEquals("91234567", EncryptedPrefs.getPreferences(ctx).getString("rescuerMobile", ""));
    }

    @Test
    public void skillOrAlertToggleThatTheServerDoesNotTakeIsReported() throws Exception {
        MoreActivity screen = open(MoreActivity.ProfileType.Profile);
        screen.findViewById(R.id.textViewRelevantSkills).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages are opened while the server still runs, so they load normally; stopping it
        // afterwards makes the next posts fail.
        MoreActivity notifications = open(MoreActivity.ProfileType.Notifications);
        server.stop();
        screen.findViewById(R.id.knowAED).performClick();
        // clickOnItem(0) chooses the first option in the dialog that the knowAED row opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        String failed = "Updating of profile failed. Please try again later.";
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // Clearing the toast keeps the second wait from passing on the first failure's message.
        ShadowToast.reset();
        notifications.findViewById(R.id.medicalNotification).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertToggleIsPostedWithTheProfile() throws Exception {
        MoreActivity screen = open(MoreActivity.ProfileType.Notifications);
        screen.findViewById(R.id.medicalNotification).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Waits on the key appearing, since the post lands on the server from another thread.
        waitFor(() -> server.rescuer(rescuer.id).profile.containsKey("CardiacArrestAlert"));
        assertEquals(Boolean.TRUE, server.rescuer(rescuer.id).profile.get("CardiacArrestAlert"));
        // Name arriving with the alert flag shows the toggle posts the whole cached profile, not
        // just the changed flag.
        assertEquals("Tan Wei Ling", server.rescuer(rescuer.id).profile.get("Name"));
        assertEquals("On", ((TextView) screen.findViewById(R.id.medicalNotification).findViewById(R.id.textViewValue)).getText().toString());
        // Besides the server, the row's label and the local rescuerCardiacAlert pref must both
        // follow the choice.
        assertTrue(EncryptedPrefs.getPreferences(ctx).getBoolean("rescuerCardiacAlert", false));
    }

    @Test
    public void connectivityTestIsPostedAndItsAnswerReported() throws Exception {
        MoreActivity screen = open(MoreActivity.ProfileType.Support);
        screen.findViewById(R.id.textViewConnectivityTesting).performClick();

        waitFor(() -> "Success requesting your push notification".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Success requesting your push notification", ShadowToast.getTextOfLatestToast());
        // The connectivity request also carries the app's version name, which the server stores
        // against the rescuer.
        assertEquals("3.9.4", server.rescuer(rescuer.id).appVersion);
    }

    @Test
    public void diagnosticReportUploadsTheLogAndRefusesAnEmptyDescription() throws Exception {
        // Writes a log under a folder and file named by the app_name string, where the report page
        // picks it up, so the attachment's content can be checked.
        String appName = ctx.getString(com.karumi.dexter.R.string.app_name);
        File log = new File(ctx.getExternalFilesDir(appName), appName + ".log");
        Files.write(log.toPath(), "12:00 location update failed".getBytes(StandardCharsets.UTF_8));
        MoreActivity screen = open(MoreActivity.ProfileType.Support);
        screen.findViewById(R.id.textViewSendDiagnosticReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The issue dialog lists the types as children of linearLayoutIssue; child 1 is picked,
        // matching TYPE_OF_ISSUE[1] asserted on the upload.
        screen.findViewById(R.id.constraintLayoutIssue).performClick();
        AlertDialog issues = ShadowAlertDialog.getLatestAlertDialog();
        ((LinearLayout) issues.findViewById(R.id.linearLayoutIssue)).getChildAt(1).performClick();

        // The first send has an empty description: it must be refused on the device with an error
        // dialog and nothing uploaded.
        screen.findViewById(R.id.sendButton).performClick();
        assertEquals("Description and name must not be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.uploads().isEmpty());

        ((EditText) screen.findViewById(R.id.editTextDescriptionIssue)).setText("No alert for a nearby case");
        screen.findViewById(R.id.sendButton).performClick();
        waitFor(() -> !server.uploads().isEmpty());
        StandInServer.Upload upload = server.uploads().get(0);
        assertEquals("No alert for a nearby case", upload.fields.get("Description"));
        assertEquals(IssueTypes.TYPE_OF_ISSUE[1], upload.fields.get("IssueType"));
        assertEquals("Tan Wei Ling", upload.fields.get("Name"));
        assertEquals("weiling@example.com", upload.fields.get("Email"));
        assertEquals("Logfile", upload.files.get(0).name);
        // the app's own log lines follow the ones already in the file
        assertTrue(new String(upload.files.get(0).data, StandardCharsets.UTF_8).startsWith("12:00 location update failed"));
        // String.valueOf keeps the check from throwing while the latest dialog's message is still
        // null.
        waitFor(() -> "Thank you. Your report has been received.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Thank you. Your report has been received.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void linkOpensItsPage() {
        MoreActivity screen = open(MoreActivity.ProfileType.Support);
        screen.findViewById(R.id.textview_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView links = screen.findViewById(R.id.lv_links);
        // Clicks row 3, passing its view, position 3 and id 3; the view intent is only recorded by
        // Robolectric and read back with getNextStartedActivity.
        links.performItemClick(links.getAdapter().getView(3, null, links), 3, 3);

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.jalranix.gov.sg", opened.getDataString());
    }
}
