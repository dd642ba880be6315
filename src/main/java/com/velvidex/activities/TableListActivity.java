/*
 * Finds the copied database through ActivityHelper, opens it read-only, reads the names of its
 * tables from sqlite_master in alphabetical order and binds them to the screen's list. When the
 * database has not been copied, a long toast says so and the list stays empty.
 */
package com.velvidex.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tallevio.prismandroid.R;
import com.velvidex.utilities.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tables of the copied database.
 */
public class TableListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velvidex_tables);
		List<String> tables = new ArrayList<>();
		String path = ActivityHelper.getDataBase(this, getString(R.string.velvidex_base));
		if (path == null) {
			Toast.makeText(this, R.string.velvidex_base_absente, Toast.LENGTH_LONG).show();
		} else {
			// Binding "table" keeps only tables, leaving out the indexes, views and triggers that
			// sqlite_master also lists; both the cursor and the database close when the block
			// ends.
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name",
							new String[] {"table"})) {
				while (c.moveToNext()) {
					tables.add(c.getString(0));
				}
			}
		}
		// Reached on both paths, so a missing database still gets an empty list.
		ListView list = findViewById(R.id.velvidex_tables);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tables));
	}
}
