/*
 * Checks that getActiveAnnouncement returns the one announcement whose start-to-end range holds
 * the current time. The helper builds announcement JSON with dates offset from now, and the list
 * is parsed through JsonHelper and stored with setAnnouncements before the lookup.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.common.JsonHelper;
import app.model.Announcement;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    private static String announcement(int id, long startOffsetMs, long endOffsetMs) {
        // The pattern has no zone, so dates are written in the JVM's default zone with no offset.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        return "{\"AnnouncementID\":" + id + ",\"Title\":\"Notice " + id + "\",\"ModifiedOn\":\"m" + id + "\""
                + ",\"StartDate\":\"" + f.format(new Date(now + startOffsetMs))
                + "\",\"EndDate\":\"" + f.format(new Date(now + endOffsetMs)) + "\"}";
    }

    @Test
    public void picksTheAnnouncementWhoseRangeHoldsNow() {
        AndroidKeyStoreStandIn.install();
        long day = 24L * 3600 * 1000;
        // Ranges per day: 1 ended yesterday (-3 to -1), 2 runs from yesterday to tomorrow, 3
        // starts tomorrow; only 2 holds now, so it must be chosen.
        String json = "[" + announcement(1, -3 * day, -day) + ","
                + announcement(2, -day, day) + ","
                + announcement(3, day, 3 * day) + "]";
        AppPrefs.getInstance().setAnnouncements(JsonHelper.getInstance().fromJsonList(json, Announcement.class));

        Announcement active = AppPrefs.getInstance().getActiveAnnouncement();

        assertEquals(2, active.getId());
        assertEquals("Notice 2", active.getTitle());
    }
}
