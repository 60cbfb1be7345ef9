/*
 * Wires greenDAO for the app. The constructor registers the five DAO classes so their configs land
 * in daoConfigMap, and OpenHelper creates the tables when the database file is new. init opens the
 * writable database once and keeps the session that getSession hands out. init must run before
 * getSession, which otherwise returns null.
 */
package session;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import sg.gov.jalranix.rescuer.database.AEDDao;
import sg.gov.jalranix.rescuer.database.CaseHistoryDao;
import sg.gov.jalranix.rescuer.database.EGuideMediaDao;
import sg.gov.jalranix.rescuer.database.FeedbackCategoryDao;
import sg.gov.jalranix.rescuer.database.LampPostDao;

/**
 * Creates the app's database (name, schema version, tables) and its DaoSession. The database is
 * opened through greenDAO's DatabaseOpenHelper, so every DAO runs on its Database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;
    public static final String DB_NAME = "rescuer-db";

    private static DaoSession session;
    private static Context sessionContext;

    /**
     * The app's one session, opened on the first call for an Application (RescuerApplication
     * holds it); the repositories reach it through getSession(). It keeps no identity scope, so
     * every read comes from the database.
     */
    public static synchronized DaoSession init(Context context) {
        Context appContext = context.getApplicationContext();
        // The session is rebuilt only when none exists or the application context has changed;
        // repeated calls return the same session.
        if (session == null || sessionContext != appContext) {
            sessionContext = appContext;
            // getWritableDb creates the file on first use, which triggers OpenHelper.onCreate and
            // therefore createAllTables.
            session = new DaoMaster(new OpenHelper(appContext, DB_NAME).getWritableDb()).newSession(IdentityScopeType.None);
        }
        return session;
    }

    public static synchronized DaoSession getSession() {
        return session;
    }

    /**
     * Passing true for ifNotExists adds IF NOT EXISTS, so the call is harmless on existing tables;
     * onCreate passes false because the file is new.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AEDDao.createTable(db, ifNotExists);
        CaseHistoryDao.createTable(db, ifNotExists);
        EGuideMediaDao.createTable(db, ifNotExists);
        FeedbackCategoryDao.createTable(db, ifNotExists);
        LampPostDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO used by DaoSession must be registered here, or its config is missing from
        // daoConfigMap.
        registerDaoClass(AEDDao.class);
        registerDaoClass(CaseHistoryDao.class);
        registerDaoClass(EGuideMediaDao.class);
        registerDaoClass(FeedbackCategoryDao.class);
        registerDaoClass(LampPostDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument session caches entities per session, unlike the session that init
        // builds.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables when the database file is first made. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
