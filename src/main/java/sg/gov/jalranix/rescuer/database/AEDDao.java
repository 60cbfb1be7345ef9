/*
 * Maps AedDevice objects to rows of the SQLite table AED and back through greenDAO's AbstractDao,
 * keyed by the text column AED_ID. createTable defines 29 columns. Both bindValues overloads write
 * entity fields into statement parameters 1 to 29. Both readEntity methods and readKey read cursor
 * columns offset+0 to offset+28. The column list, the bind indices, the cursor indices and the
 * Properties ordinals all follow one order, so adding, removing or moving a column means changing
 * all four together.
 */
package sg.gov.jalranix.rescuer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.AedDevice;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "AED".
 */
public class AEDDao extends AbstractDao<AedDevice, String> {

    /**
     * Must match the quoted table name used in createTable, or lookups by this constant and the
     * created table would differ.
     */
    public static final String TABLENAME = "AED";

    /**
     * Hands the configuration and session to AbstractDao unchanged; the base class prepares the
     * statements that bindValues fills.
     */
    public AEDDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Issues one CREATE TABLE statement; with ifNotExists false, calling it on a database that
     * already has AED makes execSQL fail instead of leaving the table as is.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Either the clause with its trailing space or nothing, so the concatenation below yields
        // "CREATE TABLE IF NOT EXISTS "AED"" or "CREATE TABLE "AED"".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column position here is the contract for every index in this class: position n is bound
        // at parameter n+1 and read from cursor column offset+n, so GEO_LOCATION is parameter 1
        // and cursor column offset+0. Only AED_ID and IS_AVAILABLE are NOT NULL; every other
        // column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AED\" (" +
                "\"GEO_LOCATION\" TEXT," + // 0: GeoLocation
                "\"SL_NO\" REAL," + // 1: SlNo
                "\"OWNER_ID\" REAL," + // 2: OwnerID
                "\"PHOTO_PATH\" TEXT," + // 3: PhotoPath
                "\"AED_ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: AedID
                "\"AED_OWNER\" TEXT," + // 5: AedOwner
                "\"CONTACT_PERSON\" TEXT," + // 6: ContactPerson
                "\"CONTACT_NO\" TEXT," + // 7: ContactNo
                "\"EMAIL_ADDRESS\" TEXT," + // 8: EmailAddress
                "\"COORD_X\" REAL," + // 9: CoordX
                "\"COORD_Y\" REAL," + // 10: CoordY
                "\"LAT\" REAL," + // 11: Lat
                "\"LONG\" REAL," + // 12: Long
                "\"HOUSE_NO\" TEXT," + // 13: HouseNo
                "\"ROAD_NAME\" TEXT," + // 14: RoadName
                "\"BUILDING_NAME\" TEXT," + // 15: BuildingName
                "\"UNIT_NO\" TEXT," + // 16: UnitNo
                "\"POSTAL_CODE\" TEXT," + // 17: PostalCode
                "\"LOCATION_DESCRIPTION\" TEXT," + // 18: LocationDescription
                "\"LEVEL\" TEXT," + // 19: Level
                "\"DESCRIPTION\" TEXT," + // 20: Description
                "\"SERIAL_NO\" TEXT," + // 21: SerialNo
                "\"MODEL\" TEXT," + // 22: Model
                "\"BATT_EXPIRY\" TEXT," + // 23: BattExpiry
                "\"PAD_EXPIRY\" TEXT," + // 24: PadExpiry
                "\"NEXT_SERVICING_DATE\" TEXT," + // 25: NextServicingDate
                "\"NAME\" TEXT," + // 26: Name
                "\"STATUS\" TEXT," + // 27: Status
                "\"IS_AVAILABLE\" INTEGER NOT NULL );"); // 28: IsAvailable
    }

    /**
     * Fills the insert or update statement through greenDAO's Database wrapper; parameters are
     * 1-based, so each field goes to its column position plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AedDevice entity) {
        // Statements are reused across entities and null fields below are skipped rather than
        // bound, so without this reset a null field would keep the previous entity's value; after
        // clearing, an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        // Each nullable field follows the same pattern: bind only when non-null and leave the
        // parameter at NULL otherwise, so a null Java value becomes a NULL column.
        String GeoLocation = entity.getGeoLocation();
        if (GeoLocation != null) {
            stmt.bindString(1, GeoLocation);
        }
 
        Double SlNo = entity.getSlNo();
        if (SlNo != null) {
            stmt.bindDouble(2, SlNo);
        }
 
        Double OwnerID = entity.getOwnerID();
        if (OwnerID != null) {
            stmt.bindDouble(3, OwnerID);
        }
 
        String PhotoPath = entity.getPhotoPath();
        if (PhotoPath != null) {
            stmt.bindString(4, PhotoPath);
        }
 
        // The primary key goes to parameter 5, matching AED_ID at column position 4; a null AedID
        // leaves it unbound, and the NOT NULL constraint then rejects the row.
        String AedID = entity.getAedID();
        if (AedID != null) {
            stmt.bindString(5, AedID);
        }
 
        String AedOwner = entity.getAedOwner();
        if (AedOwner != null) {
            stmt.bindString(6, AedOwner);
        }
 
        String ContactPerson = entity.getContactPerson();
        if (ContactPerson != null) {
            stmt.bindString(7, ContactPerson);
        }
 
        String ContactNo = entity.getContactNo();
        if (ContactNo != null) {
            stmt.bindString(8, ContactNo);
        }
 
        String EmailAddress = entity.getEmailAddress();
        if (EmailAddress != null) {
            stmt.bindString(9, EmailAddress);
        }
 
        Double CoordX = entity.getCoordX();
        if (CoordX != null) {
            stmt.bindDouble(10, CoordX);
        }
 
        Double CoordY = entity.getCoordY();
        if (CoordY != null) {
            stmt.bindDouble(11, CoordY);
        }
 
        Double Lat = entity.getLat();
        if (Lat != null) {
            stmt.bindDouble(12, Lat);
        }
 
        // The local is named Long but holds a Double; within this method an expression such as
        // Long.valueOf would resolve to this variable rather than to java.lang.Long.
        Double Long = entity.getLong();
        if (Long != null) {
            stmt.bindDouble(13, Long);
        }
 
        String HouseNo = entity.getHouseNo();
        if (HouseNo != null) {
            stmt.bindString(14, HouseNo);
        }
 
        String RoadName = entity.getRoadName();
        if (RoadName != null) {
            stmt.bindString(15, RoadName);
        }
 
        String BuildingName = entity.getBuildingName();
        if (BuildingName != null) {
            stmt.bindString(16, BuildingName);
        }
 
        String UnitNo = entity.getUnitNo();
        if (UnitNo != null) {
            stmt.bindString(17, UnitNo);
        }
 
        String PostalCode = entity.getPostalCode();
        if (PostalCode != null) {
            stmt.bindString(18, PostalCode);
        }
 
        String LocationDescription = entity.getLocationDescription();
        if (LocationDescription != null) {
            stmt.bindString(19, LocationDescription);
        }
 
        String Level = entity.getLevel();
        if (Level != null) {
            stmt.bindString(20, Level);
        }
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(21, Description);
        }
 
        String SerialNo = entity.getSerialNo();
        if (SerialNo != null) {
            stmt.bindString(22, SerialNo);
        }
 
        String Model = entity.getModel();
        if (Model != null) {
            stmt.bindString(23, Model);
        }
 
        String BattExpiry = entity.getBattExpiry();
        if (BattExpiry != null) {
            stmt.bindString(24, BattExpiry);
        }
 
        String PadExpiry = entity.getPadExpiry();
        if (PadExpiry != null) {
            stmt.bindString(25, PadExpiry);
        }
 
        String NextServicingDate = entity.getNextServicingDate();
        if (NextServicingDate != null) {
            stmt.bindString(26, NextServicingDate);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(27, Name);
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(28, Status);
        }
        // Bound without a null check because getIsAvailable is used as an int here and the column
        // is NOT NULL; bindLong widens the int, so 1 is stored as 1.
        stmt.bindLong(29, entity.getIsAvailable());
    }

    /**
     * Same binding as the overload above, for Android's raw SQLiteStatement; the base class may
     * use either path, so the two must stay identical field by field.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AedDevice entity) {
        // Cleared for the same reason as in the other overload: skipped null fields must end up
        // NULL, not keep a previous entity's value.
        stmt.clearBindings();
 
        String GeoLocation = entity.getGeoLocation();
        if (GeoLocation != null) {
            stmt.bindString(1, GeoLocation);
        }
 
        Double SlNo = entity.getSlNo();
        if (SlNo != null) {
            stmt.bindDouble(2, SlNo);
        }
 
        Double OwnerID = entity.getOwnerID();
        if (OwnerID != null) {
            stmt.bindDouble(3, OwnerID);
        }
 
        String PhotoPath = entity.getPhotoPath();
        if (PhotoPath != null) {
            stmt.bindString(4, PhotoPath);
        }
 
        String AedID = entity.getAedID();
        if (AedID != null) {
            stmt.bindString(5, AedID);
        }
 
        String AedOwner = entity.getAedOwner();
        if (AedOwner != null) {
            stmt.bindString(6, AedOwner);
        }
 
        String ContactPerson = entity.getContactPerson();
        if (ContactPerson != null) {
            stmt.bindString(7, ContactPerson);
        }
 
        String ContactNo = entity.getContactNo();
        if (ContactNo != null) {
            stmt.bindString(8, ContactNo);
        }
 
        String EmailAddress = entity.getEmailAddress();
        if (EmailAddress != null) {
            stmt.bindString(9, EmailAddress);
        }
 
        Double CoordX = entity.getCoordX();
        if (CoordX != null) {
            stmt.bindDouble(10, CoordX);
        }
 
        Double CoordY = entity.getCoordY();
        if (CoordY != null) {
            stmt.bindDouble(11, CoordY);
        }
 
        Double Lat = entity.getLat();
        if (Lat != null) {
            stmt.bindDouble(12, Lat);
        }
 
        Double Long = entity.getLong();
        if (Long != null) {
            stmt.bindDouble(13, Long);
        }
 
        String HouseNo = entity.getHouseNo();
        if (HouseNo != null) {
            stmt.bindString(14, HouseNo);
        }
 
        String RoadName = entity.getRoadName();
        if (RoadName != null) {
            stmt.bindString(15, RoadName);
        }
 
        String BuildingName = entity.getBuildingName();
        if (BuildingName != null) {
            stmt.bindString(16, BuildingName);
        }
 
        String UnitNo = entity.getUnitNo();
        if (UnitNo != null) {
            stmt.bindString(17, UnitNo);
        }
 
        String PostalCode = entity.getPostalCode();
        if (PostalCode != null) {
            stmt.bindString(18, PostalCode);
        }
 
        String LocationDescription = entity.getLocationDescription();
        if (LocationDescription != null) {
            stmt.bindString(19, LocationDescription);
        }
 
        String Level = entity.getLevel();
        if (Level != null) {
            stmt.bindString(20, Level);
        }
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(21, Description);
        }
 
        String SerialNo = entity.getSerialNo();
        if (SerialNo != null) {
            stmt.bindString(22, SerialNo);
        }
 
        String Model = entity.getModel();
        if (Model != null) {
            stmt.bindString(23, Model);
        }
 
        String BattExpiry = entity.getBattExpiry();
        if (BattExpiry != null) {
            stmt.bindString(24, BattExpiry);
        }
 
        String PadExpiry = entity.getPadExpiry();
        if (PadExpiry != null) {
            stmt.bindString(25, PadExpiry);
        }
 
        String NextServicingDate = entity.getNextServicingDate();
        if (NextServicingDate != null) {
            stmt.bindString(26, NextServicingDate);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(27, Name);
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(28, Status);
        }
        // Parameter 29 is the last one, matching IS_AVAILABLE at column position 28.
        stmt.bindLong(29, entity.getIsAvailable());
    }

    /**
     * Returns the string key used for identity lookups; a null entity yields null instead of
     * throwing, and an entity whose AedID is null also yields null.
     */
    @Override
    public String getKey(AedDevice entity) {
        if(entity != null) {
            return entity.getAedID();
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh entity from the row starting at offset, which lets the row sit after other
     * columns in a joined cursor; with offset 3, AedID is read from cursor column 7.
     */
    @Override
    public AedDevice readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in column order, so the AedDevice constructor's
        // parameter order must match createTable exactly; a swap between two same-typed columns
        // would compile and silently mix up fields.
        AedDevice entity = new AedDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // GeoLocation
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // SlNo
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // OwnerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PhotoPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // AedID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // AedOwner
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ContactPerson
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ContactNo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // EmailAddress
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // CoordX
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // CoordY
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // Lat
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // Long
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // HouseNo
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // RoadName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // BuildingName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // UnitNo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // PostalCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // LocationDescription
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // Level
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // Description
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // SerialNo
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // Model
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // BattExpiry
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // PadExpiry
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // NextServicingDate
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // Name
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // Status
            cursor.getInt(offset + 28) // IsAvailable
        );
        return entity;
    }
    
    /**
     * Reads only the key column, position 4, without building an entity; with offset 0 that is
     * cursor column 4.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** Refills an existing entity from the row at offset, in the same order as readEntity above. */
    @Override
    public void readEntity(Cursor cursor, AedDevice entity, int offset) {
        entity.setGeoLocation(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSlNo(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setOwnerID(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setPhotoPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Overwrites the key too, so after refill the entity carries whatever AED_ID the row
        // holds.
        entity.setAedID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAedOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContactPerson(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContactNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmailAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCoordX(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCoordY(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setLat(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLong(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setHouseNo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRoadName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBuildingName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUnitNo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPostalCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLocationDescription(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLevel(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSerialNo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setModel(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBattExpiry(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPadExpiry(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setNextServicingDate(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStatus(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // Read with getInt and no null check because the column is NOT NULL; every other field
        // checks isNull first so a NULL column becomes a null field rather than 0 or 0.0.
        entity.setIsAvailable(cursor.getInt(offset + 28));
    }

    /**
     * Treats any non-null AedID, including an empty string, as a present key; an entity without an
     * ID reports no key.
     */
    @Override
    public boolean hasKey(AedDevice entity) {
        return entity.getAedID() != null;
    }
 
    /**
     * The key is the entity's own text, so SQLite's generated rowId is ignored and the entity is
     * left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(AedDevice entity, long rowId) {
        return entity.getAedID();
    }
    
    /**
     * Reports to the base class that entities of this type accept updates.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Column descriptors for building queries; each ordinal must equal the column's position in
     * createTable and its cursor offset, and the last argument must equal the quoted column name.
     */
    public static class Properties {
    
       public static final Property GeoLocation = new Property(0, String.class, "GeoLocation", false, "GEO_LOCATION" );
       public static final Property SlNo = new Property(1, Double.class, "SlNo", false, "SL_NO" );
       public static final Property OwnerID = new Property(2, Double.class, "OwnerID", false, "OWNER_ID" );
       public static final Property PhotoPath = new Property(3, String.class, "PhotoPath", false, "PHOTO_PATH" );
       /**
        * The true flag marks AED_ID as the primary key; it is the only property so marked.
        */
       public static final Property AedID = new Property(4, String.class, "AedID", true, "AED_ID" );
       public static final Property AedOwner = new Property(5, String.class, "AedOwner", false, "AED_OWNER" );
       public static final Property ContactPerson = new Property(6, String.class, "ContactPerson", false, "CONTACT_PERSON" );
       public static final Property ContactNo = new Property(7, String.class, "ContactNo", false, "CONTACT_NO" );
       public static final Property EmailAddress = new Property(8, String.class, "EmailAddress", false, "EMAIL_ADDRESS" );
       public static final Property CoordX = new Property(9, Double.class, "CoordX", false, "COORD_X" );
       public static final Property CoordY = new Property(10, Double.class, "CoordY", false, "COORD_Y" );
       public static final Property Lat = new Property(11, Double.class, "Lat", false, "LAT" );
       /**
        * The field is named Long but describes a Double column; inside Properties, Long in an
        * expression refers to this field rather than to java.lang.Long.
        */
       public static final Property Long = new Property(12, Double.class, "Long", false, "LONG" );
       public static final Property HouseNo = new Property(13, String.class, "HouseNo", false, "HOUSE_NO" );
       public static final Property RoadName = new Property(14, String.class, "RoadName", false, "ROAD_NAME" );
       public static final Property BuildingName = new Property(15, String.class, "BuildingName", false, "BUILDING_NAME" );
       public static final Property UnitNo = new Property(16, String.class, "UnitNo", false, "UNIT_NO" );
       public static final Property PostalCode = new Property(17, String.class, "PostalCode", false, "POSTAL_CODE" );
       public static final Property LocationDescription = new Property(18, String.class, "LocationDescription", false, "LOCATION_DESCRIPTION" );
       public static final Property Level = new Property(19, String.class, "Level", false, "LEVEL" );
       public static final Property Description = new Property(20, String.class, "Description", false, "DESCRIPTION" );
       public static final Property SerialNo = new Property(21, String.class, "SerialNo", false, "SERIAL_NO" );
       public static final Property Model = new Property(22, String.class, "Model", false, "MODEL" );
       public static final Property BattExpiry = new Property(23, String.class, "BattExpiry", false, "BATT_EXPIRY" );
       public static final Property PadExpiry = new Property(24, String.class, "PadExpiry", false, "PAD_EXPIRY" );
       public static final Property NextServicingDate = new Property(25, String.class, "NextServicingDate", false, "NEXT_SERVICING_DATE" );
       public static final Property Name = new Property(26, String.class, "Name", false, "NAME" );
       public static final Property Status = new Property(27, String.class, "Status", false, "STATUS" );
       /**
        * Uses the primitive int.class, matching the NOT NULL column and the unconditional bind and
        * read of IS_AVAILABLE.
        */
       public static final Property IsAvailable = new Property(28, int.class, "IsAvailable", false, "IS_AVAILABLE" );
    }

}
