/*
 * Tests the emergency-call widget from the tap to the call. The widget's view starts
 * EmergencyCallDialogWidgetActivity, whose OK either reports the stored location to the server and
 * calls, or, with no stored number, opens the dialer and asks for a number through
 * EmergencyCallUpdateMobileActivity. setUp empties the encrypted preferences and points the
 * "server_root" preference at a fresh local server, so no stored value carries over between tests.
 */
package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Map;

import app.api.ResponderApiTest;
import app.util.EncryptedPrefs;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallWidgetTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the screens see the cleared store and the new server
        // root as soon as they are built.
        EncryptedPrefs.getPreferences(app).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void widgetUpdateSetsTheTapIntent() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update; the click works only if that update set a tap
        // intent on imageViewWidget, and that intent must start the dialog activity.
        int id = widgets.createWidget(EmergencyCallWidgetProvider.class, R.layout.emergency_call_widget_icon_layout);

        widgets.getViewFor(id).findViewById(R.id.imageViewWidget).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyCallDialogWidgetActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void okWithStoredNumberReportsLocationAndDials995() throws Exception {
        ResponderApiTest.signIn(app, server, server.rescuer(-1));
        // With CALL_PHONE granted, OK places the call with ACTION_CALL; the third test shows
        // ACTION_DIAL without it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A stored number, name and location let OK report and call without asking for a number.
        EncryptedPrefs.getPreferences(app).edit().putString("rescuerMobile", "91234567")
                .putString("rescuerName", "Lim").putFloat("rescuerLocationLat", 1.3521f)
                .putFloat("rescuerLocationLong", 103.8198f).commit();
        EmergencyCallDialogWidgetActivity dialog = Robolectric.setupActivity(EmergencyCallDialogWidgetActivity.class);

        dialog.onDialogOkButtonClicked(null);

        Intent call = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:995", call.getDataString());
        // The report reaches the server asynchronously; this polls for up to 100 × 50 ms, about 5
        // seconds, and get(0) below throws if nothing has arrived.
        for (int i = 0; i < 100 && server.bystanderReports().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Map<String, Object> report = server.bystanderReports().get(0);
        assertEquals("91234567", report.get("Contact"));
        // 1.3521 was stored as a float, and widened to a double it differs slightly, hence the
        // 1e-4 tolerance.
        assertEquals(1.3521, ((Number) report.get("Latitude")).doubleValue(), 1e-4);
    }

    @Test
    public void withoutNumberAsksForOneAndRefusesShortNumbers() {
        EmergencyCallDialogWidgetActivity dialog = Robolectric.setupActivity(EmergencyCallDialogWidgetActivity.class);
        dialog.onDialogOkButtonClicked(null);
        // the latest first: the dialer on 995 (no call permission granted), and before it the number prompt
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:995", dial.getDataString());
        assertEquals(EmergencyCallUpdateMobileActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records the started intent, so the number screen is built separately to
        // drive it.
        ActivityController<EmergencyCallUpdateMobileActivity> controller =
                Robolectric.buildActivity(EmergencyCallUpdateMobileActivity.class).setup();
        EmergencyCallUpdateMobileActivity update = controller.get();
        EditText field = update.findViewById(R.id.widget_update_mobile_field);
        View button = update.findViewById(R.id.widget_update_mobile_button);
        // A 4-digit entry keeps the button disabled and an 8-digit one enables it.
        field.setText("9123");
        assertFalse(button.isEnabled());
        field.setText("91234567");
        assertTrue(button.isEnabled());

        // Saving stores the number under "rescuerMobile" in the encrypted preferences and finishes
        // the screen.
        button.performClick();
        assertEquals("91234567", EncryptedPrefs.getPreferences(app).getString("rescuerMobile", ""));
        assertTrue(update.isFinishing());
    }
}
