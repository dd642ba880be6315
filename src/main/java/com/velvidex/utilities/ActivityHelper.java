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
     * Folder of the application's files: internal storage, or external storage when {@code externe};
     * null when the external storage is not available.
     */
    public static String getPath(Context c, boolean externe) {
        File dossier = externe ? c.getExternalFilesDir(null) : c.getFilesDir();
        return dossier == null ? null : dossier.getAbsolutePath();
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
     * Path of the copied database {@code nom}, looked for in internal storage then in external
     * storage; null when it has not been copied.
     */
    public static String getDataBase(Context c, String nom) {
        for (boolean externe : new boolean[] {false, true}) {
            String dossier = getPath(c, externe);
            if (dossier != null) {
                File base = new File(dossier, nom);
                if (base.isFile()) {
                    return base.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
