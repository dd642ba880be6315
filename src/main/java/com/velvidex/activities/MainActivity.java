/*
 * Shows the VelviDex home layout and, through View.OnClickListener, dispatches each click by the
 * id of the clicked view. Two ids copy the database asset to a path from ActivityHelper, with the
 * boolean choosing the path. Three other ids start the query, table-list or map activity. An id
 * matching none of the five does nothing.
 */
package com.velvidex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallevio.prismandroid.R;
import com.velvidex.utilities.ActivityHelper;
import com.velvidex.utilities.AssetHelper;

import java.io.IOException;

/**
 * The main class of the VelviDex database application.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "com.velvidex.activities.MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velvidex_accueil);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.velvidex_copie_interne) {
			try {
				// The false flag asks ActivityHelper for the internal path; an IOException from
				// the copy becomes an alert, and the screen stays open.
				AssetHelper.CopyAsset(this, ActivityHelper.getPath(this, false), getString(R.string.velvidex_base));
			} catch (IOException e) {
				ActivityHelper.showAlert(this, getString(R.string.velvidex_copie_impossible));
			}
		}
		else 
			if (v.getId() == R.id.velvidex_copie_externe) {
				try {
					// Same copy with the true flag for the external path, and the same alert on
					// failure.
					AssetHelper.CopyAsset(this, ActivityHelper.getPath(this, true), getString(R.string.velvidex_base));
				} catch (IOException e) {
					ActivityHelper.showAlert(this, getString(R.string.velvidex_copie_impossible));
				}
			}
			else 
				if (v.getId() == R.id.velvidex_requete) {
					startActivity(new Intent(this, TestActivity.class));
				}
				else 
					if (v.getId() == R.id.velvidex_liste_tables) {
							startActivity(new Intent(this, TableListActivity.class));
					}
					else 
						if (v.getId() == R.id.velvidex_ouvrir_carte) {
							startActivity(new Intent(this, MappingActivity.class));
						}
	}
}
