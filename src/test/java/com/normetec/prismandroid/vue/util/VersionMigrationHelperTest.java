package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.normetec.prismandroid.PrismApplication;
import com.tallevio.prismandroid.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Start of PRISM after an upgrade from a version below 58027 (Android 11+ here): the prism and
 * carto folders move from external to internal app storage, once.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionMigrationHelperTest {

    @Test
    public void dossiersDeplacesUneFoisApresMiseAJour() throws Exception {
        PrismApplication app = (PrismApplication) RuntimeEnvironment.getApplication();
        // The -1 default makes a missing key fail the checks instead of passing by chance.
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The first start (a fresh install) recorded the manifest's version code.
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("last_version_code", -1));

        // What a 5.8.026 install left behind.
        prefs.edit().clear().putInt("last_version_code", 58026).commit();
        File externe = app.getExternalFilesDir(null);
        ecrire(new File(externe, "prism/prism.db"), "base");
        ecrire(new File(externe, "carto/fonds/plan.map"), "plan");
        // An existing file in the internal carto folder keeps that folder from moving.
        File bloquant = new File(app.getFilesDir(), "carto/ancien.map");
        ecrire(bloquant, "ancien");

        // carto can't move while the internal folder holds another file: the version waits.
        app.onCreate();
        // prism still moved on the first try: each folder moves on its own, and a blocked one
        // doesn't hold back the other.
        assertEquals("base", lire(new File(app.getFilesDir(), "prism/prism.db")));
        assertTrue(new File(externe, "carto/fonds/plan.map").exists());
        // The recorded version stays below 58027, so the next start runs the migration again.
        assertEquals(58026, prefs.getInt("last_version_code", -1));

        // The next start tries carto again.
        bloquant.delete();
        app.onCreate();
        assertEquals("plan", lire(new File(app.getFilesDir(), "carto/fonds/plan.map")));
        // The moved folders are gone from external storage, not copied.
        assertFalse(new File(externe, "prism").exists());
        assertFalse(new File(externe, "carto").exists());
        // The current version is recorded only once both folders have moved.
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("last_version_code", -1));

        // Next start: nothing moves any more.
        File reste = new File(externe, "prism/nouveau.txt");
        ecrire(reste, "x");
        app.onCreate();
        // With the current version recorded, a new file in external prism stays put.
        assertTrue(reste.exists());
        assertFalse(new File(app.getFilesDir(), "prism/nouveau.txt").exists());
    }

    private static void ecrire(File fichier, String texte) throws Exception {
        fichier.getParentFile().mkdirs();
        Files.writeString(fichier.toPath(), texte);
    }

    private static String lire(File fichier) throws Exception {
        return Files.readString(fichier.toPath());
    }
}
