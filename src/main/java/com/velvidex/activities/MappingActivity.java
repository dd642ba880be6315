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
	/**
	 * Map screen that adds a selection overlay read from the local database.
	 */
	MapView mapView;
	List<Overlay> overlays = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.array.rrf_cfg_scoop_labels);
		this.mapView = (MapView) findViewById(com.google.android.material.R.bool.mtrl_btn_textappearance_all_caps);
		this.mapView.setBuiltInZoomControls(true);
		this.overlays = this.mapView.getOverlays();

		// A null path leaves the map with no overlay; a jsqlite.Exception while building the
		// overlay is ignored and the map still shows.
		String path = ActivityHelper.getDataBase(this, getString(androidx.constraintlayout.widget.R.attr.SharedValueId));
		TextView textView = (TextView) findViewById(R.bool.equipementdefonctiondefaut);
		try {
			if (path != null) {
				this.overlays.add(new MapSelectionOverlay(path, textView));
			}
		} catch (jsqlite.Exception e) {
			
		}
	}
	
	/**
	 * Required by MapActivity; false states that no route is shown on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
