/*
 * Maps CaseRecord objects to rows of the SQLite table CASE_HISTORY and back through greenDAO's
 * AbstractDao, keyed by the integer column _id. The bindValues overloads write eight fields into
 * parameters 1 to 8, and the readEntity methods read cursor columns offset+0 to offset+7 in the
 * same order as createTable and the Properties ordinals. createdOn is stored as epoch milliseconds
 * and rebuilt as a Date. After an insert, the SQLite row id is copied back into the entity's
 * caseID.
 */
package sg.gov.jalranix.rescuer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import app.model.CaseRecord;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "CASE_HISTORY".
*/
public class CaseHistoryDao extends AbstractDao<CaseRecord, Long> {

    public static final String TABLENAME = "CASE_HISTORY";

    public CaseHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid;
        // that is why updateKeyAfterInsert can take the insert's rowId as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"CASE_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: caseID
                "\"CREATED_ON\" INTEGER," + // 1: createdOn
                "\"ADDRESS\" TEXT," + // 2: address
                "\"ROAD_NAME\" TEXT," + // 3: roadName
                "\"CASE_TYPE_ID\" INTEGER NOT NULL ," + // 4: caseTypeID
                "\"ACTION_TYPE_ID\" INTEGER NOT NULL ," + // 5: actionTypeID
                "\"STATUS\" TEXT," + // 6: status
                "\"RESCUER_FEEDBACK\" TEXT);"); // 7: rescuerFeedback
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CaseRecord entity) {
        stmt.clearBindings();
 
        // The key is a primitive long and always bound, so it cannot be NULL; a caseID of 0 is
        // bound as 0.
        long caseID = entity.getCaseID();
        stmt.bindLong(1, caseID);
 
        Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            // Stored as milliseconds since the epoch; a Date whose getTime is 1000 is written as
            // 1000 and read back by new Date(1000).
            stmt.bindLong(2, createdOn.getTime());
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String roadName = entity.getRoadName();
        if (roadName != null) {
            stmt.bindString(4, roadName);
        }
        // Both type IDs are bound without null checks because the columns are NOT NULL and the
        // getters' values are widened to long.
        stmt.bindLong(5, entity.getCaseTypeID());
        stmt.bindLong(6, entity.getActionTypeID());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String rescuerFeedback = entity.getRescuerFeedback();
        if (rescuerFeedback != null) {
            stmt.bindString(8, rescuerFeedback);
        }
    }

    /**
     * Mirrors the overload above for Android's raw SQLiteStatement; the two must stay identical,
     * since the base class may use either.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CaseRecord entity) {
        stmt.clearBindings();
 
        long caseID = entity.getCaseID();
        stmt.bindLong(1, caseID);
 
        Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(2, createdOn.getTime());
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
 
        String roadName = entity.getRoadName();
        if (roadName != null) {
            stmt.bindString(4, roadName);
        }
        stmt.bindLong(5, entity.getCaseTypeID());
        stmt.bindLong(6, entity.getActionTypeID());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String rescuerFeedback = entity.getRescuerFeedback();
        if (rescuerFeedback != null) {
            stmt.bindString(8, rescuerFeedback);
        }
    }

    /**
     * Returns the caseID boxed as a Long, or null for a null entity.
     */
    @Override
    public Long getKey(CaseRecord entity) {
        if(entity != null) {
            return entity.getCaseID();
        } else {
            return null;
        }
    }

    @Override
    public CaseRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments are in column order; the key and both type IDs are read without
        // isNull checks, so they come out as plain numbers.
        CaseRecord entity = new CaseRecord(
            cursor.getLong(offset + 0), // caseID
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // createdOn
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roadName
            cursor.getInt(offset + 4), // caseTypeID
            cursor.getInt(offset + 5), // actionTypeID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // rescuerFeedback
        );
        return entity;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset+0; with offset 0, _id is cursor column 0.
        return cursor.getLong(offset + 0);
    }    

    /** Refills an existing entity from the row at offset, in the same order as readEntity above. */
    @Override
    public void readEntity(Cursor cursor, CaseRecord entity, int offset) {
        entity.setCaseID(cursor.getLong(offset + 0));
        // A NULL CREATED_ON becomes a null Date rather than a Date at 0 ms.
        entity.setCreatedOn(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoadName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCaseTypeID(cursor.getInt(offset + 4));
        entity.setActionTypeID(cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRescuerFeedback(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    public boolean hasKey(CaseRecord entity) {
        // A caseID of 0 counts as no key, so 0 cannot serve as a real case identifier here.
        return entity.getCaseID() != 0;
    }
 
    @Override
    protected final Long updateKeyAfterInsert(CaseRecord entity, long rowId) {
        // Copies the rowId from the insert into the entity; an insert returning rowId 42 sets
        // caseID to 42 and returns 42 as the key.
        entity.setCaseID(rowId);
        return rowId;
    }
    
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to the base class that these entities accept updates.
        return true;
    }
    
    public static class Properties {
    
        /**
         * Long.TYPE is the primitive long class, matching the non-nullable key; true marks _id as
         * the primary key.
         */
        public static final Property CaseID = new Property(0, Long.TYPE, "caseID", true, "_id");
    
        public static final Property CreatedOn = new Property(1, Date.class, "createdOn", false, "CREATED_ON");
    
        public static final Property Address = new Property(2, String.class, "address", false, "ADDRESS");
    
        public static final Property RoadName = new Property(3, String.class, "roadName", false, "ROAD_NAME");
    
        public static final Property CaseTypeID = new Property(4, int.class, "caseTypeID", false, "CASE_TYPE_ID");
    
        public static final Property ActionTypeID = new Property(5, int.class, "actionTypeID", false, "ACTION_TYPE_ID");
    
        public static final Property Status = new Property(6, String.class, "status", false, "STATUS");
    
        public static final Property RescuerFeedback = new Property(7, String.class, "rescuerFeedback", false, "RESCUER_FEEDBACK");
    }
}
