/*
 * Tests the local case and media stores against a database opened by DaoMaster.init. Case records
 * are saved in one batch and read back by status, with the newest record first among records
 * sharing a status. Media items are read back by case type and by download id, and a changed item
 * is saved again before it is looked up by its new download id.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.CaseRecord;
import app.model.MediaItem;
import session.DaoMaster;
import types.CaseTypes;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCacheTest {

    @Before
    public void openDatabase() {
        // As RescuerApplication.onCreate does.
        DaoMaster.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void caseRecordsByStatus() {
        // The statuses are PEN, ACC and ARR. Two records are ARR (13 and 14), and they have
        // different creation times.
        CacheManager.getInstance().saveRecords(Arrays.asList(
                new CaseRecord(11, new Date(1000), "Blk 1", "Road A", 1, 1, "PEN", null),
                new CaseRecord(12, new Date(2000), "Blk 2", "Road B", 1, 1, "ACC", null),
                new CaseRecord(13, new Date(3000), "Blk 3", "Road C", 2, 1, "ARR", null),
                new CaseRecord(14, new Date(4000), "Blk 4", "Road D", 1, 1, "ARR", null)));

        // Case 11 is the only PEN record, so it is the first and only pending case.
        assertEquals(11, CacheManager.getInstance().getPendingCases().get(0).getCaseID());
        assertEquals(1, CacheManager.getInstance().getAcceptedCases().size());
        List<CaseRecord> arrived = CacheManager.getInstance().getCasesByStatus("ARR");
        assertEquals(2, arrived.size());
        // Case 14 (created at 4000 ms) comes ahead of case 13 (3000 ms), so records of a status
        // are read back newest first.
        assertEquals(4000, arrived.get(0).getCreatedOn().getTime());
        // getRecords returns all four records, whatever their status.
        assertEquals(4, CacheManager.getInstance().getRecords().size());
    }

    @Test
    public void mediaByCaseTypeAndByDownloadId() {
        MediaRepository.getInstance().saveItems(Arrays.asList(
                new MediaItem("M1", "video", "CPR steps", "cpr.mp4", null, 1, 2.5, false, true, 0, 2, false, 0),
                new MediaItem("M2", "image", "Using an AED", "aed.png", null, 1, 0.3, false, true, 0, 1, false, 0),
                new MediaItem("M3", "video", "Fire extinguisher", "fire.mp4", null, 1, 4.0, true, false, 1, 0, false, 0)));

        List<MediaItem> cardiac = MediaRepository.getInstance().getMediaByCaseType(CaseTypes.CaseType.CARDIAC.getValue());
        // Two of the three items are returned for case type 1. The expectation puts M2 first even
        // though M1 was saved before it.
        assertEquals(2, cardiac.size());
        assertEquals("M2", cardiac.get(0).getMediaID());
        assertEquals("M3", MediaRepository.getInstance().getMediaByCaseType(CaseTypes.CaseType.FIRE.getValue()).get(0).getMediaID());

        MediaItem item = MediaRepository.getInstance().getAll().get(0);
        // The download id is set on the item as read, and save stores the change so the lookup
        // below can find it.
        item.setDownloadRefId(77);
        MediaRepository.getInstance().save(item);
        assertEquals(item.getMediaTitle(), MediaRepository.getInstance().getByDownloadId(77).getMediaTitle());
        // An id that no item carries answers null rather than throwing.
        assertNull(MediaRepository.getInstance().getByDownloadId(78));
    }
}
