/*
 * Writes each message to logcat at error level and appends it, with a dd/MM/yyyy HH:mm:ss
 * timestamp, to prism/prism.log under the internal files. The method is synchronized, so
 * concurrent callers never interleave their lines.
 */
package com.normetec.prismandroid.logs;

import android.util.Log;

import com.normetec.prismandroid.PrismApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The application's error log: prism/prism.log in the internal files.
 */
public final class PrismLogs {

    private PrismLogs() {
    }

    public static synchronized void log(String message) {
        Log.e("PrismLogs", message);
        File dossier = new File(PrismApplication.getInstance().getFilesDir(), "prism");
        // The mkdirs result is ignored; if the folder is missing, FileWriter throws an
        // IOException, which is caught below.
        dossier.mkdirs();
        try (FileWriter fichier = new FileWriter(new File(dossier, "prism.log"), true)) {
            fichier.write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + message + "\n");
        } catch (IOException e) {
            Log.e("PrismLogs", "Journal impossible a ecrire", e);
        }
    }
}
