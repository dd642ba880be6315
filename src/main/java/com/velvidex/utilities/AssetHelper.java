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
     * Copies the asset {@code asset} into the folder {@code chemin} under the same name, replacing a
     * previous copy. The copy is written aside then renamed, so a failed copy leaves no partial file.
     *
     * @throws IOException when the folder is missing (null) or cannot be made, or the copy fails
     */
    public static void CopyAsset(Context c, String chemin, String asset) throws IOException {
        if (chemin == null) {
            throw new IOException("Stockage indisponible");
        }
        File dossier = new File(chemin);
        if (!dossier.isDirectory() && !dossier.mkdirs()) {
            throw new IOException("Dossier impossible à créer : " + chemin);
        }
        File cible = new File(dossier, asset);
        File temporaire = new File(dossier, asset + ".tmp");
        try (InputStream in = c.getAssets().open(asset);
             OutputStream out = new FileOutputStream(temporaire)) {
            byte[] tampon = new byte[8192];
            int lus;
            while ((lus = in.read(tampon)) > 0) {
                out.write(tampon, 0, lus);
            }
        } catch (IOException e) {
            temporaire.delete();
            throw e;
        }
        if (!temporaire.renameTo(cible)) {
            temporaire.delete();
            throw new IOException("Copie impossible vers " + cible);
        }
    }
}
