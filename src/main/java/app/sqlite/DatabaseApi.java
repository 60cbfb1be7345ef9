package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;

import org.greenrobot.greendao.database.Database;

/**
 * Thin database interface; getDatabase exposes the underlying handle only as a plain Object.
 * It is greenDAO's Database, so the DAOs' session runs through it.
 */
public interface DatabaseApi extends Database {
    Object getDatabase();

    @Override
    default Object getRawDatabase() {
        return getDatabase();
    }

    void beginTransaction();

    void execSQL(String sql) throws SQLException;

    StatementApi compileStatement(String sql);

    void setTransactionSuccessful();

    void endTransaction();

    Cursor rawQuery(String sql, String[] selectionArgs);
}
