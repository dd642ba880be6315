/*
 * Shows a map view with built-in zoom controls. When ActivityHelper finds the database, it adds a
 * selection overlay built from that path and a text view.
 */
package com.velvidex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tallevio.prismandroid.R;
import com.velvidex.utilities.ActivityHelper;

import java.util.List;

/**
 * The class allows you to display a graphical representation of spatial data.
 */
public class MappingActivity extends MapActivity {
	MapView mapView;
	List<Overlay> overlays = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velvidex_carte);
		this.mapView = findViewById(R.id.velvidex_vue_carte);
		this.mapView.setBuiltInZoomControls(true);
		// Keeps the map view's own overlay list, so an overlay added to it is drawn on this map.
		this.overlays = this.mapView.getOverlays();

		String path = ActivityHelper.getDataBase(this, getString(R.string.velvidex_base));
		TextView textView = findViewById(R.id.velvidex_selection);
		try {
			// With no database path, no overlay is added and the bare map still shows.
			if (path != null) {
				this.overlays.add(new MapSelectionOverlay(path, textView));
			}
		} catch (jsqlite.Exception e) {
			
		}
	}
	
	/**
	 * Required by MapActivity; false states that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
