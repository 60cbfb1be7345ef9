/*
 * Maps Lamp objects to rows of the LAMP_POST table, keyed by the text column LAMP_ID. The table
 * holds four nullable REAL coordinate columns and four nullable text columns. The Properties
 * ordinals, the createTable column order, the 1-based bind parameters in both bindValues overloads
 * and the offsets in both readEntity methods share one nine-column order and must be changed
 * together. Every non-key field is nullable in both the entity and the table, and a null value
 * round-trips as SQL NULL in either direction.
 */
package sg.gov.jalranix.rescuer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.Lamp;

import org.greenrobot.greendao.database.Database;

import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LAMP_POST".
*/
public class LampPostDao extends AbstractDao<Lamp, String> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "LAMP_POST";

    /**
     * Properties of entity Lamp.
     */
    public static class Properties {
        public final static Property LampId = new Property(0, String.class, "LampId", true, "LAMP_ID");
        /**
         * Latitude through CoordY use boxed Double, so a missing coordinate is null instead of
         * 0.0.
         */
        public final static Property Latitude = new Property(1, Double.class, "Latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, Double.class, "Longitude", false, "LONGITUDE");
        public final static Property CoordX = new Property(3, Double.class, "CoordX", false, "COORD_X");
        public final static Property CoordY = new Property(4, Double.class, "CoordY", false, "COORD_Y");
        public final static Property TagNo = new Property(5, String.class, "TagNo", false, "TAG_NO");
        public final static Property IncCrc = new Property(6, String.class, "IncCrc", false, "INC_CRC");
        public final static Property FmelUpdD = new Property(7, String.class, "FmelUpdD", false, "FMEL_UPD_D");
        public final static Property Status = new Property(8, String.class, "Status", false, "STATUS");
    };


    public LampPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields "CREATE TABLE IF NOT EXISTS", which leaves an existing table
        // untouched. false makes SQLite fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only LAMP_ID is NOT NULL; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LAMP_POST\" (" + //
                "\"LAMP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: LampId
                "\"LATITUDE\" REAL," + // 1: Latitude
                "\"LONGITUDE\" REAL," + // 2: Longitude
                "\"COORD_X\" REAL," + // 3: CoordX
                "\"COORD_Y\" REAL," + // 4: CoordY
                "\"TAG_NO\" TEXT," + // 5: TagNo
                "\"INC_CRC\" TEXT," + // 6: IncCrc
                "\"FMEL_UPD_D\" TEXT," + // 7: FmelUpdD
                "\"STATUS\" TEXT);"); // 8: Status
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Lamp entity) {
        // Resets all nine parameters to NULL first. Fields skipped below because they are null are
        // then stored as NULL, not as a value left from the previous bind.
        stmt.clearBindings();
 
        String LampId = entity.getLampId();
        if (LampId != null) {
            stmt.bindString(1, LampId);
        }
 
        // The null check guards the unboxing of the Double into bindDouble, which would otherwise
        // throw on null. Latitude has ordinal 1, so it binds to parameter 2.
        Double Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(2, Latitude);
        }
 
        Double Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindDouble(3, Longitude);
        }
 
        Double CoordX = entity.getCoordX();
        if (CoordX != null) {
            stmt.bindDouble(4, CoordX);
        }
 
        Double CoordY = entity.getCoordY();
        if (CoordY != null) {
            stmt.bindDouble(5, CoordY);
        }
 
        String TagNo = entity.getTagNo();
        if (TagNo != null) {
            stmt.bindString(6, TagNo);
        }
 
        String IncCrc = entity.getIncCrc();
        if (IncCrc != null) {
            stmt.bindString(7, IncCrc);
        }
 
        String FmelUpdD = entity.getFmelUpdD();
        if (FmelUpdD != null) {
            stmt.bindString(8, FmelUpdD);
        }
 
        // Status has ordinal 8 and is the last parameter, number 9.
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(9, Status);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Lamp entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's Database statement
        // wrapper; keep both identical.
        stmt.clearBindings();

        String LampId = entity.getLampId();
        if (LampId != null) {
            stmt.bindString(1, LampId);
        }

        Double Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(2, Latitude);
        }

        Double Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindDouble(3, Longitude);
        }

        Double CoordX = entity.getCoordX();
        if (CoordX != null) {
            stmt.bindDouble(4, CoordX);
        }

        Double CoordY = entity.getCoordY();
        if (CoordY != null) {
            stmt.bindDouble(5, CoordY);
        }

        String TagNo = entity.getTagNo();
        if (TagNo != null) {
            stmt.bindString(6, TagNo);
        }

        String IncCrc = entity.getIncCrc();
        if (IncCrc != null) {
            stmt.bindString(7, IncCrc);
        }

        String FmelUpdD = entity.getFmelUpdD();
        if (FmelUpdD != null) {
            stmt.bindString(8, FmelUpdD);
        }

        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(9, Status);
        }
    }

    @Override
    public String getKey(Lamp entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getLampId();
        } else {
            return null;
        }
    }
    
    @Override
    public Lamp readEntity(Cursor cursor, int offset) {
        // The entity's column i is read from offset + i, so with offset 0 Status is column 8.
        // Every column, the coordinates included, is checked with isNull first, so a NULL LATITUDE
        // becomes a null Double rather than 0.0.
        Lamp entity = new Lamp( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // LampId
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // Latitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // Longitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // CoordX
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // CoordY
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // TagNo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // IncCrc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // FmelUpdD
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // Status
        );
        return entity;
    }
     
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only LAMP_ID at offset, returning null if it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Refills an existing entity from the row at offset, in the same order as readEntity above. */
    @Override
    public void readEntity(Cursor cursor, Lamp entity, int offset) {
        // Overwrites every field in place, including the ID, so the entity takes on the identity
        // of the row read.
        entity.setLampId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setCoordX(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setCoordY(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTagNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIncCrc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFmelUpdD(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public boolean hasKey(Lamp entity) {
        // True once LampId is non-null, whether or not a row exists for it.
        return entity.getLampId() != null;
    }
    
    @Override
    protected final String updateKeyAfterInsert(Lamp entity, long rowId) {
        // The key is the entity's string ID, so the SQLite rowId from the insert is ignored.
        return entity.getLampId();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
