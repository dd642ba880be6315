/*
 * When its action runs, asks the server for a visit report PDF built from the stored reading
 * codes, writes the returned bytes to a temporary PDF file and starts a send intent sharing that
 * file through a FileProvider URI. The two action arguments are ignored and the result is always
 * false. Only a PDF that was fully written is shared; a missing response, a missing PDF or a write
 * failure ends the action silently apart from a log line.
 */
package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.normetec.prismandroid.model.Visite;
import com.normetec.prismandroid.model.echanges.RapportVisiteReponse;
import com.normetec.prismandroid.model.echanges.RapportVisiteRequete;
import com.normetec.prismandroid.service.HttpCommunication;
import com.normetec.prismandroid.vue.evenements.ActionEnCoursImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ActionEnCoursRapportVisite extends ActionEnCoursImpl {

    private static final String LOGCAT_TAG = "ACT_RAP_VISIT";

    private Context context;
    private Visite visite;
    private List<String> codesReleves;

    /**
     * Keeps references only; codesReleves must be non-null whenever a PDF comes back, because its
     * size goes into the message text.
     */
    public ActionEnCoursRapportVisite(Context context, List<String> codesReleves, Visite visite) {
        this.visite = visite;
        this.codesReleves = codesReleves;
        this.context = context;
    }

    @Override
    public boolean action(int codeRetour, Object contenu) {

        HttpCommunication communication = new HttpCommunication();

        RapportVisiteRequete requete = new RapportVisiteRequete();
        requete.setListeCodesReleves(codesReleves);

        // The response object is returned directly, so this call does not return until the server
        // has answered.
        RapportVisiteReponse rapport = communication.mailRapportVisite(requete);

        if (rapport != null && rapport.getPdf() != null) {

            File fichierPdf = null;
            try {
                // creation du fichier temporaire
                fichierPdf = File.createTempFile("prism-rapport-visite-tx-neuf", ".pdf", new File(PrismUtils.getCheminRepertoireTemporaire()));
                // createTempFile already creates an empty file, so this branch only runs if that
                // file has vanished in between.
                if (!fichierPdf.exists()) {
                    fichierPdf.createNewFile();
                }

                // recuperer le tableau de byte qui represente le rapport pdf
                byte[] bytePdf = rapport.getPdf();

                // ecriture du fichier temporaire
                try (FileOutputStream fos = new FileOutputStream(fichierPdf)) {
                    fos.write(bytePdf);
                }

            } catch (Exception e) {
                // An unwritten report is not shared.
                Log.e(LOGCAT_TAG, "Rapport de visite non écrit", e);
                // Resetting to null makes the share step below skip a partly written or empty
                // file.
                fichierPdf = null;
            }

            if (fichierPdf != null) {

                // partage du rapport pdf
                Intent intent = new Intent(Intent.ACTION_SEND);
                // setFlags replaces any earlier flags; the grant lets the receiving app open the
                // content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT, getLibelleRapport());
                // For example, three reading codes give the text "3 relevé(s)".
                intent.putExtra(Intent.EXTRA_TEXT, codesReleves.size() + " relevé(s)");

                intent.setType("application/pdf");

                // The authority must match a FileProvider declared for the app whose paths cover
                // the temporary directory, otherwise getUriForFile throws, and that exception is
                // not caught here.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.normetec.prismandroid.rrf.provider", fichierPdf));
                context.startActivity(intent);
            }

        }
        return false;
    }

    /**
     * Uses the visit's toString as the subject unless the visit is null or prints as an empty
     * string, in which case a fixed label is used.
     */
    private String getLibelleRapport() {
        StringBuffer libelle = new StringBuffer();

        if (visite != null && !visite.toString().isEmpty()) libelle.append(visite.toString());
        else libelle.append("Export des relevés");

        return libelle.toString();
    }
}
