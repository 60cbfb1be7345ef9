package app.sqlite;

/**
 * Bind indexes follow SQLite and start at 1, not 0.
 */
public interface StatementApi {
    Object getStatement();

    void execute();

    long executeInsert();

    void close();

    void clearBindings();

    void bindString(int index, String value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);
}
