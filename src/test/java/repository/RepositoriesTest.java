/*
 * Checks that the AED, lamp post and category repositories save lists and read them back through
 * the database DaoMaster.init opens before each test. Each test checks one repository: AEDs by
 * stored fields, lamp posts by a bounds query, categories by parent links.
 */
package repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.AedDevice;
import app.model.Category;
import app.model.Lamp;
import session.DaoMaster;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoriesTest {

    @Before
    public void openDatabase() {
        // As RescuerApplication.onCreate does.
        DaoMaster.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aedsAreSavedAndReadBack() {
        AedDevice aed = new AedDevice();
        aed.setAedID("AED-7");
        aed.setRoadName("Ang Mo Kio Ave 3");
        aed.setLat(1.3691);
        aed.setIsAvailable(1);
        AedRepository.getInstance().saveAll(Arrays.asList(aed));

        List<AedDevice> stored = AedRepository.getInstance().getAll();
        assertEquals(1, stored.size());
        assertEquals("AED-7", stored.get(0).getAedID());
        assertEquals("Ang Mo Kio Ave 3", stored.get(0).getRoadName());
        // Delta 0 requires the stored latitude to come back exactly.
        assertEquals(1.3691, stored.get(0).getLat(), 0);
        assertEquals(1, stored.get(0).getIsAvailable());
    }

    @Test
    public void lampPostsAreFoundInsideBoundsOnly() {
        CaseRepository.getInstance().saveAll(Arrays.asList(
                new Lamp("L-IN", 1.30, 103.80, null, null, "T1", null, null, "A"),
                new Lamp("L-OUT", 1.40, 103.80, null, null, "T2", null, null, "A")));

        // Bounds 1.29 to 1.31 and 103.79 to 103.81: L-IN at (1.30, 103.80) is inside, while L-OUT
        // at 1.40 lies outside the first range, so one lamp returns.
        List<Lamp> found = CaseRepository.getInstance().findInBounds(1.29, 1.31, 103.79, 103.81);
        assertEquals(1, found.size());
        assertEquals("L-IN", found.get(0).getLampId());
    }

    @Test
    public void categoriesByParentAndTopLevel() {
        // The last argument names the parent: "1" has none and is top-level, while "2" and "3" sit
        // under "1".
        CategoryRepository.getInstance().saveAll(Arrays.asList(
                new Category("1", "Fire hazard", true, null, null),
                new Category("2", "Blocked exit", true, null, "1"),
                new Category("3", "Faulty extinguisher", true, null, "1")));

        List<Category> top = CategoryRepository.getInstance().getTopLevelCategories();
        assertEquals(1, top.size());
        assertEquals("Fire hazard", top.get(0).getCategoryName());
        assertEquals(2, CategoryRepository.getInstance().getSubCategories("1").size());
        // A category with no children gives an empty list, not null.
        assertEquals(0, CategoryRepository.getInstance().getSubCategories("2").size());
        assertEquals("Blocked exit", CategoryRepository.getInstance().getCategoriesById("2").get(0).getCategoryName());
    }
}
