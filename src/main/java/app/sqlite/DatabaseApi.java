package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Thin database interface; getDatabase exposes the underlying handle only as a plain Object.
 */
public interface DatabaseApi {
    Object getDatabase();

    void beginTransaction();

    void execSQL(String sql) throws SQLException;

    StatementApi compileStatement(String sql);

    void setTransactionSuccessful();

    void endTransaction();

    Cursor rawQuery(String sql, String[] selectionArgs);
}
