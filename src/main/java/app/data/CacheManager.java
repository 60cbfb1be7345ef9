/*
 * Reads and writes CaseRecord rows through one CaseHistoryDao, with every list ordered by creation
 * time, newest first.
 */
package app.data;

import java.util.List;

import app.model.CaseRecord;
import session.DaoMaster;
import sg.gov.jalranix.rescuer.database.CaseHistoryDao;

/** The stored case history, over CaseHistoryDao, newest first. */
public class CacheManager {
    private final CaseHistoryDao dao;

    private CacheManager(CaseHistoryDao dao) {
        this.dao = dao;
    }

    /** Over the session that RescuerApplication opened. */
    public static CacheManager getInstance() {
        // Builds a new instance on each call. The DAO session must already be open, since nothing
        // here opens it.
        return new CacheManager(DaoMaster.getSession().getCaseHistoryDao());
    }

    /** Adds new case records and replaces stored ones with the same case id. */
    public void saveRecords(List<CaseRecord> records) {
        // The whole list is written in one transaction.
        dao.insertOrReplaceInTx(records);
    }

    public List<CaseRecord> getRecords() {
        return dao.queryBuilder().orderDesc(CaseHistoryDao.Properties.CreatedOn).list();
    }

    public List<CaseRecord> getPendingCases() {
        return getCasesByStatus("PEN");
    }

    public List<CaseRecord> getAcceptedCases() {
        return getCasesByStatus("ACC");
    }

    /**
     * Matches the status string exactly, so getPendingCases is this method with "PEN".
     */
    public List<CaseRecord> getCasesByStatus(String status) {
        return dao.queryBuilder().where(CaseHistoryDao.Properties.Status.eq(status))
                .orderDesc(CaseHistoryDao.Properties.CreatedOn).list();
    }
}
