package com.velvidex.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped in the application's assets.
 */
public final class AssetHelper {

	private AssetHelper() {
	}

	/**
	 * Copies the asset {@code asset} into the folder {@code path} under the same name, replacing a
	 * previous copy.
	 *
	 * @throws IOException when the folder is missing (null) or cannot be made, or the copy fails
	 */
	public static void CopyAsset(Context c, String path, String asset) throws IOException {
		if (path == null) {
			throw new IOException("Stockage indisponible");
		}
		File folder = new File(path);
		// mkdirs returns false for a folder that already exists, so isDirectory is tested first to
		// avoid a false failure.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Dossier impossible à créer : " + path);
		}
		try (InputStream in = c.getAssets().open(asset);
				OutputStream out = new FileOutputStream(new File(folder, asset))) {
			byte[] buffer = new byte[8192];
			int read;
			// Copies 8 KB per round until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}
}
