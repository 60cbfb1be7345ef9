/*
 * Stores and queries MediaItem rows through EGuideMediaDao: bulk and single saves, the items still
 * to download, lookup by download id, and each guide's ordered list.
 */
package app.data;

import java.util.List;

import app.model.MediaItem;
import session.DaoMaster;
import sg.gov.jalranix.rescuer.database.EGuideMediaDao;
import types.CaseTypes;

/** The e-guide media list and its download state, over EGuideMediaDao. */
public class MediaRepository {
    private final EGuideMediaDao dao;

    private MediaRepository(EGuideMediaDao dao) {
        this.dao = dao;
    }

    /** Over the session that RescuerApplication opened. */
    public static MediaRepository getInstance() {
        // A new instance per call, over the session that is already open.
        return new MediaRepository(DaoMaster.getSession().getEGuideMediaDao());
    }

    /** Adds new items and replaces stored ones with the same MEDIA_ID. */
    public void saveItems(List<MediaItem> items) {
        // One transaction for the whole list.
        dao.insertOrReplaceInTx(items);
    }

    public void save(MediaItem item) {
        dao.insertOrReplace(item);
    }

    public List<MediaItem> getAll() {
        // No ordering is applied here.
        return dao.loadAll();
    }

    /** Items not downloaded yet. */
    public List<MediaItem> getPendingItems() {
        return dao.queryBuilder().where(EGuideMediaDao.Properties.IsDownloaded.eq(false)).list();
    }

    /** The item whose download has this DownloadManager id, or null. */
    public MediaItem getByDownloadId(long downloadRefId) {
        // limit(1) keeps unique() to at most one row, so when two items share a download id the
        // query returns one of them instead of failing.
        return dao.queryBuilder().where(EGuideMediaDao.Properties.DownloadRefId.eq(downloadRefId)).limit(1).unique();
    }

    /** The cardiac or the fire guide's media, in that guide's order. */
    public List<MediaItem> getMediaByCaseType(int caseType) {
        // Any value other than the cardiac one, an unknown case type included, gets the fire
        // guide's list.
        if (caseType == CaseTypes.CaseType.CARDIAC.getValue()) {
            return dao.queryBuilder().where(EGuideMediaDao.Properties.ShowCardiac.eq(true))
                    .orderAsc(EGuideMediaDao.Properties.SequenceCardiac).list();
        }
        return dao.queryBuilder().where(EGuideMediaDao.Properties.ShowFire.eq(true))
                .orderAsc(EGuideMediaDao.Properties.SequenceFire).list();
    }
}
