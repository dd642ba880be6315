package com.velvidex.activities;

import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tallevio.prismandroid.R;

import jsqlite.Constants;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Map layer that, on a tap, shows in its TextView the places of the local database whose extent
 * holds the tapped point, smallest extent first.
 */
public class MapSelectionOverlay extends Overlay {

	/**
	 * Ordering by extent area puts the tightest place first; x is longitude and y is latitude.
	 */
	private static final String QUERY = "SELECT l.nom, t.libelle FROM lieux l"
			+ " JOIN types_lieu t ON t.code = l.type"
			+ " WHERE ? BETWEEN l.xmin AND l.xmax AND ? BETWEEN l.ymin AND l.ymax"
			+ " ORDER BY (l.xmax - l.xmin) * (l.ymax - l.ymin)";

	private final String path;
	private final TextView textView;

	/**
	 * @throws jsqlite.Exception when the file cannot be opened or lacks the places tables
	 */
	public MapSelectionOverlay(String path, TextView textView) throws jsqlite.Exception {
		this.path = path;
		this.textView = textView;
		Database db = open();
		try {
			// Prepares the query once and drops it, so a missing table fails here rather than on
			// the first tap.
			db.prepare(QUERY).close();
		} finally {
			db.close();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		StringBuilder places = new StringBuilder();
		try {
			Database db = open();
			try {
				Stmt stmt = db.prepare(QUERY);
				// Parameter 1 is x (longitude) and 2 is y. E6 values are microdegrees, e.g.
				// 2350000 becomes 2.35.
				stmt.bind(1, p.getLongitudeE6() / 1e6);
				stmt.bind(2, p.getLatitudeE6() / 1e6);
				while (stmt.step()) {
					// The newline goes only between entries, never before the first.
					places.append(places.length() == 0 ? "" : "\n")
							.append(stmt.column_string(0)).append(" (").append(stmt.column_string(1)).append(')');
				}
				stmt.close();
			} finally {
				db.close();
			}
		} catch (jsqlite.Exception e) {
			textView.setText("Lecture de la base impossible : " + e.getMessage());
			return true;
		}
		if (places.length() == 0) {
			textView.setText(R.string.velvidex_aucun_lieu);
		} else {
			textView.setText(places);
		}
		return true;
	}

	private Database open() throws jsqlite.Exception {
		Database db = new Database();
		db.open(path, Constants.SQLITE_OPEN_READONLY);
		return db;
	}
}
