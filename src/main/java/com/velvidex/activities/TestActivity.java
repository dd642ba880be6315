/*
 * Opens the copied database read-only and joins each place with its type label. It writes to one
 * TextView a count line, then one line per place, sorted by type label then name; the database is
 * closed before the text is shown.
 */
package com.velvidex.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.tallevio.prismandroid.R;
import com.velvidex.utilities.ActivityHelper;

import java.util.Locale;

/**
 * Runs a test query on the copied database (the places with their type and extent) and shows the
 * result, or says that the database is missing.
 */
public class TestActivity extends Activity {

	private static final String QUERY = "SELECT l.nom, t.libelle, l.xmin, l.ymin, l.xmax, l.ymax"
			+ " FROM lieux l JOIN types_lieu t ON t.code = l.type ORDER BY t.libelle, l.nom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velvidex_test);
		TextView result = findViewById(R.id.velvidex_resultat);
		String path = ActivityHelper.getDataBase(this, getString(R.string.velvidex_base));
		if (path == null) {
			result.setText(R.string.velvidex_base_absente);
			return;
		}
		StringBuilder text = new StringBuilder();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(QUERY, null)) {
			// The count comes first, so three rows give "3 lieu(x)" before any place line.
			text.append(c.getCount()).append(" lieu(x)\n");
			while (c.moveToNext()) {
				// Columns are not read in query order: 2 and 4 give the x range, 3 and 5 the y
				// range. Locale.FRANCE writes decimal commas, so xmin 2.351 and xmax 2.36 print as
				// "2,35–2,36 E".
				text.append(String.format(Locale.FRANCE, "%s (%s) : %.2f–%.2f E, %.2f–%.2f N\n",
						c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(4),
						c.getDouble(3), c.getDouble(5)));
			}
		}
		result.setText(text);
	}
}
