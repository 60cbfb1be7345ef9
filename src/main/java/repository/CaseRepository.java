/*
 * Wrapper over the lamp-post table that saves in bulk and answers map-viewport queries by latitude
 * and longitude ranges.
 */
package repository;

import java.util.List;

import app.model.Lamp;
import session.DaoMaster;
import sg.gov.jalranix.rescuer.database.LampPostDao;

/** The stored lamp posts, over LampPostDao, looked up by map bounds. */
public class CaseRepository {
    private final LampPostDao dao;

    private CaseRepository(LampPostDao dao) {
        this.dao = dao;
    }

    /** Over the session that RescuerApplication opened. */
    public static CaseRepository getInstance() {
        return new CaseRepository(DaoMaster.getSession().getLampPostDao());
    }

    /** Adds new lamp posts and replaces stored ones with the same LAMP_ID. */
    public void saveAll(List<Lamp> lamps) {
        dao.insertOrReplaceInTx(lamps);
    }

    /** Lamp posts whose position lies inside the box, edges included. */
    public List<Lamp> findInBounds(double southWestLat, double northEastLat, double southWestLon, double northEastLon) {
        // Both ranges are SQL BETWEEN, inclusive at each end, and need the lower value first. For
        // example, a south-west longitude of 103.6 and a north-east of 104.0 match 103.6 to 104.0,
        // but passing them swapped matches nothing.
        return dao.queryBuilder()
                .where(LampPostDao.Properties.Latitude.between(southWestLat, northEastLat),
                        LampPostDao.Properties.Longitude.between(southWestLon, northEastLon))
                .list();
    }
}
