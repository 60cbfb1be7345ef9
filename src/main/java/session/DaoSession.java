/*
 * Builds one DAO per table from the master's configs and registers each under its entity class.
 * This lets generic AbstractDaoSession calls such as insert(entity) or load(class, key) find the
 * right DAO. Entity classes are not named after their tables; for example, Lamp is stored by
 * LampPostDao.
 */
package session;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.model.AedDevice;
import app.model.CaseRecord;
import app.model.Category;
import app.model.Lamp;
import app.model.MediaItem;
import sg.gov.jalranix.rescuer.database.AEDDao;
import sg.gov.jalranix.rescuer.database.CaseHistoryDao;
import sg.gov.jalranix.rescuer.database.EGuideMediaDao;
import sg.gov.jalranix.rescuer.database.FeedbackCategoryDao;
import sg.gov.jalranix.rescuer.database.LampPostDao;

/**
 * One DAO per table of the app's database, each with its own DaoConfig; made by DaoMaster.
 */
public class DaoSession extends AbstractDaoSession {

    private final AEDDao aedDao;
    private final CaseHistoryDao caseHistoryDao;
    private final EGuideMediaDao eGuideMediaDao;
    private final FeedbackCategoryDao feedbackCategoryDao;
    private final LampPostDao lampPostDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each DAO gets a cloned config whose identity scope follows the session's type.
        aedDao = new AEDDao(config(daoConfigMap, AEDDao.class, type), this);
        caseHistoryDao = new CaseHistoryDao(config(daoConfigMap, CaseHistoryDao.class, type), this);
        eGuideMediaDao = new EGuideMediaDao(config(daoConfigMap, EGuideMediaDao.class, type), this);
        feedbackCategoryDao = new FeedbackCategoryDao(config(daoConfigMap, FeedbackCategoryDao.class, type), this);
        lampPostDao = new LampPostDao(config(daoConfigMap, LampPostDao.class, type), this);

        // If an entity class is missing here, the generic session methods fail for it even though
        // its DAO getter still works.
        registerDao(AedDevice.class, aedDao);
        registerDao(CaseRecord.class, caseHistoryDao);
        registerDao(MediaItem.class, eGuideMediaDao);
        registerDao(Category.class, feedbackCategoryDao);
        registerDao(Lamp.class, lampPostDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched, so sessions with different identity
        // scopes do not share caches. A DAO class not registered in DaoMaster gives null here and
        // then a NullPointerException.
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public AEDDao getAEDDao() {
        return aedDao;
    }

    public CaseHistoryDao getCaseHistoryDao() {
        return caseHistoryDao;
    }

    public EGuideMediaDao getEGuideMediaDao() {
        return eGuideMediaDao;
    }

    public FeedbackCategoryDao getFeedbackCategoryDao() {
        return feedbackCategoryDao;
    }

    public LampPostDao getLampPostDao() {
        return lampPostDao;
    }
}
