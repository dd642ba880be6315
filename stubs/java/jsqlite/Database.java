/*
 * Stand-in for jsqlite.Database of SpatiaLite's Java binding (jsqlite), which is not served by any
 * repository. It keeps the calls the VelviDex code makes (open, prepare, close) and hands them on to
 * Android's SQLite (android.database.sqlite.SQLiteDatabase); no spatial functions.
 */
package jsqlite;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Connection to one SQLite database file.
 */
public class Database {

    private SQLiteDatabase base;

    /**
     * Opens the file; {@link Constants#SQLITE_OPEN_READONLY} opens it read-only, any other mode
     * read-write.
     */
    public void open(String chemin, int mode) throws Exception {
        int drapeaux = (mode & Constants.SQLITE_OPEN_READONLY) != 0
                ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE;
        try {
            base = SQLiteDatabase.openDatabase(chemin, null, drapeaux | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Compiles a statement; an unknown table or column fails here. */
    public Stmt prepare(String sql) throws Exception {
        try {
            base.compileStatement(sql).close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
        return new Stmt(base, sql);
    }

    public void close() throws Exception {
        base.close();
    }
}
