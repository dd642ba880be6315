/*
 * Shows a dialog with one numeric field per patrol parameter, each hinted with its label. On
 * Valider, each entered text is stored in its parameter and, when the location service is bound,
 * journaled as "label : value" with the current time; the follow-up Runnable then runs. The three
 * entry points differ only in the parameter list and in what follows validation: nothing, quitting
 * through the host activity, or one of three intervention moves chosen by request code.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of patrol parameters (kilometres...). Each value validated is journaled through the
 * location service; then the screen goes on as the caller asked.
 */
public final class SaisieParametres {

    /**
     * Static entry points only; no instance is created.
     */
    private SaisieParametres() {
    }

    /** The optional parameters of the module. */
    public static void saisieParametresOptionsModule() {
        // Nothing follows validation; the dialog simply closes.
        saisie(PrismUtils.getPrismActivity(), PrismUtils.getParametresPatrouilleOptionnels(), null);
    }

    /** The summary parameters, then the application closes. */
    public static void saisieParametresOptionsModuleEtQuitter() {
        // Quitting happens only after Valider. Annuler leaves the service taken and the
        // application open.
        saisie(PrismUtils.getPrismActivity(), PrismUtils.getParametresPatrouilleOptionnels(),
                () -> PrismAndroidActivity.getInstance().quitter());
    }

    /**
     * The end-of-activity parameters; once validated, 501 goes on with a new intervention, 502
     * resumes the patrol and 503 the on-call duty.
     */
    public static void saisieParametresFinModuleIntervention(Activity activite, List<ParametrePatrouille> parametres,
                                                            final int requestCode) {
        // The cast requires the caller to be the intervention screen. It runs before the dialog is
        // built, so a caller of another type fails at once rather than on validation.
        final ActionInterventionActivity ecran = (ActionInterventionActivity) activite;
        saisie(activite, parametres, () -> {
            // Any other request code still stores and journals the values, but the follow-up does
            // nothing.
            if (requestCode == 501) {
                ecran.nouvelleIntervention(true);
            } else if (requestCode == 502) {
                ecran.finIntervention(null, false);
                ecran.reprisePatrouille(null);
            } else if (requestCode == 503) {
                ecran.finIntervention(null, false);
                ecran.repriseAstreinte();
            }
        });
    }

    private static void saisie(Activity activite, final List<ParametrePatrouille> parametres, final Runnable suite) {
        LinearLayout formulaire = new LinearLayout(activite);
        formulaire.setOrientation(LinearLayout.VERTICAL);
        final List<EditText> champs = new ArrayList<>();
        for (ParametrePatrouille parametre : parametres) {
            EditText champ = new EditText(activite);
            champ.setHint(parametre.getLibelle());
            // Opens a numeric keyboard, but the value is stored as text, which is empty when the
            // agent leaves the field blank.
            champ.setInputType(InputType.TYPE_CLASS_NUMBER);
            formulaire.addView(champ);
            champs.add(champ);
        }
        new AlertDialog.Builder(activite)
                .setTitle("Saisie des paramètres")
                .setView(formulaire)
                .setPositiveButton("Valider", (dialog, which) -> {
                    LocalisationService.LocalisationBinder service = PrismApplication.getServiceLocalisation();
                    // Fields and parameters share an index because both lists were filled in the
                    // same loop.
                    for (int i = 0; i < parametres.size(); i++) {
                        ParametrePatrouille parametre = parametres.get(i);
                        parametre.setValeur(champs.get(i).getText().toString());
                        // Without a bound location service the values are still stored, just not
                        // journaled.
                        if (service != null) {
                            service.ajoutCommentaire(parametre.getLibelle() + " : " + parametre.getValeur(),
                                    System.currentTimeMillis());
                        }
                    }
                    if (suite != null) {
                        suite.run();
                    }
                })
                .setNegativeButton("Annuler", null)
                .show();
    }
}
