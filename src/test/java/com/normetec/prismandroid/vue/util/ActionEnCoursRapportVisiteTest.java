/*
 * Checks the visit report action in two cases. With a central server started through Hote, action
 * returns false, writes one PDF to the temp folder and starts an ACTION_SEND share whose stream is
 * a content URI from the app's FileProvider. With no server started, nothing is shared or written.
 * The share's subject is the visit title, and its text counts the reading codes, so two codes give
 * "2 relevé(s)".
 */
package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.normetec.prismandroid.model.Visite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import com.normetec.prismandroid.Hote;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.serveur.ServeurCentral;

/**
 * The visit report: codes sent to the central server (stand-in on the settings' port), PDF
 * written to the temp folder and shared through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionEnCoursRapportVisiteTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity, whose
     * shadow records the intents it starts.
     */
    private final Activity activite = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Lists temp-folder files whose names start with the report prefix. listFiles returns null
     * when the folder does not exist.
     */
    private File[] rapportsEcrits() {
        return new File(PrismUtils.getCheminRepertoireTemporaire())
                .listFiles((dossier, nom) -> nom.startsWith("prism-rapport-visite"));
    }

    @Test
    public void rapportEcritEtPartage() throws Exception {
        ServeurCentral serveur = Hote.lancerServeur();
        try {
            assertFalse(new ActionEnCoursRapportVisite(activite, Arrays.asList("VD-1", "VG-2"),
                    new Visite("Visite du pont de la Saône")).action(0, null));
        } finally {
            // The server is stopped before the checks, so the share and the PDF must already exist
            // when action returns.
            serveur.stop();
        }

        // Takes the first intent the activity started.
        Intent partage = shadowOf(activite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, partage.getAction());
        // The typed two-argument getParcelableExtra, available from API 33.
        Uri uri = partage.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("com.normetec.prismandroid.rrf.provider", uri.getAuthority());
        assertEquals("Visite du pont de la Saône", partage.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("2 relevé(s)", partage.getStringExtra(Intent.EXTRA_TEXT));

        File[] pdf = rapportsEcrits();
        assertEquals(1, pdf.length);
        // The shared URI's last segment names the written file, so the share points at that PDF.
        assertEquals(uri.getLastPathSegment(), pdf[0].getName());
        // The first four bytes, read as ISO-8859-1, must be the PDF header "%PDF".
        assertEquals("%PDF", new String(Files.readAllBytes(pdf[0].toPath()), 0, 4, "ISO-8859-1"));
    }

    @Test
    public void serveurMuetRienEcritNiPartage() {
        // No server is started here.
        new ActionEnCoursRapportVisite(activite, Arrays.asList("VD-1"), null).action(0, null);

        assertNull(shadowOf(activite).getNextStartedActivity());
        File[] pdf = rapportsEcrits();
        // A null listing means the folder was never created, which counts as zero reports.
        assertEquals(0, pdf == null ? 0 : pdf.length);
    }
}
