/*
 * Stand-in for jsqlite.Stmt of SpatiaLite's Java binding (jsqlite), which is not served by any
 * repository: the prepared-statement calls the VelviDex code makes (bind, step, column_string, close),
 * run through Android's SQLite with the values bound as typed parameters.
 */
package jsqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepared statement of a {@link Database}; rows are read one {@link #step()} at a time.
 */
public class Stmt {

    private final SQLiteDatabase base;
    private final String sql;
    private final Map<Integer, Double> valeurs = new HashMap<>();
    private Cursor curseur;

    Stmt(SQLiteDatabase base, String sql) {
        this.base = base;
        this.sql = sql;
    }

    /** Binds a number to parameter {@code position} (from 1). */
    public void bind(int position, double valeur) throws Exception {
        valeurs.put(position, valeur);
    }

    /** Moves to the next row; false once the rows are exhausted. */
    public boolean step() throws Exception {
        try {
            if (curseur == null) {
                curseur = base.rawQueryWithFactory((b, pilote, table, requete) -> {
                    for (Map.Entry<Integer, Double> v : valeurs.entrySet()) {
                        requete.bindDouble(v.getKey(), v.getValue());
                    }
                    return new SQLiteCursor(pilote, table, requete);
                }, sql, null, null);
            }
            return curseur.moveToNext();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Text of column {@code colonne} (from 0) of the current row. */
    public String column_string(int colonne) throws Exception {
        return curseur.getString(colonne);
    }

    public void close() throws Exception {
        if (curseur != null) {
            curseur.close();
        }
    }
}
