package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Forwards every call unchanged to the wrapped SQLiteDatabase and adds no checks of its own.
 */
public class SqliteDatabaseAdapter implements DatabaseApi {
    private final SQLiteDatabase database;

    public SqliteDatabaseAdapter(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object getDatabase() {
        return database;
    }

    /**
     * Must be paired with endTransaction; the work commits only if setTransactionSuccessful was
     * called in between, otherwise it rolls back.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    /**
     * Each call compiles a new statement; the caller owns the returned adapter and must close it.
     */
    @Override
    public StatementApi compileStatement(String sql) {
        return new SqliteStatementAdapter(database.compileStatement(sql));
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void close() {
        database.close();
    }
}
