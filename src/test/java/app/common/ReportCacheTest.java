/*
 * Checks that the shared ReportCache keeps a captured photo with its bytes, location and caption,
 * together with the report description, across getInstance calls until they are removed.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The test runs under a plain Application rather than the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportCacheTest {

    @Test
    public void keepsCapturedPhotoAndFieldsUntilCleared() {
        ReportCache cache = ReportCache.getInstance();
        Location where = new Location("gps");
        where.setLatitude(1.3);
        cache.setCurrentKey("image1");
        cache.setPendingCapture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), where);
        cache.saveCurrentBitmap();
        cache.putCurrentString("caption one");
        cache.setCurrentDescription("smoke at void deck");

        // getInstance is called a second time and still sees the same data, so the cache is
        // shared.
        ReportCache next = ReportCache.getInstance();
        assertNotNull(next.getBitmap("image1"));
        assertNotNull(next.getBytes("image1"));
        assertEquals(1.3, next.getLocation("image1").getLatitude(), 0);
        assertEquals("caption one", next.getText("image1"));
        assertEquals("smoke at void deck", next.getCurrentDescription());

        // Putting a null bitmap also drops the stored bytes for that key.
        next.putBitmap("image1", null);
        assertNull(next.getBytes("image1"));
        // clearAll also drops the description, which is not tied to any key.
        next.clearAll();
        assertNull(next.getCurrentDescription());
    }
}
