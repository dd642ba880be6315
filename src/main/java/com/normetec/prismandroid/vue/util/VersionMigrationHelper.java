/*
 * Compares the version code stored in the "app_prefs" preferences with the installed one and,
 * after an upgrade on Android 11 or later from a version below a threshold, moves the "prism" and
 * "carto" folders from the external app files directory to the internal files directory. Each
 * folder gets its own done flag, so folders already moved are skipped, and the stored version only
 * advances once every folder has succeeded, so failed folders are retried on the next call. Moving
 * tries a rename first and falls back to a recursive copy, a file count check and deletion of the
 * source. Any exception is caught and logged.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionMigrationHelper {

    /**
     * Missing value reads as -1, so a first run always counts as an upgrade.
     */
    private static final String PREF_LAST_VERSION = "last_version_code";
    /**
     * Used as a prefix; the per-folder key is, for example, "folder_migration_done_prism".
     */
    private static final String PREF_MIGRATION_DONE = "folder_migration_done";

    /**
     * Any stored version below this, including -1 for no stored value, triggers the folder
     * migration on Android 11 or later.
     */
    private static final int VERSION_PRISM_CHANGEMENT_REPERTOIRE_STOCKAGE = 58_027;
    /**
     * Names are resolved against both getExternalFilesDir(null) and getFilesDir().
     */
    private static final String[] DOSSIERS_A_DEPLACER = {
            "prism",
            "carto",
            // ajoute ici d'autres dossiers si besoin
    };

    /**
     * Never throws. Example: stored 58000, installed 58030, API 30: migration runs; if "prism"
     * moves but "carto" fails, the version is not saved, and the next call retries only "carto"
     * since "prism" is flagged.
     */
    public static void checkAndMigrate(Context context) {
        try {
            Log.d("[VMIGHLP]","check version for migration --  ");
            if (context != null) {
                    SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    int lastVersion = prefs.getInt(PREF_LAST_VERSION, -1);
                    // If the package lookup fails this is -1, so lastVersion < currentVersion is
                    // false and nothing runs.
                    int currentVersion = getCurrentVersionCode(context);

                Log.d("[VMIGHLP]","check version ok --  " + lastVersion + " / " + currentVersion);
                    if (lastVersion < currentVersion) {
                        boolean termine = true;
                        // Below API 30 termine stays true, so the version is recorded without
                        // moving anything.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            // Android 10 ou inférieur : rien à faire, on saute la migration
                            Log.d("[VMIGHLP]","build version trop ancienne  ");
                        } else {
                            if (lastVersion < VERSION_PRISM_CHANGEMENT_REPERTOIRE_STOCKAGE) {
                                termine = migrateExternalToFilesDir(context);
                            }
                        }

                        // Met à jour la version pour la prochaine fois, une fois chaque dossier migré
                        if (termine) {
                            prefs.edit().putInt(PREF_LAST_VERSION, currentVersion).apply();
                        }
                    }
            } else {
                Log.e("[VMIGHLP]","context null --  ");
            }
        } catch(Exception e) {
            Log.e("[VMIGHLP]","err migration données " + (context == null ? "context null": "context ok"), e);
        }
    }

    private static boolean migrateExternalToFilesDir(Context context) {
        boolean termine = true;
        for (String dossier : DOSSIERS_A_DEPLACER) {
            // The non-short-circuit &= still attempts every folder after one fails.
            termine &= migrateExternalToFilesDir(context, dossier);
        }
        return termine;
    }

    /**
     * Déplace un dossier externe vers le dossier interne.
     */
    private static boolean migrateExternalToFilesDir(Context context, String nomDossier) {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // un indicateur par dossier, pour que chaque dossier soit migré
        String cleMigration = PREF_MIGRATION_DONE + "_" + nomDossier;
        if (prefs.getBoolean(cleMigration, false)) return true;

        File oldDir = new File(context.getExternalFilesDir(null), nomDossier);
        File newDir = new File(context.getFilesDir(), nomDossier);

        // No old folder, as on a fresh install, counts as done and is flagged so it is not checked
        // again.
        if (!oldDir.exists()) {
            Log.i("PhotoMigration", "Rien à migrer, ancien dossier absent - "+nomDossier);
            prefs.edit().putBoolean(cleMigration, true).apply();
            return true;
        }

        try {
            boolean success = moveDirectory(oldDir, newDir);
            if (success) {
                Log.i("PhotoMigration", "Dossier migré, chemins mis à jour -- "+nomDossier);
                prefs.edit().putBoolean(cleMigration, true).apply();
                return true;
            } else {
                Log.e("PhotoMigration", "Échec de la migration du dossier, réessai au prochain lancement");
            }
        } catch (IOException e) {
            Log.e("PhotoMigration", "Erreur migration dossier -- "+nomDossier, e);
            // Erreur I/O, on réessaiera au prochain lancement
        }
        // Returning false leaves the folder's flag unset, which also keeps the stored version from
        // advancing.
        return false;
    }

    /**
     * Déplace tout le contenu du dossier source dans le dossier de destination.
     * Essaie d'abord renameTo(), sinon fait une copie fichier par fichier.
     * Retourne true si succès.
     */
    private static boolean moveDirectory(File source, File dest) throws IOException {
        // Tentative rapide : même volume = renaming ultra rapide
        if (source.renameTo(dest)) {
            // renameTo reports failure by returning false rather than throwing, and then the copy
            // path below runs.
            return true;
        }

        // Sinon, copie récursive
        copyDirectoryRecursive(source, dest);

        // Vérifie que le nombre de fichiers correspond
        int countSource = countFiles(source);
        // Only regular files are counted, recursively, with no size or content check; files
        // already present in dest before the copy raise its count, so the counts differ and the
        // source is kept.
        int countDest = countFiles(dest);

        if (countSource == countDest) {
            // suppression de l'ancien dossier
            deleteDirectoryRecursive(source);
            return true;
        } else {
            Log.e("PhotoMigration", "Nombre de fichiers différent après copie: " + countSource + " vs " + countDest);
            return false;
        }
    }

    /**
     * Copie récursive des fichiers et dossiers de source vers dest.
     */
    private static void copyDirectoryRecursive(File source, File dest) throws IOException {
        if (!dest.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
            // below throws an IOException that reaches migrateExternalToFilesDir.
            dest.mkdirs();
        }

        File[] files = source.listFiles();
        // listFiles returns null for an unreadable path or a non-directory, and then nothing is
        // copied.
        if (files != null) {
            for (File file : files) {
                File destFile = new File(dest, file.getName());
                if (file.isDirectory()) {
                    copyDirectoryRecursive(file, destFile);
                } else {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    // Compte le nombre de fichiers (récursif)
    private static int countFiles(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        // An unreadable or missing directory counts as zero files.
        if (files == null) return 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += countFiles(f);
            } else {
                count++;
            }
        }
        return count;
    }

    // Suppression récursive du dossier
    private static void deleteDirectoryRecursive(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    deleteDirectoryRecursive(f);
                else
                    f.delete();
            }
        }
        // File.delete removes a directory only when it is empty, so this fails if any child could
        // not be deleted.
        dir.delete();
    }

    private static int getCurrentVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code is narrowed to int, keeping only its low 32 bits.
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
