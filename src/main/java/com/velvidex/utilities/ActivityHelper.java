package com.velvidex.utilities;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

/**
 * Storage places and alerts shared by the VelviDex screens.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Folder of the application's files: internal storage, or external storage when {@code external};
	 * null when the external storage is not available.
	 */
	public static String getPath(Context c, boolean external) {
		// getExternalFilesDir returns null when external storage is unavailable; that null is
		// passed on.
		File folder = external ? c.getExternalFilesDir(null) : c.getFilesDir();
		return folder == null ? null : folder.getAbsolutePath();
	}

	/** Shows {@code message} in an alert closed by its button. */
	public static void showAlert(Context c, String message) {
		new AlertDialog.Builder(c)
				.setTitle("VelviDex")
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Path of the copied database {@code name}, looked for in internal storage then in external
	 * storage; null when it has not been copied.
	 */
	public static String getDataBase(Context c, String name) {
		// Internal storage is searched first, so a copy there hides one in external storage.
		for (boolean external : new boolean[] {false, true}) {
			String folder = getPath(c, external);
			if (folder != null) {
				File db = new File(folder, name);
				// isFile means a folder with that name does not count as the database.
				if (db.isFile()) {
					return db.getAbsolutePath();
				}
			}
		}
		return null;
	}
}
