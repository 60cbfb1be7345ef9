/*
 * Maps MediaItem objects to rows of the EGUIDE_MEDIA SQLite table for greenDAO, keyed by the text
 * column MEDIA_ID. Four things follow one shared column sequence: the Properties ordinals, the
 * column order in createTable, the 1-based parameter numbers in both bindValues overloads, and the
 * offsets in both readEntity methods. Binding and cursor reading only line up while those four
 * stay in step. AbstractDao calls bindValues to write an entity and readEntity to build or refill
 * one. It uses getKey, hasKey and updateKeyAfterInsert to track each entity by its string ID.
 */
package sg.gov.jalranix.rescuer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import app.model.MediaItem;

import org.greenrobot.greendao.database.Database;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The String key type means the ID comes from the entity itself, not from SQLite's generated row
 * id.
 */
public class EGuideMediaDao extends AbstractDao<MediaItem, String> {

    /**
     * Must equal the quoted table name in createTable, since the two are separate literals.
     */
    public static final String TABLENAME = "EGUIDE_MEDIA";

    /**
     * Properties of entity MediaItem.
     */
    public static class Properties {
        /**
         * Each Property records ordinal, Java type, field name, primary-key flag and column name.
         * MediaID is the only one flagged as key. The ordinal is the column index that readEntity
         * adds to its offset.
         */
        public final static Property MediaID = new Property(0, String.class, "mediaID", true, "MEDIA_ID");
        public final static Property MediaType = new Property(1, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property MediaTitle = new Property(2, String.class, "mediaTitle", false, "MEDIA_TITLE");
        public final static Property MediaFileName = new Property(3, String.class, "mediaFileName", false, "MEDIA_FILE_NAME");
        public final static Property MediaLastUpdateOn = new Property(4, String.class, "mediaLastUpdateOn", false, "MEDIA_LAST_UPDATE_ON");
        /**
         * From MediaStatus on, every field is a primitive, matching the NOT NULL columns these
         * properties map to.
         */
        public final static Property MediaStatus = new Property(5, int.class, "mediaStatus", false, "MEDIA_STATUS");
        public final static Property FileSize = new Property(6, double.class, "fileSize", false, "FILE_SIZE");
        public final static Property ShowFire = new Property(7, boolean.class, "showFire", false, "SHOW_FIRE");
        public final static Property ShowCardiac = new Property(8, boolean.class, "showCardiac", false, "SHOW_CARDIAC");
        public final static Property SequenceFire = new Property(9, int.class, "sequenceFire", false, "SEQUENCE_FIRE");
        public final static Property SequenceCardiac = new Property(10, int.class, "sequenceCardiac", false, "SEQUENCE_CARDIAC");
        public final static Property IsDownloaded = new Property(11, boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property DownloadRefId = new Property(12, long.class, "downloadRefId", false, "DOWNLOAD_REF_ID");
    }


    public EGuideMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", which does
        // nothing when the table already exists. With false, SQLite reports an error if the table
        // is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans are stored as INTEGER 0 or 1 and fileSize as REAL. Only the five text columns
        // may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EGUIDE_MEDIA\" (" +
                "\"MEDIA_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mediaID
                "\"MEDIA_TYPE\" TEXT," + // 1: mediaType
                "\"MEDIA_TITLE\" TEXT," + // 2: mediaTitle
                "\"MEDIA_FILE_NAME\" TEXT," + // 3: mediaFileName
                "\"MEDIA_LAST_UPDATE_ON\" TEXT," + // 4: mediaLastUpdateOn
                "\"MEDIA_STATUS\" INTEGER NOT NULL ," + // 5: mediaStatus
                "\"FILE_SIZE\" REAL NOT NULL ," + // 6: fileSize
                "\"SHOW_FIRE\" INTEGER NOT NULL ," + // 7: showFire
                "\"SHOW_CARDIAC\" INTEGER NOT NULL ," + // 8: showCardiac
                "\"SEQUENCE_FIRE\" INTEGER NOT NULL ," + // 9: sequenceFire
                "\"SEQUENCE_CARDIAC\" INTEGER NOT NULL ," + // 10: sequenceCardiac
                "\"IS_DOWNLOADED\" INTEGER NOT NULL ," + // 11: isDownloaded
                "\"DOWNLOAD_REF_ID\" INTEGER NOT NULL );"); // 12: downloadRefId
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaItem entity) {
        // greenDAO reuses statements across entities, so clearing first resets every parameter to
        // NULL. A null string skipped below is then written as NULL rather than inheriting the
        // previous entity's value.
        stmt.clearBindings();
 
        // Parameter numbers are 1-based, one above the property ordinal, so mediaID (ordinal 0) is
        // parameter 1. A null mediaID leaves parameter 1 NULL, which the NOT NULL primary key
        // rejects.
        String mediaID = entity.getMediaID();
        if (mediaID != null) {
            stmt.bindString(1, mediaID);
        }
 
        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(2, mediaType);
        }
 
        String mediaTitle = entity.getMediaTitle();
        if (mediaTitle != null) {
            stmt.bindString(3, mediaTitle);
        }
 
        String mediaFileName = entity.getMediaFileName();
        if (mediaFileName != null) {
            stmt.bindString(4, mediaFileName);
        }
 
        String mediaLastUpdateOn = entity.getMediaLastUpdateOn();
        if (mediaLastUpdateOn != null) {
            stmt.bindString(5, mediaLastUpdateOn);
        }
        // Primitive fields are bound unconditionally; for example, mediaStatus (ordinal 5) goes to
        // parameter 6.
        stmt.bindLong(6, entity.getMediaStatus());
        stmt.bindDouble(7, entity.getFileSize());
        // Booleans become 1 or 0 to fit the INTEGER columns. readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(8, entity.isShowFire() ? 1L: 0L);
        stmt.bindLong(9, entity.isShowCardiac() ? 1L: 0L);
        stmt.bindLong(10, entity.getSequenceFire());
        stmt.bindLong(11, entity.getSequenceCardiac());
        stmt.bindLong(12, entity.isDownloaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getDownloadRefId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaItem entity) {
        // Same bindings as the SQLiteStatement overload, but through greenDAO's Database statement
        // wrapper. The two overloads must change together.
        stmt.clearBindings();

        String mediaID = entity.getMediaID();
        if (mediaID != null) {
            stmt.bindString(1, mediaID);
        }

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(2, mediaType);
        }

        String mediaTitle = entity.getMediaTitle();
        if (mediaTitle != null) {
            stmt.bindString(3, mediaTitle);
        }

        String mediaFileName = entity.getMediaFileName();
        if (mediaFileName != null) {
            stmt.bindString(4, mediaFileName);
        }

        String mediaLastUpdateOn = entity.getMediaLastUpdateOn();
        if (mediaLastUpdateOn != null) {
            stmt.bindString(5, mediaLastUpdateOn);
        }
        stmt.bindLong(6, entity.getMediaStatus());
        stmt.bindDouble(7, entity.getFileSize());
        stmt.bindLong(8, entity.isShowFire() ? 1L: 0L);
        stmt.bindLong(9, entity.isShowCardiac() ? 1L: 0L);
        stmt.bindLong(10, entity.getSequenceFire());
        stmt.bindLong(11, entity.getSequenceCardiac());
        stmt.bindLong(12, entity.isDownloaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getDownloadRefId());
    }

    @Override
    public String getKey(MediaItem entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getMediaID();
        } else {
            return null;
        }
    }

    @Override
    public MediaItem readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 0,
        // downloadRefId is read from column 12; with offset 4, mediaID comes from column 4. Only
        // the text columns are checked for NULL, because the rest feed primitive constructor
        // arguments.
        MediaItem entity = new MediaItem( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mediaID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mediaType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mediaTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mediaFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mediaLastUpdateOn
            cursor.getInt(offset + 5), // mediaStatus
            cursor.getDouble(offset + 6), // fileSize
            cursor.getShort(offset + 7) != 0, // showFire
            cursor.getShort(offset + 8) != 0, // showCardiac
            cursor.getInt(offset + 9), // sequenceFire
            cursor.getInt(offset + 10), // sequenceCardiac
            cursor.getShort(offset + 11) != 0, // isDownloaded
            cursor.getLong(offset + 12) // downloadRefId
        );
        return entity;
    }
     
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the MEDIA_ID column at offset, giving null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Refills an existing entity from the row at offset, in the same order as readEntity above. */
    @Override
    public void readEntity(Cursor cursor, MediaItem entity, int offset) {
        entity.setMediaID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMediaType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMediaTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediaFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMediaLastUpdateOn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMediaStatus(cursor.getInt(offset + 5));
        entity.setFileSize(cursor.getDouble(offset + 6));
        entity.setShowFire(cursor.getShort(offset + 7) != 0);
        entity.setShowCardiac(cursor.getShort(offset + 8) != 0);
        entity.setSequenceFire(cursor.getInt(offset + 9));
        entity.setSequenceCardiac(cursor.getInt(offset + 10));
        entity.setDownloaded(cursor.getShort(offset + 11) != 0);
        entity.setDownloadRefId(cursor.getLong(offset + 12));
    }

    @Override
    public boolean hasKey(MediaItem entity) {
        // An entity counts as keyed as soon as its ID is set, whether or not a row for it has been
        // stored.
        return entity.getMediaID() != null;
    }
    
    @Override
    protected final String updateKeyAfterInsert(MediaItem entity, long rowId) {
        // The key is the entity's own string ID, so the rowId SQLite reports for the insert is not
        // used.
        return entity.getMediaID();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
