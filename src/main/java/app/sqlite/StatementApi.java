package app.sqlite;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Bind indexes follow SQLite and start at 1, not 0. It is greenDAO's DatabaseStatement.
 */
public interface StatementApi extends DatabaseStatement {
    Object getStatement();

    @Override
    default Object getRawStatement() {
        return getStatement();
    }

    void execute();

    long executeInsert();

    void close();

    void clearBindings();

    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);
}
