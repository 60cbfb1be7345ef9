/*
 * Maps Category objects to rows of the FEEDBACK_CATEGORY table, keyed by the text column
 * CATEGORY_ID. The Properties ordinals, the createTable column order, the 1-based bind parameters
 * and the cursor offsets all follow the same five-column sequence, so a change to one must be made
 * to all. Every column except the key may be NULL. Each field, including the Boolean status, is
 * written as NULL when null and read back as null.
 */
package sg.gov.jalranix.rescuer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.Category;

import org.greenrobot.greendao.database.Database;

import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FEEDBACK_CATEGORY".
*/
public class FeedbackCategoryDao extends AbstractDao<Category, String> {

    public static final String TABLENAME = "FEEDBACK_CATEGORY";

    /**
     * Properties of entity Category.
     */
    public static class Properties {
        public final static Property CategoryID = new Property(0, String.class, "CategoryID", true, "CATEGORY_ID");
        public final static Property CategoryName = new Property(1, String.class, "CategoryName", false, "CATEGORY_NAME");
        /**
         * CategoryStatus uses the boxed Boolean type, so it has three states: true, false or null.
         */
        public final static Property CategoryStatus = new Property(2, Boolean.class, "CategoryStatus", false, "CATEGORY_STATUS");
        public final static Property LastUpdatedTime = new Property(3, String.class, "LastUpdatedTime", false, "LAST_UPDATED_TIME");
        public final static Property ParentID = new Property(4, String.class, "ParentID", false, "PARENT_ID");
    };


    public FeedbackCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true prefixes "IF NOT EXISTS ", so creating a table that is already present
        // does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FEEDBACK_CATEGORY\" (" + //
                "\"CATEGORY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: CategoryID
                "\"CATEGORY_NAME\" TEXT," + // 1: CategoryName
                "\"CATEGORY_STATUS\" INTEGER," + // 2: CategoryStatus
                "\"LAST_UPDATED_TIME\" TEXT," + // 3: LastUpdatedTime
                "\"PARENT_ID\" TEXT);"); // 4: ParentID
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing resets all five parameters to NULL. Any null field skipped below is then
        // written as NULL instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        // Parameter numbers are one above the ordinals: CategoryID (ordinal 0) is parameter 1 and
        // ParentID (ordinal 4) is parameter 5.
        String CategoryID = entity.getCategoryID();
        if (CategoryID != null) {
            stmt.bindString(1, CategoryID);
        }
 
        String CategoryName = entity.getCategoryName();
        if (CategoryName != null) {
            stmt.bindString(2, CategoryName);
        }
 
        // true binds 1 and false binds 0. null binds nothing and so stays NULL after
        // clearBindings.
        Boolean CategoryStatus = entity.getCategoryStatus();
        if (CategoryStatus != null) {
            stmt.bindLong(3, CategoryStatus ? 1L: 0L);
        }
 
        String LastUpdatedTime = entity.getLastUpdatedTime();
        if (LastUpdatedTime != null) {
            stmt.bindString(4, LastUpdatedTime);
        }
 
        String ParentID = entity.getParentID();
        if (ParentID != null) {
            stmt.bindString(5, ParentID);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Must stay identical to the SQLiteStatement overload above, which it mirrors for
        // greenDAO's statement wrapper.
        stmt.clearBindings();

        String CategoryID = entity.getCategoryID();
        if (CategoryID != null) {
            stmt.bindString(1, CategoryID);
        }

        String CategoryName = entity.getCategoryName();
        if (CategoryName != null) {
            stmt.bindString(2, CategoryName);
        }

        Boolean CategoryStatus = entity.getCategoryStatus();
        if (CategoryStatus != null) {
            stmt.bindLong(3, CategoryStatus ? 1L: 0L);
        }

        String LastUpdatedTime = entity.getLastUpdatedTime();
        if (LastUpdatedTime != null) {
            stmt.bindString(4, LastUpdatedTime);
        }

        String ParentID = entity.getParentID();
        if (ParentID != null) {
            stmt.bindString(5, ParentID);
        }
    }

    @Override
    public String getKey(Category entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getCategoryID();
        } else {
            return null;
        }
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so with offset 0 ParentID is column 4.
        // CategoryStatus checks for NULL before getShort. A NULL column therefore gives null
        // rather than false, while a stored 0 gives false and a stored 1 gives true.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // CategoryID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CategoryName
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // CategoryStatus
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // LastUpdatedTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // ParentID
        );
        return entity;
    }
     
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads just the CATEGORY_ID column at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Refills an existing entity from the row at offset, in the same order as readEntity above. */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setCategoryID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategoryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryStatus(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setLastUpdatedTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public boolean hasKey(Category entity) {
        // True once CategoryID is set, whether or not the row has been stored yet.
        return entity.getCategoryID() != null;
    }
    
    @Override
    protected final String updateKeyAfterInsert(Category entity, long rowId) {
        // The string ID is the key, so the SQLite rowId passed in is not used.
        return entity.getCategoryID();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
