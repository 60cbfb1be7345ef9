package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Sends every SQLiteOpenHelper callback through wrapDatabase, so subclasses see only DatabaseApi;
 * only createSchema must be implemented. greenDAO's getWritableDb also hands out a DatabaseApi.
 */
public abstract class DatabaseHelper extends DatabaseOpenHelper {
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only when the database file is first created; later schema changes belong in migrate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema(wrapDatabase(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        afterOpen(wrapDatabase(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrate(wrapDatabase(db), oldVersion, newVersion);
    }

    /**
     * Called on every callback, so each callback gets a new adapter over the same connection.
     */
    protected DatabaseApi wrapDatabase(SQLiteDatabase db) {
        return new SqliteDatabaseAdapter(db);
    }

    @Override
    protected Database wrap(SQLiteDatabase db) {
        return wrapDatabase(db);
    }

    public abstract void createSchema(DatabaseApi db);

    public void afterOpen(DatabaseApi db) {}

    /**
     * Does nothing by default, so raising the version without overriding this keeps the old
     * schema.
     */
    public void migrate(DatabaseApi db, int oldVersion, int newVersion) {}
}
