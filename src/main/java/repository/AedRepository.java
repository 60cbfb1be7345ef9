/*
 * Thin wrapper over the greenDAO AED table that saves in bulk in one transaction and loads every
 * row.
 */
package repository;

import java.util.List;

import app.model.AedDevice;
import session.DaoMaster;
import sg.gov.jalranix.rescuer.database.AEDDao;

/** The stored AED list, over AEDDao. */
public class AedRepository {
    private final AEDDao dao;

    private AedRepository(AEDDao dao) {
        this.dao = dao;
    }

    /** Over the session that RescuerApplication opened. */
    public static AedRepository getInstance() {
        // Builds a new wrapper on each call. DaoMaster.init must have run first, or getSession
        // returns null and this line throws.
        return new AedRepository(DaoMaster.getSession().getAEDDao());
    }

    /** Adds new AEDs and replaces stored ones with the same AED_ID. */
    public void saveAll(List<AedDevice> aeds) {
        dao.insertOrReplaceInTx(aeds);
    }

    public List<AedDevice> getAll() {
        return dao.loadAll();
    }
}
