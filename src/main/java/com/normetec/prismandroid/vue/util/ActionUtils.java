/*
 * Runs a screen's action after a timed message, and shows an event's fiche as a dialog of text
 * fields. lancer chains two delayed posts on the main looper: the first shows the message after
 * delai, the second dismisses it after duree and calls the action back. The fiche variants take
 * their field names from the "champsImportants" setting and share one private builder. On Valider
 * that builder writes each entered value back into the event's label or field map and relabels the
 * button it was given.
 */
package com.normetec.prismandroid.vue.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.vue.evenements.ActionEnCours;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the screens' actions and opens the event fiche.
 */
public final class ActionUtils {

    private ActionUtils() {
    }

    /**
     * Flags the action in progress, shows its title and message for duree ms after delai ms, then
     * calls back action(type, titre) and clears the flag.
     */
    public static void lancer(Activity activite, final ActionEnCours action, final int type, final String titre,
                              Button bouton, String message, int delai, int duree) {
        // Set at once, so aActionEnCours stays true through the delay and the display. For
        // example, delai 500 and duree 2000 keep the flag for about 2.5 s.
        action.setActionEnCours();
        // Using the main looper means the dialog is built and dismissed on the UI thread,
        // whichever thread calls lancer.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            final AlertDialog dialog = new AlertDialog.Builder(activite).setTitle(titre).setMessage(message).show();
            handler.postDelayed(() -> {
                dialog.dismiss();
                // The title is handed back as the action's data. The flag is cleared only after
                // action returns.
                action.action(type, titre);
                action.setActionTerminee();
            }, duree);
        }, delai);
    }

    /** The fiche of the event; automatique first moves it to the last GPS position. */
    public static void modificationEvenement(Activity activite, Evenement evenement, Button bouton, boolean automatique) {
        if (automatique) {
            // Moves the current intervention, through PrismUtils, to the last GPS position before
            // the fiche opens.
            PrismUtils.repositionnementInterventionEnCoursDernierePositionGps();
        }
        // Copied into a new list so the inserts leave the settings list untouched. For example,
        // "a,b" gives libelle, a, b, commentaire.
        List<String> champs = new ArrayList<>(PrismUtils.getListeParametre("champsImportants"));
        champs.add(0, "libelle");
        champs.add("commentaire");
        fiche(activite, evenement, bouton, champs);
    }

    /** Takes a photo for the event; the file is recorded in its "photos" field. */
    public static void modificationEvenementPrisePhoto(Activity activite, Evenement evenement, Button bouton) {
        // The file is named after the event's reference id in the temporary folder, so a later
        // photo of the same event reuses the same path.
        File photo = new File(PrismUtils.getCheminRepertoireTemporaire(), evenement.getIdReference() + ".jpg");
        // The camera app writes through a FileProvider content URI, and the intent flag grants it
        // write access.
        Uri uri = FileProvider.getUriForFile(activite, "com.normetec.prismandroid.rrf.provider", photo);
        // The path is recorded before the camera runs, whether or not a photo is then taken.
        evenement.getChamps().put("photos", photo.getAbsolutePath());
        activite.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }

    /** The fiche with only the important fields. */
    public static void modificationEvenementChampsImportants(Activity activite, Evenement evenement, Button bouton) {
        fiche(activite, evenement, bouton, PrismUtils.getListeParametre("champsImportants"));
    }

    private static void fiche(Activity activite, final Evenement evenement, final Button bouton, final List<String> champs) {
        // Without an event, no dialog is shown.
        if (evenement == null) {
            return;
        }
        LinearLayout formulaire = new LinearLayout(activite);
        formulaire.setOrientation(LinearLayout.VERTICAL);
        final List<EditText> saisies = new ArrayList<>();
        for (String champ : champs) {
            EditText saisie = new EditText(activite);
            saisie.setHint(champ);
            // "libelle" maps to the event's label and every other name to its entry in the field
            // map. A missing entry leaves the field empty.
            saisie.setText("libelle".equals(champ) ? evenement.getLibelle() : evenement.getChamps().get(champ));
            formulaire.addView(saisie);
            saisies.add(saisie);
        }
        new AlertDialog.Builder(activite)
                .setTitle(PrismUtils.getNature(evenement.getCodeNature()))
                .setView(formulaire)
                .setPositiveButton("Valider", (dialog, which) -> {
                    // champs and saisies share indices because both were filled in the same loop.
                    // Every field is written back, empty ones included, replacing earlier values.
                    for (int i = 0; i < champs.size(); i++) {
                        String valeur = saisies.get(i).getText().toString();
                        if ("libelle".equals(champs.get(i))) {
                            evenement.setLibelle(valeur);
                        } else {
                            evenement.getChamps().put(champs.get(i), valeur);
                        }
                    }
                    // When given, the button is relabelled the same way as the intervention lists:
                    // nature, label and time.
                    if (bouton != null) {
                        bouton.setText(PrismUtils.getLibelleDialogItemIntervention(evenement));
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }
}
