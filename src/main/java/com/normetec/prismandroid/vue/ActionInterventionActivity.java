/*
 * Guides an agent through the timed steps of an intervention: where the alert came from,
 * departure, arrival on site, departure from site, return, end and a new intervention. The step
 * sits in etatIntervention and is copied into the shared actions map of
 * IdentificationControleurFactory, where onCreate reads it back. A click on the main button runs
 * clicActionEnCours, which records the step, then getProchaineAction picks the next one and
 * miseAJourEtatInformation redraws. Timestamps go through selectionnerAction or the clic* helpers
 * into that map, the agents' parameters and the comment log of the LocalisationService bound in
 * onResume and released in onPause. PrismUtils.aActionIntervention keys decide which steps exist.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.logs.PrismLogs;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.scoop.ScoopUtils;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.ProfilUtils;
import com.tallevio.prismandroid.R;

import gls.outils.GLS;
import gls.outils.GLSDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ActionInterventionActivity extends Activity {
    /**
     * Step codes held in etatIntervention. The value -1 means no step yet, and every switch below
     * treats it like ETAT_CHOIX_PROVENANCE. The next step is never simply the code plus one:
     * getProchaineAction skips steps whose action key is not configured, so from
     * ETAT_CHOIX_PROVENANCE the flow can go straight to ETAT_ARRIVEE_SUR_SITE.
     */
    public static final int ETAT_CHOIX_PROVENANCE = 0;
    public static final int ETAT_DEPART_DOMICILE = 1;
    public static final int ETAT_DEPART_INTERVENTION = 2;
    public static final int ETAT_ARRIVEE_SUR_SITE = 3;
    public static final int ETAT_CHAMPS_IMPORTANTS = 4;
    public static final int ETAT_DEPART_DU_SITE = 5;
    public static final int ETAT_RETOUR_CENTRE = 6;
    public static final int ETAT_DEPART_CENTRE = 7;
    public static final int ETAT_RETOUR_DOMICILE = 8;
    public static final int ETAT_ARRIVEE_DOMICILE = 9;
    public static final int ETAT_FIN_INTERVENTION = 10;
    /**
     * These two codes sit outside the 0 to 10 sequence. getProchaineAction has no case for either,
     * so it returns -1 from them; ETAT_NOUVELLE_INTERVENTION is also the fallback next step after
     * departure from site when none of the return or end actions is configured.
     */
    public static final int ETAT_CHOIX_REALISATEUR = 90;
    public static final int ETAT_NOUVELLE_INTERVENTION = 100;
    /**
     * Key of the step both in the shared actions map and in the Bundle written by
     * onSaveInstanceState.
     */
    public static final String ETAT_INTERVENTION = "etatIntervention";
    public static final String LOGCAT_TAG = "ActInterActivity";
    // UI
    private Button bProvenance;
    private Button bDebutIntervention;
    private Button bReprise;
    private Button bDepart;
    private Button bNouvelleIntervention;
    private Button bActionEnCours;
    private Button bFicheEvenement, bAnnuleIntervention;
    private Button bReleve, bArrivee, bFinIntervention;
    private TextView tvTitre, tvLibelleEtatIntervention;
    private EditText commentaire;
    private Spinner spinnerCommentaireIntervention;
    /**
     * Current step code. Changes made through passerAAction, resterActiviteIntervention,
     * clicNouvelleIntervention and afficherDialogQuitter also copy it into the shared actions map,
     * which onCreate reads back; onRestoreInstanceState sets only the field.
     */
    private int etatIntervention;
    private LinearLayout layoutEnTete, layoutDeroule, layoutAnnulationReleve;
    private LinearLayout layoutApresIntervention;
    private Button bValiderCommentaire;
    /**
     * Binder of the location service, null until connLocalisation receives the connection and
     * again after onPause or a disconnection. Every use in this class is guarded by a null test
     * and skips the service call when it is absent; ajoutCommentaire then only logs the text.
     */
    private LocalisationService.LocalisationBinder localisationService;
    /**
     * One connection object serves both bindService and unbindService, so the unbind in onPause
     * matches the bind made in connectLocalisationService.
     */
    final ServiceConnection connLocalisation = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
            localisationService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder iservice) {
            Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
            localisationService = (LocalisationService.LocalisationBinder) iservice;
        }
    };
    private static final int TAG_DATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionsinterventionactivity);

        bProvenance = findViewById(R.id.boutonProvenanceInformation);
        bDebutIntervention = findViewById(R.id.boutonDebutIntervention);
        bReprise = findViewById(R.id.boutonReprisePatrouille);
        bDepart = findViewById(R.id.boutonDepartDuSite);
        bNouvelleIntervention = findViewById(R.id.boutonNouvelleIntervention);
        bActionEnCours = findViewById(R.id.boutonActionEnCours);
        bFicheEvenement = findViewById(R.id.boutonFicheEvenement);
        bAnnuleIntervention = findViewById(R.id.boutonAnnulerIntervention);
        bReleve = findViewById(R.id.boutonReleveIntervention);
        bArrivee = findViewById(R.id.boutonArriveeSurSite);
        bFinIntervention = findViewById(R.id.boutonFinIntervention);
        tvTitre = findViewById(R.id.textViewTitreIntervention);
        layoutApresIntervention = findViewById(R.id.l3);
        layoutEnTete = findViewById(R.id.l0);
        layoutDeroule = findViewById(R.id.l1);
        layoutAnnulationReleve = findViewById(R.id.l2);
        // The stored step comes from the shared actions map, with -1 as fallback when none was
        // recorded, so a screen rebuilt during the same intervention resumes at its last step.
        etatIntervention = GLS.getInt(IdentificationControleurFactory.getInstance()
                .getActionsInterventions().get(ETAT_INTERVENTION), -1);
        // Three start paths: with no configured action, the trigger is stamped at once and the
        // flow jumps to arrival on site; with actions but no provenance chosen yet and no
        // automatic trigger, the provenance chooser opens; otherwise an empty state is moved to
        // the first configured step, and a stored arrival step may reopen the intervention list.
        if (!PrismUtils.aAucuneActionIntervention()) {
            if (IdentificationControleurFactory.getInstance().isProvenanceInformationSelectionnee()
                    || PrismUtils.aActionIntervention("saisieDeclenchementAutomatique")) {
                // First entry for this intervention: the provenance flag is set first, and the
                // guidance or choice offer is made with the old value -1, before the first step
                // replaces it. In the list path of proposerGuidageOuChoixIntervention, -1 turns
                // guidance off because it is not ETAT_ARRIVEE_SUR_SITE.
                if (etatIntervention == -1) {
                    IdentificationControleurFactory.getInstance()
                            .setProvenanceInformationSelectionnee(true);
                    proposerGuidageOuChoixIntervention(etatIntervention, true);
                    etatIntervention = getPremiereActionIntervention();
                    IdentificationControleurFactory.getInstance().getActionsInterventions()
                            .put(ETAT_INTERVENTION, etatIntervention);

                } else {
                    // Coming back at the arrival step with no current intervention, the
                    // intervention list is shown again, with guidance taken from the 'guidage'
                    // key.
                    if (etatIntervention == ETAT_ARRIVEE_SUR_SITE
                            && PrismUtils.aActionIntervention("choixIntervention")) {
                        if (!PrismUtils.aInterventionEnCours()) {
                            PrismUtils.afficherChoixInterventions(ActionInterventionActivity.this,
                                    PrismUtils.aActionIntervention("guidage"),
                                    false, true);
                        }
                    }
                }
            } else {
                // clicActionEnCours at step 0 opens the provenance chooser, then at once moves
                // etatIntervention on to the next configured step; the dialog is answered
                // afterwards, while the screen already shows that next step.
                etatIntervention = ETAT_CHOIX_PROVENANCE;
                clicActionEnCours();
            }

        } else {
            // No action configured: the trigger time is stamped with no provenance. Setting
            // ETAT_ARRIVEE_SUR_SITE and clicking then records the arrival, and
            // getProchaineAction(3) gives ETAT_DEPART_DU_SITE, which is the step shown.
            selectionnerAction(bProvenance, null, null,
                    "dateDeclenchementIntervention");
            IdentificationControleurFactory.getInstance().setProvenanceInformationSelectionnee(true);
            etatIntervention = ETAT_ARRIVEE_SUR_SITE;
            clicActionEnCours();
        }

        // Drawn only once the start path above has settled etatIntervention; the listeners set up
        // below do not change the step.
        miseAJourEtatInformation();
        bAnnuleIntervention.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                afficherDialogAnnulerIntervention();
            }
        });
        // Relief button: with 'releve' and optional patrol parameters, a tap opens the parameter
        // entry and a long press asks to confirm the relief; without those parameters a tap asks
        // for the confirmation. With only 'agents' and parameters, a tap opens the entry.
        // isAfficheActionReleve shows the button for these same cases.
        if (PrismUtils.aActionIntervention("releve")) {
            if (!GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels())) {
                bReleve.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        afficherDialogReleveIntervention();
                        return true;
                    }
                });
                bReleve.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SaisieParametres.saisieParametresOptionsModule();
                    }
                });
                bReleve.setText(R.string.libelleAgentsReleveIntervention);
            } else {
                bReleve.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        afficherDialogReleveIntervention();
                    }
                });
                bReleve.setText(R.string.libelleReleveIntervention);
            }
        } else if (PrismUtils.aActionIntervention("agents")) {
            if (!GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels())) {
                bReleve.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SaisieParametres.saisieParametresOptionsModule();
                    }
                });
            }
        }

        bActionEnCours.setBackground(PrismUtils.getPrismActivity().getDrawable(
                R.drawable.btn_background_topbar_activated));
        // In long-click mode a long press performs the step (or skips it) and a tap only asks for
        // confirmation; otherwise a tap performs it. In both modes a non-performer at the
        // departure step who may skip actions gets ignorerCetteAction instead, as decided by
        // ignoreDepartDuSiteIntervention.
        if (PrismUtils.estClicLong("mce.intervention.cliclong")) {
            bActionEnCours.setTypeface(null, Typeface.BOLD);
            bActionEnCours.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // estActionClicLongInterventionIgnore turns every long press into a skip,
                    // whatever the step.
                    if (PrismUtils.estActionClicLongInterventionIgnore()
                            || ignoreDepartDuSiteIntervention()) {
                        ignorerCetteAction();
                    } else {
                        clicActionEnCours();
                    }
                    return true;
                }

            });
            bActionEnCours.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!ignoreDepartDuSiteIntervention()) {
                        afficherDialogActionEnCours(bActionEnCours.getText().toString());
                    } else {
                        ignorerCetteAction();
                    }
                }
            });
        } else {

            bActionEnCours.setTypeface(null, Typeface.NORMAL);
            bActionEnCours.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!ignoreDepartDuSiteIntervention()) {
                        clicActionEnCours();
                    } else {
                        ignorerCetteAction();
                    }
                }
            });
        }

        // A tap opens the current intervention's form or, without one, the intervention choice in
        // its non-nearby form; a long press clears both the label on this button and the current
        // intervention itself.
        bFicheEvenement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PrismUtils.aInterventionEnCours()) {
                    ouvrirFiche();
                } else {
                    choixIntervention(false);
                }
            }
        });
        bFicheEvenement.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                effacerInformationIntervention();
                PrismUtils.effacerEvenementInterventionEnCours();
                return true;
            }
        });
        // In ESH mode the event button is hidden when the 'intervh' nature is not available.
        if (PrismUtils.estEnESH()) {
            if (PrismUtils.getNature("intervh") == null) {
                bFicheEvenement.setVisibility(View.GONE);
            }
        }
        bNouvelleIntervention.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nouvelleInterventionAvecSaisieParametres();
            }
        });
        // Long press on the provenance button opens a date picker first, then the provenance
        // chooser.
        bProvenance.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                choixProvenance(true);
                return true;
            }
        });
        // Long press on the restart-of-patrol button stamps the chosen time and hands the
        // intervention back to the patrol module through reprisePatrouille.
        bReprise.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ChoixDateHeure(ActionInterventionActivity.this) {
                    public void action(Calendar cal) {
                        reprisePatrouille(cal);
                    }
                };
                return true;
            }
        });
        // These long presses record a chosen date and time by calling the step methods directly;
        // etatIntervention does not move. With a non-null Calendar, arriveeSurSite and
        // departDuSite skip their follow-up dialogs, and selectionnerAction sets tag_date_modif to
        // true.
        bArrivee.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ChoixDateHeure(ActionInterventionActivity.this) {
                    public void action(Calendar cal) {
                        arriveeSurSite(cal);
                    }
                };
                return true;
            }
        });
        bDebutIntervention.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ChoixDateHeure(ActionInterventionActivity.this) {
                    public void action(Calendar cal) {
                        debutIntervention(cal);
                    }
                };
                return true;
            }
        });
        // A tap stamps the end with the current time; finIntervention(Calendar) passes
        // quitterPrism true, so the application is also asked to quit, as it is after the long
        // press below.
        bFinIntervention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finIntervention(null);
            }
        });
        bFinIntervention.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ChoixDateHeure(ActionInterventionActivity.this) {
                    public void action(Calendar cal) {
                        finIntervention(cal);
                    }
                };
                return true;
            }
        });
        bDepart.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                new ChoixDateHeure(ActionInterventionActivity.this) {
                    public void action(Calendar cal) {
                        departDuSite(cal);
                    }
                };
                return true;
            }
        });
        // The restart-of-patrol button shows only during a patrol with the 'dateDebutPatrouille'
        // action; onResume repeats the same test, and both initialiserAction and aActionPatrouille
        // depend on this visibility.
        if (!IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
            bReprise.setVisibility(View.GONE);
        } else {
            if (!PrismUtils.aActionIntervention("dateDebutPatrouille")) {
                bReprise.setVisibility(View.GONE);
            } else {
                bReprise.setVisibility(View.VISIBLE);
            }
        }
        tvTitre.setText(R.string.titreIntervention);
        gestionAffichageActions();
    }

    /**
     * True only at the departure-from-site step, for an agent who is not the performer, when
     * skipping actions is allowed; the main button then skips instead of recording.
     */
    private boolean ignoreDepartDuSiteIntervention() {
        return etatIntervention == ETAT_DEPART_DU_SITE && !PrismUtils.estRealisateurIntervention()
                && PrismUtils.aActionInterventionIgnore();
    }

    protected void ouvrirFiche() {
        ouvrirFiche(false);
    }

    /**
     * The flag goes unchanged to ActionUtils.modificationEvenement; only the repositioning paths
     * of ouvrirFicheEvenement and its dialog pass true.
     */
    protected void ouvrirFiche(boolean automatique) {
        ActionUtils.modificationEvenement(ActionInterventionActivity.this,
                PrismUtils.getInterventionEnCours(), bFicheEvenement, automatique);
    }

    protected void ouvrirFicheAjoutDdp() {
        PrismUtils.ajouterEvenement(ActionInterventionActivity.this,
                PrismUtils.getInterventionEnCours(), null, true);
    }

    protected void ouvrirFicheAjoutPhoto() {
        ActionUtils.modificationEvenementPrisePhoto(ActionInterventionActivity.this,
                PrismUtils.getInterventionEnCours(), bFicheEvenement);
    }

    /**
     * The message is anchored to the main step button before the current intervention's form opens
     * on its important fields.
     */
    protected void ouvrirFicheChampsImportants() {
        AfficheMessage.affiche(ActionInterventionActivity.this, bActionEnCours,
                getString(R.string.saisieChampsImportants));
        ActionUtils.modificationEvenementChampsImportants(ActionInterventionActivity.this,
                PrismUtils.getInterventionEnCours(), bFicheEvenement);
    }

    private boolean aActionPatrouille() {
        return bReprise.getVisibility() == View.VISIBLE;
    }

    /**
     * Mirrors the listener setup in onCreate: 'releve' alone is enough, while 'agents' needs at
     * least one optional patrol parameter.
     */
    private boolean isAfficheActionReleve() {
        if (PrismUtils.aActionIntervention("releve")) {
            return true;
        }
        if (PrismUtils.aActionIntervention("agents")
                && !GLS.estVide(PrismUtils.getParametresPatrouilleOptionnels())) {
            return true;
        }
        return false;
    }

    /**
     * Shows or hides each step button according to the configured intervention actions.
     * miseAJourEtatInformation may later hide layoutDeroule and layoutAnnulationReleve again
     * depending on the step.
     */
    private void gestionAffichageActions() {
        if (PrismUtils.aActionIntervention("noAfficheDeroule")) {
            layoutDeroule.setVisibility(View.GONE);
        } else {
            layoutDeroule.setVisibility(View.VISIBLE);
        }
        // Each date button is shown only when its own action key is configured, so a hidden button
        // is also skipped later by initialiserAction.
        bProvenance.setVisibility(PrismUtils
                .aActionIntervention("dateDeclenchementIntervention") ? View.VISIBLE
                : View.GONE);

        bDebutIntervention.setVisibility(PrismUtils
                .aActionIntervention("dateDebutIntervention") ? View.VISIBLE
                : View.GONE);
        bArrivee.setVisibility(PrismUtils.aActionIntervention("dateArriveeSite") ? View.VISIBLE
                : View.GONE);
        bDepart.setVisibility(PrismUtils.aActionIntervention("dateDepartSite") ? View.VISIBLE
                : View.GONE);
        bReleve.setVisibility(isAfficheActionReleve() ? View.VISIBLE : View.GONE);
        // noFiche hides the main step button itself, and noCancel the cancel button.
        if (PrismUtils.aActionIntervention("noFiche")) {
            bActionEnCours.setVisibility(View.GONE);

        } else {
            bActionEnCours.setVisibility(View.VISIBLE);

        }
        if (PrismUtils.aActionIntervention("noCancel")) {
            bAnnuleIntervention.setVisibility(View.GONE);

        } else {
            bAnnuleIntervention.setVisibility(View.VISIBLE);

        }
        bFinIntervention.setVisibility(PrismUtils
                .aActionIntervention("dateFinIntervention") ? View.VISIBLE
                : View.GONE);
    }

    public void choixProvenance(boolean avecDate) {
        choixProvenance(avecDate, true);
    }

    /**
     * With a date, the picker runs first and its Calendar is kept for the provenance chooser; an
     * empty choice then records nothing. Without a date, an empty or null choice is still recorded
     * as an empty provenance, which stamps the trigger time.
     */
    public void choixProvenance(boolean avecDate, final boolean choixIntervention) {
        if (avecDate) {
            new ChoixDateHeure(this) {
                public void action(final Calendar cal) {
                    new ChoixProvenance(ActionInterventionActivity.this) {
                        public void action(String provenance) {
                            if (provenance != null && !provenance.isEmpty()) {
                                ActionInterventionActivity.this.choixProvenance(cal, provenance,
                                        choixIntervention);
                            }
                        }
                    };
                }
            };
        } else {
            new ChoixProvenance(this) {

                @Override
                public void action(String provenance) {
                    if (provenance != null && !provenance.isEmpty()) {
                        ActionInterventionActivity.this.choixProvenance(null, provenance, choixIntervention);
                    } else {
                        ActionInterventionActivity.this.choixProvenance(null, "", choixIntervention);
                    }
                }
            };
        }
    }

    /**
     * The provenance text is stored under 'declenchementIntervention', which
     * majActionsIntervention later reads back. The intervention list is offered only for the
     * immediate path (no Calendar), when that choice is configured and nothing is in progress;
     * guidance is asked for only when no 'dateDebutIntervention' step comes before arrival.
     */
    public void choixProvenance(Calendar cal, String provenance, boolean choixIntervention) {
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("declenchementIntervention", provenance);
        selectionnerAction(bProvenance, cal, provenance,
                "dateDeclenchementIntervention");
        if (cal == null && choixIntervention && PrismUtils.aActionIntervention("choixIntervention")
                && !PrismUtils.aInterventionEnCours()) {
            PrismUtils.afficherChoixInterventions(ActionInterventionActivity.this,
                    !PrismUtils.aActionIntervention("dateDebutIntervention")
                            && PrismUtils.aActionIntervention("guidage"),
                    false, true);
        }
        // The display is refreshed only on the first provenance choice; afterwards the flag stays
        // set and later choices just restamp the button.
        if (!IdentificationControleurFactory.getInstance().isProvenanceInformationSelectionnee()) {
            miseAJourEtatInformation();
            IdentificationControleurFactory.getInstance().setProvenanceInformationSelectionnee(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Android calls onRestoreInstanceState after onCreate, so the value saved here replaces
        // the one onCreate read from the shared map.
        outState.putInt(ETAT_INTERVENTION, etatIntervention);
        super.onSaveInstanceState(outState);
    }

    private void afficherDialogChangementDate(Button bouton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mise à jour horodatage");

        builder.setMessage("êtes-vous sûr de vouloir changer l'horodatage de "
                + bouton.getContentDescription() + " ?");
        builder.setPositiveButton("Changer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
            }
        });

        builder.show();

    }

    /**
     * Confirmation used in long-click mode; validating runs the step. The skip button is offered
     * when skipping is allowed, except for the performer at the arrival or departure step, who has
     * to record those.
     */
    private void afficherDialogActionEnCours(String libelle) {
        AlertDialog.Builder dialogue = new AlertDialog.Builder(ActionInterventionActivity.this);
        dialogue.setTitle(R.string.prochaineAction);
        dialogue.setMessage(getString(R.string.valideProchaineAction) + libelle + " ?");
        dialogue.setPositiveButton(R.string.valider, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicActionEnCours();
            }
        });
        if (PrismUtils.aActionInterventionIgnore()
                && (!PrismUtils.estRealisateurIntervention() || !estEtatArriveeOuDepartDuSite())) {
            dialogue.setNeutralButton(R.string.ignore, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignorerCetteAction();
                }
            });
        }
        dialogue.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        PrismUtils.afficherDialog(ActionInterventionActivity.this, dialogue.create(), 400, 20);
    }

    /**
     * Three ways out after a false alarm or cancellation. The positive button starts a new
     * intervention. During a patrol the neutral button records the end without quitting and then
     * resumes the on-call duty if one is running, the patrol otherwise; with no patrol it keeps
     * the agent in the module at the return-to-centre or end step. The negative button records the
     * end and quits.
     */
    private void afficherDialogFinIntervention() {
        AlertDialog.Builder alertDialogFinIntervention = new AlertDialog.Builder(ActionInterventionActivity.this);

        alertDialogFinIntervention.setTitle(R.string.titreDialogfinIntervention);
        alertDialogFinIntervention.setMessage(R.string.choixActionFinIntervention);

        alertDialogFinIntervention.setPositiveButton(R.string.commencerNouvelleIntervention,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nouvelleInterventionAvecSaisieParametres();
                    }
                });
        if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
            if (PrismUtils.aAstreinteEnCours()) {
                alertDialogFinIntervention.setNeutralButton(R.string.reprendreAstreinte,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finIntervention(null, false);
                                repriseAstreinte();
                            }
                        });
            } else {
                alertDialogFinIntervention.setNeutralButton(R.string.reprendrePatrouille,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finIntervention(null, false);
                                reprisePatrouille(null);
                            }
                        });
            }

        } else {

            alertDialogFinIntervention.setNeutralButton(
                    PrismUtils.getString(R.string.resterEnActivite) + " "
                            + PrismUtils.getLibelleModuleMetier(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resterActiviteIntervention();
                        }
                    });
        }
        alertDialogFinIntervention.setNegativeButton(
                PrismUtils.getString(R.string.terminerActivite) + " "
                        + PrismUtils.getLibelleModuleMetier() + " et quitter PRISM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finIntervention(null, true);
                    }
                });
        PrismUtils.afficherDialog(ActionInterventionActivity.this,
                alertDialogFinIntervention.create(), 400, 20);
    }

    /**
     * Same layout as afficherDialogFinIntervention, with return choices. The return-to-centre and
     * return-home choices stamp the return and then advance with clicProchaineAction; when
     * skipping is allowed the negative button opens afficherDialogQuitterRetourDomicile instead.
     */
    private void afficherDialogRetourCei() {
        AlertDialog.Builder alertDialogRetourCei = new AlertDialog.Builder(ActionInterventionActivity.this);

        alertDialogRetourCei.setTitle(R.string.titreDialogfinIntervention);
        alertDialogRetourCei.setMessage(R.string.choixActionFinIntervention);
        alertDialogRetourCei.setPositiveButton(R.string.commencerNouvelleIntervention,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nouvelleInterventionAvecSaisieParametres();
                    }
                });
        if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
            if (PrismUtils.aAstreinteEnCours()) {
                alertDialogRetourCei.setNeutralButton(R.string.reprendreAstreinte,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finIntervention(null, false);
                                repriseAstreinte();
                            }
                        });
            } else {
                alertDialogRetourCei.setNeutralButton(R.string.reprendrePatrouille,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finIntervention(null, false);
                                reprisePatrouille(null);
                            }
                        });
            }

        }

        else {
            alertDialogRetourCei.setNeutralButton(
                    PrismUtils.getString(R.string.retourCentre),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // When reached through the main button at departure, clicActionEnCours
                            // has already moved etatIntervention on, for example to
                            // ETAT_RETOUR_CENTRE, and estDerniereAction reads that field, not the
                            // argument. With none of 'dateRetourDomicile', 'dateArriveeDomicile'
                            // or 'dateFinIntervention' configured it is last and
                            // clicDerniereAction runs; otherwise the next step follows.
                            clicRetourCentre();
                            clicProchaineAction(ETAT_RETOUR_CENTRE);
                        }
                    });
        }
        if (!PrismUtils.aActionInterventionIgnore()) {
            alertDialogRetourCei.setNegativeButton(
                    PrismUtils.getString(R.string.retourDomicileDialog),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clicRetourDomicile();
                            clicProchaineAction(ETAT_RETOUR_DOMICILE);
                        }
                    });
        } else {
            alertDialogRetourCei.setNegativeButton(
                    PrismUtils.getString(R.string.finmissionintervention),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            afficherDialogQuitterRetourDomicile();
                        }
                    });
        }
        PrismUtils.afficherDialog(ActionInterventionActivity.this,
                alertDialogRetourCei.create(), 400, 20);
    }

    /**
     * Stamps leaving home with the current time. Unlike selectionnerAction it sets no tag or
     * border on a date button: the time goes to the agents' parameters through GLSDate, to the
     * shared actions map as milliseconds, and as a comment linked to the current intervention. The
     * clic* helpers below follow the same pattern for their own keys.
     */
    private void clicDepartDomicile() {
        bActionEnCours.setText(R.string.departDomicile);
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateDepartDomicile",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateDepartDomicile", t);
        ajoutCommentaire(getString(R.string.departDomicile), t,
                PrismUtils.getInterventionEnCours());
    }

    private void clicRetourCentre() {
        bActionEnCours.setText(R.string.retourCentre);
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateRetourCentre",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateRetourCentre", t);
        ajoutCommentaire(getString(R.string.retourCentre), t, PrismUtils.getInterventionEnCours());
    }

    private void clicRetourDomicile() {
        bActionEnCours.setText(R.string.retourDomicile);
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateRetourDomicile",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateRetourDomicile", t);
        ajoutCommentaire(getString(R.string.retourDomicile), t,
                PrismUtils.getInterventionEnCours());
    }

    private void clicArriveeDomicile() {
        bActionEnCours.setText(R.string.arriveeDomicile);
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateArriveeDomicile",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateArriveeDomicile", t);
        ajoutCommentaire(getString(R.string.arriveeDomicile), t,
                PrismUtils.getInterventionEnCours());
    }

    /**
     * Writes 'dateFinIntervention' directly, so unlike finIntervention it neither restamps
     * bFinIntervention nor copies the time to 'dateArriveeDomicile', and it never quits.
     */
    private void clicFinIntervention() {
        bActionEnCours.setText(R.string.finIntervention);
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateFinIntervention",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateFinIntervention", t);
        ajoutCommentaire(getString(R.string.finIntervention), t,
                PrismUtils.getInterventionEnCours());
    }

    private void clicDepartCentre() {
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        PrismUtils.miseAJourParametresInterventionAgents(
                "dateDepartCentre",
                GLSDate.toDate(GLSDate.toDate(t)));
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("dateDepartCentre", t);
        ajoutCommentaire(getString(R.string.departCentre), t, PrismUtils.getInterventionEnCours());

    }

    /**
     * 'Yes' records the end and quits. 'No' first switches to ETAT_NOUVELLE_INTERVENTION and
     * redraws, then records the end without quitting, the same sequence as
     * clicNouvelleIntervention.
     */
    private void afficherDialogQuitter() {
        AlertDialog.Builder alertDialogQuitter = new AlertDialog.Builder(ActionInterventionActivity.this);

        // On affecte un titre à notre AlertDialog
        alertDialogQuitter.setTitle("Fin de l'intervention");
        // On affecte un message à notre AlertDialog
        alertDialogQuitter.setMessage(R.string.quitterPrismApresIntervention);
        // On paramètre le bouton
        alertDialogQuitter.setPositiveButton(R.string.ouiQuitter,
                new DialogInterface.OnClickListener() {
                    // Au clic sur le bouton, on ferme ActionIntervention
                    public void onClick(DialogInterface dialog, int which) {
                        finIntervention(null, true);
                    }
                });
        // On paramètre le bouton de fermeture
        alertDialogQuitter.setNegativeButton(R.string.nonRester,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etatIntervention = ETAT_NOUVELLE_INTERVENTION;
                        IdentificationControleurFactory.getInstance().getActionsInterventions()
                                .put(ETAT_INTERVENTION, etatIntervention);

                        miseAJourEtatInformation();
                        finIntervention(null, false);
                    }
                });

        PrismUtils.afficherDialog(ActionInterventionActivity.this, alertDialogQuitter.create(), 400, 25);

    }

    /**
     * 'Yes' goes through clicDerniereAction(true): without 'recapParametres' that records the end
     * and quits with no further question. The other button stamps the return home and advances
     * from there.
     */
    private void afficherDialogQuitterRetourDomicile() {
        AlertDialog.Builder alertDialogQuitter = new AlertDialog.Builder(ActionInterventionActivity.this);

        // On affecte un titre à notre AlertDialog
        alertDialogQuitter.setTitle("Fin de l'intervention");
        // On affecte un message à notre AlertDialog
        alertDialogQuitter.setMessage(R.string.quitterPrismApresIntervention);
        // On paramètre le bouton
        alertDialogQuitter.setPositiveButton(R.string.ouiQuitter,
                new DialogInterface.OnClickListener() {
                    // Au clic sur le bouton, on ferme ActionIntervention
                    public void onClick(DialogInterface dialog, int which) {
                        clicDerniereAction(true);

                    }
                });
        // On paramètre le choix retour domicile
        alertDialogQuitter.setNegativeButton(R.string.retourDomicileDialog,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clicRetourDomicile();
                        clicProchaineAction(ETAT_RETOUR_DOMICILE);
                    }
                });

        PrismUtils.afficherDialog(ActionInterventionActivity.this, alertDialogQuitter.create(), 400, 25);

    }

    /**
     * Keeps the screen on a later step instead of ending: return to centre when that action
     * exists, the end step otherwise. No time is recorded here.
     */
    public void resterActiviteIntervention() {
        if (PrismUtils.aActionIntervention("dateRetourCentre")) {
            etatIntervention = ETAT_RETOUR_CENTRE;
        } else {
            etatIntervention = ETAT_FIN_INTERVENTION;
        }
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put(ETAT_INTERVENTION, etatIntervention);
        miseAJourEtatInformation();
    }

    /**
     * Used when an end step exists but no return step: the follow-up panel replaces the cancel and
     * relief row, and the end button is hidden.
     */
    private void afficherInterfaceSuiteIntervention() {
        layoutApresIntervention.setVisibility(View.VISIBLE);
        layoutAnnulationReleve.setVisibility(View.GONE);
        bFinIntervention.setVisibility(View.GONE);
    }

    /**
     * Offers to mark the event as treated or as made safe. With no current intervention it goes
     * straight to the departure dialog.
     */
    private void afficherDialogEvenementMiseEnSecurite() {
        final Evenement evenement = PrismUtils.getInterventionEnCours();
        if (evenement == null) {
            afficherDialogDepartDuSite();
            return;
        }
        AlertDialog.Builder alertDialogMiseEnSecurite = new AlertDialog.Builder(ActionInterventionActivity.this);
        alertDialogMiseEnSecurite.setTitle(R.string.titreEvenementTermine);
        // On affecte un message à notre AlertDialog
        alertDialogMiseEnSecurite.setMessage(R.string.messageEvenementMisEnSecurite);
        // On paramètre le bouton
        alertDialogMiseEnSecurite.setPositiveButton(R.string.interventionTerminee,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the event treated, then logs the choice against the current
                        // intervention; the negative button only logs. Both continue to
                        // afficherDialogDepartDuSite.
                        PrismUtils.traiterEvenement(evenement);
                        testLocalisationService();
                        if (localisationService != null) {
                            localisationService.ajoutCommentaire(
                                    getString(R.string.interventionTerminee),
                                    System.currentTimeMillis(), PrismUtils.getInterventionEnCours());
                        }
                        afficherDialogDepartDuSite();
                    }
                });
        alertDialogMiseEnSecurite.setNegativeButton(R.string.miseEnSecurite,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        testLocalisationService();
                        if (localisationService != null) {
                            localisationService.ajoutCommentaire(
                                    getString(R.string.miseEnSecurite),
                                    System.currentTimeMillis(), PrismUtils.getInterventionEnCours());
                        }
                        afficherDialogDepartDuSite();
                    }
                });
        PrismUtils.afficherDialog(ActionInterventionActivity.this, alertDialogMiseEnSecurite.create(), 400);
    }

    /**
     * Offers one closing action, chosen in this order: close the event when the profile allows it,
     * else mark it treated when that state is active, else unpublish it if published. If none
     * applies, the method returns without showing anything and without reaching
     * afficherDialogDepartDuSite. 'No' goes on to that dialog, leaving the event as it is.
     */
    private void afficherDialogEvenementTermine() {
        final Evenement evenement = PrismUtils.getInterventionEnCours();
        if (evenement == null) {
            afficherDialogDepartDuSite();
            return;
        }

        AlertDialog.Builder alertDialogEvenementTermine = new AlertDialog.Builder(ActionInterventionActivity.this);
        // On affecte un titre à notre AlertDialog
        alertDialogEvenementTermine.setTitle(R.string.titreEvenementTermine);
        // On affecte un message à notre AlertDialog
        if (ProfilUtils.peutCloturerEvenement(evenement)) {
            alertDialogEvenementTermine.setMessage(R.string.messageEvenementTermine);
            // On paramètre le bouton
            alertDialogEvenementTermine.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PrismUtils.terminerEvenement(evenement);
                            afficherDialogDepartDuSite();
                        }
                    });
        } else if (PrismUtils.estEtatEvenementTraiteActive()) {
            alertDialogEvenementTermine.setMessage(R.string.messageEvenementTraite);
            // On paramètre le bouton
            alertDialogEvenementTermine.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PrismUtils.traiterEvenement(evenement);
                            afficherDialogDepartDuSite();
                        }
                    });
        } else if (evenement.isPublie()) {
            alertDialogEvenementTermine.setMessage(R.string.messageEvenementDepublie);
            // On paramètre le bouton
            alertDialogEvenementTermine.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PrismUtils.depublieEvenement(evenement);
                            afficherDialogDepartDuSite();
                        }
                    });
        } else {
            return;
        }
        alertDialogEvenementTermine.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                afficherDialogDepartDuSite();
            }
        });
        PrismUtils.afficherDialog(ActionInterventionActivity.this, alertDialogEvenementTermine.create(), 400, 25);
    }

    private void afficherInterfaceIntervention() {
        layoutApresIntervention.setVisibility(View.GONE);
        layoutDeroule.setVisibility(View.VISIBLE);
        layoutAnnulationReleve.setVisibility(View.VISIBLE);
    }

    /**
     * Shown after departure during a patrol. Resuming or starting anew first opens the
     * end-of-service or end-of-activity parameter entry when such parameters exist, each button
     * passing its own code; with none, it acts at once. The last button ends now and quits when no
     * return to centre is configured, or else jumps straight to ETAT_RETOUR_CENTRE without
     * stamping it.
     */
    private void afficherDialogReprisePatrouille() {
        AlertDialog.Builder alertDialogReprisePatrouille = new AlertDialog.Builder(ActionInterventionActivity.this);
        alertDialogReprisePatrouille.setTitle(R.string.titreReprisePatrouille);
        alertDialogReprisePatrouille.setMessage(R.string.messageReprisePatrouille);
        // On paramètre le bouton de reprise
        if (PrismUtils.aAstreinteEnCours()) {
            alertDialogReprisePatrouille.setNeutralButton(R.string.reprendreAstreinte,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            List<ParametrePatrouille> listParametres = PrismUtils.getParametresPatrouilleFinService();
                            if (listParametres != null && !listParametres.isEmpty()) {
                                SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this, listParametres, 503);
                            } else {
                                finIntervention(null, false);
                                repriseAstreinte();
                            }

                        }
                    });
        } else {
            alertDialogReprisePatrouille.setNeutralButton(R.string.reprendrePatrouille,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            List<ParametrePatrouille> listParametres = PrismUtils.getParametresPatrouilleFinActivite();
                            if (listParametres != null && !listParametres.isEmpty()) {
                                SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this, listParametres, 502);
                            } else {
                                finIntervention(null, false);
                                reprisePatrouille(null);
                            }

                        }
                    });
        }
        // On paramètre le bouton
        alertDialogReprisePatrouille.setPositiveButton(R.string.commencerNouvelleIntervention,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        List<ParametrePatrouille> listParametres = PrismUtils.getParametresPatrouilleFinActivite();
                        if (listParametres != null && !listParametres.isEmpty()) {
                            SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this, listParametres, 501);
                        } else {
                            nouvelleIntervention(true);
                        }

                    }
                });
        // le dernier bouton depend de la date retour centre
        if (!PrismUtils.aActionIntervention("dateRetourCentre")) {
            // 1 - terminer et nouvelle intervention
            alertDialogReprisePatrouille.setNegativeButton(
                    R.string.terminerPatrouilleEtNouvelleIntervention,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finIntervention(GLSDate.maintenant(), true);
                        }
                    });
        } else
        // 2 - retour centre
        {
            alertDialogReprisePatrouille.setNegativeButton(R.string.retourCentre,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            passerAAction(ETAT_RETOUR_CENTRE);

                        }
                    });
        }
        PrismUtils.afficherDialog(ActionInterventionActivity.this,
                alertDialogReprisePatrouille.create(), 400, 19);
    }

    private void clicActionEnCours() {
        clicActionEnCours(etatIntervention);

    }

    /**
     * Performs the action for the given step, then, only after leaving home or at the start of the
     * intervention, offers guidance or a choice, and finally advances. The one caller passes
     * etatIntervention, which matters because estDerniereAction reads the field rather than the
     * argument.
     */
    private void clicActionEnCours(int etat) {
        switch (etat) {
            case ETAT_CHOIX_REALISATEUR:
                afficherDialogChoixRealisateur(false);
                break;
            case ETAT_CHOIX_PROVENANCE:
                choixProvenance(false);
                break;
            case -1:
                choixProvenance(false);
                break;
            case ETAT_DEPART_DOMICILE:
                clicDepartDomicile();
                break;
            case ETAT_DEPART_INTERVENTION:
                debutIntervention(null);
                break;
            case ETAT_ARRIVEE_SUR_SITE:
                arriveeSurSite(null);
                break;
            // At ETAT_CHAMPS_IMPORTANTS the main button records the departure that was held back
            // at step 5 while the fields were empty, together with its follow-up dialogs.
            case ETAT_CHAMPS_IMPORTANTS:
                departDuSite(null);
                break;
            case ETAT_DEPART_DU_SITE:
                // Example: the performer with important fields required and still empty gets the
                // fields form instead of a departure stamp; getProchaineAction(5) then gives
                // ETAT_CHAMPS_IMPORTANTS under the same test, and onResume clicks again once the
                // fields are filled. A non-performer records the departure regardless.
                if (!PrismUtils.aActionInterventionChampsImportants()
                        || PrismUtils.verifierSaisieChampsImportants()) {
                    departDuSite(null);
                } else if (!PrismUtils.estRealisateurIntervention()) {
                    departDuSite(null);
                } else {
                    saisieChampsImportant();
                }
                break;
            case ETAT_RETOUR_CENTRE:
                clicRetourCentre();
                break;
            case ETAT_DEPART_CENTRE:
                break;
            case ETAT_RETOUR_DOMICILE:
                clicRetourDomicile();
                break;
            case ETAT_ARRIVEE_DOMICILE:
                clicArriveeDomicile();
                break;
            case ETAT_FIN_INTERVENTION:
                clicFinIntervention();
                break;
            case ETAT_NOUVELLE_INTERVENTION:
                nouvelleInterventionAvecSaisieParametres();
                break;
        }
        // The offer uses the step just performed, before it is advanced.
        if (peutProposerChoixIntervention(etat)) {
            proposerGuidageOuChoixIntervention(etat, false);
        }
        clicProchaineAction(etat);
    }

    /**
     * As in clicActionEnCours, the end test looks at etatIntervention, while the next step is
     * computed from etat.
     */
    private void clicProchaineAction(int etat) {
        if (!estDerniereAction(etat)) {
            passerALaProchaineAction(etat);
        } else {
            clicDerniereAction();
        }
    }

    /**
     * Skips the current step without stamping it: a comment and a toast name the skipped label,
     * the departure follow-up dialogs still run when the step is departure from site, and the flow
     * advances exactly as after a performed step.
     */
    private void ignorerCetteAction() {
        long t = GregorianCalendar.getInstance().getTimeInMillis();
        ajoutCommentaire(getString(R.string.actionIgnoree) + bActionEnCours.getText().toString(), t,
                PrismUtils.getInterventionEnCours());
        AfficheMessage.affiche(this, null, getString(R.string.actionIgnoree)
                + bActionEnCours.getText().toString());
        executerDialogApresAction();
        if (!estDerniereAction(etatIntervention)) {
            passerALaProchaineAction();
        } else {
            clicDerniereAction();
        }

    }

    private void executerDialogApresAction() {

        // Unlike actionApresDepartDuSite, 'finAutoIntervention' leads to the closing dialog here
        // in ESH mode too.
        if (etatIntervention == ETAT_DEPART_DU_SITE) {
            if (PrismUtils.aActionIntervention("finAutoIntervention")) {
                afficherDialogEvenementTermine();
            } else if (PrismUtils.aActionIntervention("miseEnSecurite")) {
                afficherDialogEvenementMiseEnSecurite();
            } else {
                afficherDialogDepartDuSite();
            }
        }
    }

    private void passerALaProchaineAction() {
        passerALaProchaineAction(etatIntervention);
    }

    private void passerALaProchaineAction(int etat) {
        passerAAction(getProchaineAction(etat));

    }

    /**
     * Single setter for a step change: field, shared map, then redraw. No time is recorded, so a
     * jump made with it, as by the return-to-centre choice of afficherDialogReprisePatrouille or
     * by jeneRealisePasLintervention, leaves that step unstamped.
     */
    private void passerAAction(int etat) {
        etatIntervention = etat;
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put(ETAT_INTERVENTION, etatIntervention);
        miseAJourEtatInformation();
    }

    private void clicDerniereAction() {
        clicDerniereAction(false);
    }

    /**
     * Closing sequence. With 'recapParametres' the parameter entry opens, the current intervention
     * and the whole shared map are cleared, and clicNouvelleIntervention then writes back only the
     * new-intervention step and the end time. Otherwise the end is recorded and the application
     * quits when auto-quit is set or no question is wanted; else afficherDialogQuitter asks.
     */
    private void clicDerniereAction(boolean sansPropositionQuitter) {
        if (PrismUtils.aActionIntervention("recapParametres")) {
            SaisieParametres.saisieParametresOptionsModuleEtQuitter();
            PrismUtils.effacerEvenementInterventionEnCours();
            IdentificationControleurFactory.getInstance().getActionsInterventions().clear();
            clicNouvelleIntervention();
        } else if (PrismUtils.quitterAutoApresFinIntervention() || sansPropositionQuitter) {
            finIntervention(null);
        } else {
            afficherDialogQuitter();
        }
    }

    /**
     * Disables the button and dims its compound icons to alpha 50 out of 255, or restores full
     * alpha. mutate() gives the button its own drawable state, so dimming does not spread to other
     * views that share the same resource.
     */
    private void activerBouton(Button bouton, boolean etat) {
        bouton.setEnabled(etat);
        Drawable[] drawables = bouton.getCompoundDrawables();

        for (Drawable d : drawables) {
            if (d != null) {
                if (etat) {
                    d.mutate().setAlpha(255);
                } else {
                    d.mutate().setAlpha(50);
                }
            }
        }
    }

    /**
     * True exactly at the arrival on site and departure from site states.
     */
    private boolean estEtatArriveeOuDepartDuSite() {
        return etatIntervention == ETAT_DEPART_DU_SITE || etatIntervention == ETAT_ARRIVEE_SUR_SITE;
    }

    /**
     * Next configured step after etat; the order of the tests sets the priority. Example with only
     * 'dateDepartDomicile' and 'dateRetourCentre' configured: -1 gives 1, 1 gives 3, 3 gives 5, 5
     * gives 6, and 6 gives -1, though at 6 estDerniereAction is true so clicDerniereAction runs
     * instead.
     */
    private int getProchaineAction(int etat) {
        switch (etat) {
            case -1:
            case ETAT_CHOIX_PROVENANCE:
                if (PrismUtils.aActionIntervention("dateDepartDomicile")) {
                    return ETAT_DEPART_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateDebutIntervention")) {
                    return ETAT_DEPART_INTERVENTION;
                }
                return ETAT_ARRIVEE_SUR_SITE;

            case ETAT_DEPART_DOMICILE:
                if (!PrismUtils.aActionIntervention("dateDebutIntervention")) {
                    return ETAT_ARRIVEE_SUR_SITE;
                }
                return ETAT_DEPART_INTERVENTION;

            case ETAT_DEPART_INTERVENTION:
                return ETAT_ARRIVEE_SUR_SITE;
            case ETAT_ARRIVEE_SUR_SITE:
                return ETAT_DEPART_DU_SITE;
            case ETAT_CHAMPS_IMPORTANTS:
                if (PrismUtils.aActionIntervention("dateRetourCentre")) {
                    return ETAT_RETOUR_CENTRE;
                }
                if (PrismUtils.aActionIntervention("dateRetourDomicile")) {
                    return ETAT_RETOUR_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    return ETAT_ARRIVEE_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateFinIntervention")) {
                    return ETAT_FIN_INTERVENTION;
                }
                return ETAT_NOUVELLE_INTERVENTION;
            case ETAT_FIN_INTERVENTION:
                return ETAT_NOUVELLE_INTERVENTION;

            case ETAT_DEPART_DU_SITE:
                // A performer with required, still empty important fields is sent to
                // ETAT_CHAMPS_IMPORTANTS first; the same return chain as for that step follows
                // from there.
                if (PrismUtils.aActionInterventionChampsImportants()
                        && !PrismUtils.verifierSaisieChampsImportants()
                        && PrismUtils.estRealisateurIntervention()) {
                    return ETAT_CHAMPS_IMPORTANTS;
                }
                if (PrismUtils.aActionIntervention("dateRetourCentre")) {
                    return ETAT_RETOUR_CENTRE;
                }
                if (PrismUtils.aActionIntervention("dateRetourDomicile")) {
                    return ETAT_RETOUR_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    return ETAT_ARRIVEE_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateFinIntervention")) {
                    return ETAT_FIN_INTERVENTION;
                }
                return ETAT_NOUVELLE_INTERVENTION;
            case ETAT_RETOUR_CENTRE:
                if (PrismUtils.aActionIntervention("dateRetourDomicile")) {
                    return ETAT_RETOUR_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    return ETAT_ARRIVEE_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateFinIntervention")) {
                    return ETAT_FIN_INTERVENTION;
                }
                // Falling out of the switch returns -1, which miseAJourEtatInformation draws like
                // the provenance step.
                break;
            case ETAT_RETOUR_DOMICILE:
                if (PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    return ETAT_ARRIVEE_DOMICILE;
                }
                if (PrismUtils.aActionIntervention("dateFinIntervention")) {
                    return ETAT_FIN_INTERVENTION;
                }
                break;
            case ETAT_ARRIVEE_DOMICILE:
                if (PrismUtils.aActionIntervention("dateFinIntervention")) {
                    return ETAT_FIN_INTERVENTION;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    public void miseAjourInterventionEnCours(Evenement evenement, boolean guidage,
                                             boolean majActions) {
        // Refreshes the event button for the current intervention; with majActions the date
        // buttons are first restored from the shared map. The tag holds the id last shown, so the
        // toast appears only when the intervention changes. The nature icon sits left in landscape
        // and on top in portrait, and a null event clears the button.
        if (majActions) {
            majActionsIntervention();
        }
        if (evenement != null) {
            bFicheEvenement.setText(PrismUtils.getLibelleDialogItemIntervention(evenement));
            // Popup en cas de changement de l'intervention
            if (!GLS.egal(evenement.getIdReference(), bFicheEvenement.getTag()))
                Toast.makeText(this, "Intervention sur " + bFicheEvenement.getText(),
                        Toast.LENGTH_SHORT).show();
            bFicheEvenement.setTag(evenement.getIdReference());

            if (PrismUtils.estEnPaysage()) {
                bFicheEvenement.setCompoundDrawablesWithIntrinsicBounds(
                        PrismUtils.getNatureImage(evenement, 100, 100), null, null, null);
            } else {
                bFicheEvenement.setCompoundDrawablesWithIntrinsicBounds(null,
                        PrismUtils.getNatureImage(evenement, 100, 100), null, null);
            }
            if (guidage) {
                afficherDialogGuidageIntervention();
            }

        } else {
            effacerInformationIntervention();
        }
    }

    private void effacerInformationIntervention() {
        bFicheEvenement.setText(R.string.aucuneInterventionAffectee);
        bFicheEvenement.setCompoundDrawables(null, null, null, null);
    }

    private void miseAJourEtatInformation() {
        // Redraws for etatIntervention. Each case enables only the date buttons of steps already
        // passed: at arrival on site, for example, the provenance and start buttons are live while
        // arrival and departure stay dim. It also sets the main button's label and icon, the '_s'
        // icon on the left in landscape and the plain one on top in portrait. From the return
        // steps on, the step and cancel rows are hidden, and this method never shows them again.
        switch (etatIntervention) {
            case -1:
            case ETAT_CHOIX_PROVENANCE:
                activerBouton(bProvenance, false);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                bActionEnCours.setText(R.string.titreProvenanceInformation);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.provenance_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.provenance, 0, 0);
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_DEPART_DOMICILE:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                bActionEnCours.setText(R.string.departDomicile);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.depart_domicile_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.depart_domicile, 0, 0);
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_DEPART_INTERVENTION:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                // ESH mode uses its own labels and icons for start, arrival and departure.
                if (PrismUtils.estEnESH()) {
                    bActionEnCours.setText(R.string.departinterventionesh);
                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.debut_intervention_esh_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.debut_intervention_esh, 0, 0);
                    }
                } else {
                    bActionEnCours.setText(R.string.departintervention);
                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.debut_intervention_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.debut_intervention, 0, 0);
                    }
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_ARRIVEE_SUR_SITE:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, true);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                if (PrismUtils.estEnESH()) {
                    bActionEnCours.setText(R.string.arriveeSurSiteEsh);
                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.arrivee_camion_esh_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.arrivee_camion_esh, 0, 0);
                    }
                } else {
                    bActionEnCours.setText(R.string.arriveeSurSite);
                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.arrivee_camion_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.arrivee_camion, 0, 0);
                    }
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_CHAMPS_IMPORTANTS:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, true);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                bActionEnCours.setText(R.string.saisieChampsImportants);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.depart_camion_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.depart_camion, 0, 0);
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_DEPART_DU_SITE:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, true);
                activerBouton(bArrivee, true);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);

                if (PrismUtils.estEnESH()) {
                    bActionEnCours.setText(R.string.departDuSiteEsh);
                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.depart_camion_esh_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.depart_camion_esh, 0, 0);
                    }
                } else {
                    // Outside ESH the departure label depends on who performs the intervention: a
                    // non-performer sees the 'intervention terminated' label.
                    if (PrismUtils.estRealisateurIntervention()) {
                        bActionEnCours.setText(R.string.departDuSite);
                    } else {
                        bActionEnCours.setText(R.string.interventionTerminee);
                    }

                    if (PrismUtils.estEnPaysage()) {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.depart_camion_s, 0, 0, 0);
                    } else {
                        bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.depart_camion, 0, 0);
                    }

                }

                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_RETOUR_CENTRE:
                activerBouton(bProvenance, false);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                layoutDeroule.setVisibility(View.GONE);
                layoutAnnulationReleve.setVisibility(View.GONE);
                layoutApresIntervention.setVisibility(View.GONE);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.fin_intervention_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.fin_intervention, 0, 0);
                }
                bActionEnCours.setText(R.string.retourCentre);
                break;
            case ETAT_RETOUR_DOMICILE:
                activerBouton(bProvenance, false);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                layoutDeroule.setVisibility(View.GONE);
                layoutAnnulationReleve.setVisibility(View.GONE);
                layoutApresIntervention.setVisibility(View.GONE);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.retour_domicile_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.retour_domicile, 0, 0);
                }
                bActionEnCours.setText(R.string.retourDomicile);
                break;
            case ETAT_ARRIVEE_DOMICILE:
                activerBouton(bProvenance, false);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                layoutDeroule.setVisibility(View.GONE);
                layoutAnnulationReleve.setVisibility(View.GONE);
                layoutApresIntervention.setVisibility(View.GONE);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.arrivee_domicile_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.arrivee_domicile, 0, 0);
                }
                bActionEnCours.setText(R.string.arriveeDomicile);
                break;
            // Drawn like arrival on site, with the performer question as label.
            case ETAT_CHOIX_REALISATEUR:
                activerBouton(bProvenance, true);
                activerBouton(bDebutIntervention, true);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                bActionEnCours.setText(R.string.titreChoixRealisateur);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrivee_camion_s,
                            0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arrivee_camion,
                            0, 0);
                }
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_FIN_INTERVENTION:
                // Without 'dateDepartCentre' all four date buttons become editable again at this
                // step, while the restart-of-patrol button stays off and the new-intervention
                // button is hidden in either case.
                boolean aDepartCentre = PrismUtils.aActionIntervention("dateDepartCentre");
                // les actions restent desactivees quand le depart centre est gere
                boolean actionMAJ = !aDepartCentre;
                activerBouton(bProvenance, actionMAJ);
                activerBouton(bDebutIntervention, actionMAJ);
                activerBouton(bArrivee, actionMAJ);
                activerBouton(bDepart, actionMAJ);
                activerBouton(bReprise, false);
                if (aDepartCentre) {
                    layoutDeroule.setVisibility(View.GONE);
                    layoutAnnulationReleve.setVisibility(View.GONE);
                }
                bActionEnCours.setText(R.string.finIntervention);
                if (PrismUtils.estEnPaysage()) {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.fin_intervention_s, 0, 0, 0);
                } else {
                    bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.fin_intervention, 0, 0);
                }
                bNouvelleIntervention.setVisibility(View.GONE);
                layoutApresIntervention.setVisibility(View.GONE);
                break;
            case ETAT_NOUVELLE_INTERVENTION:
                activerBouton(bProvenance, false);
                activerBouton(bDebutIntervention, false);
                activerBouton(bArrivee, false);
                activerBouton(bDepart, false);
                activerBouton(bReprise, false);
                layoutDeroule.setVisibility(View.GONE);
                layoutAnnulationReleve.setVisibility(View.GONE);

                bActionEnCours.setText(R.string.nouvelleIntervention);
                // The new-intervention icon is always placed on top, whatever the orientation.
                bActionEnCours.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.menu_depart_intervention, 0, 0);
                layoutApresIntervention.setVisibility(View.GONE);

                break;
            // Any other code, such as ETAT_DEPART_CENTRE, leaves the screen as it was.
            default:
                break;

        }
    }

    /**
     * The neutral button "false alarm" calls fausseAlerte, and the negative button "intervention
     * cancelled" calls interventionAnnulee. Both end up in the same end-of-intervention dialog.
     */
    private void afficherDialogAnnulerIntervention() {

        AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
        alert.setTitle(R.string.titreAnnulerIntervention);
        alert.setMessage(R.string.messageAnnulerIntervention);
        alert.setPositiveButton(R.string.erreurAnnulationInter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The first button only closes the dialog, leaving the intervention running.
                dialog.dismiss();

            }
        });

        alert.setNeutralButton(R.string.fausseAlerte, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                fausseAlerte();

            }
        });

        alert.setNegativeButton(R.string.interventionAnnulee, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                interventionAnnulee();

            }
        });


        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alert.create(), 450, 20);
    }

    private void releveIntervention() {
        // Relief: a comment with no event link, the relief time under 'releve' in the shared map,
        // then the end of service and a return to the connection screen when the main activity
        // exists.
        ajoutCommentaire("Relève de l'intervention");
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put("releve", System.currentTimeMillis());

        IdentificationControleurFactory.getInstance().finDeService();
        if (PrismAndroidActivity.getInstance() != null) {
            PrismAndroidActivity.getInstance().afficherActiviteConnexion();
        } else {
            Log.e(LOGCAT_TAG, "ERR RELEVE INTERVENTION ACT NULL");
        }
    }

    private void afficherDialogReleveIntervention() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
        alert.setTitle(R.string.titreReleveIntervention);
        alert.setMessage(R.string.messageReleveIntervention);

        alert.setPositiveButton("Confirmer la relève", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                releveIntervention();

            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });


        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alert.create(), 400, 25);
    }

    private void afficherDialogGuidageIntervention() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
        alert.setTitle(R.string.titreGuidageIntervention);
        alert.setMessage(R.string.messageGuidageIntervention);

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Starts navigation towards the current intervention.
                PrismUtils.guiderVers(PrismUtils.getInterventionEnCours());

            }

        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alert.create(), 400, 25);
    }

    /**
     * The answer is stored as '1' or '0' under 'realisateur'. 'No' also jumps to
     * ETAT_DEPART_DU_SITE, where a non-performer sees the terminated label and may skip. With
     * guidage, the guidance offer follows either answer.
     */
    private void afficherDialogChoixRealisateur(final boolean guidage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
        alert.setTitle(R.string.titreChoixRealisateur);
        alert.setMessage(R.string.messageChoixRealisateur);

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                jeRealiseLintervention();
                if (guidage) {
                    afficherDialogGuidageIntervention();
                }
            }

        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                jeneRealisePasLintervention();
                if (guidage) {
                    afficherDialogGuidageIntervention();
                }
            }

        });
        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alert.create(), 400, 25);
    }

    private void jeRealiseLintervention() {
        PrismUtils.getParametresActionInterventions().put("realisateur", "1");
    }

    private void jeneRealisePasLintervention() {
        PrismUtils.getParametresActionInterventions().put("realisateur", "0");
        passerAAction(ETAT_DEPART_DU_SITE);
    }

    /**
     * Asked when the intervention lies beyond the automatic range. 'Yes' opens the form in
     * automatic mode when auto-opening is on, otherwise moves the intervention to the last GPS
     * position; 'No' opens the form normally when auto-opening is on.
     */
    private void afficherDialogRepositionnementIntervention() {
        AlertDialog.Builder alertDialogRepositionnement = new AlertDialog.Builder(
                PrismUtils.getPrismContext());
        alertDialogRepositionnement.setTitle(R.string.titreRepositionnementIntervention);
        alertDialogRepositionnement.setMessage(R.string.messageRepositionnementIntervention);

        alertDialogRepositionnement.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (PrismUtils.estOuvertureInterventionAuto()) {
                            ouvrirFiche(true);
                        } else {
                            PrismUtils.repositionnementInterventionEnCoursDernierePositionGps();
                        }
                    }
                });
        alertDialogRepositionnement.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (PrismUtils.estOuvertureInterventionAuto()) {
                            ouvrirFiche();
                        }
                        dialog.dismiss();
                    }
                });


        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alertDialogRepositionnement.create(),
                400, 25);
    }

    public void ouvrirFicheEvenement() {
        if (PrismUtils.estEnIntervention()) {
            // Decides from the distance between moving the intervention and just opening its form.
            // Example with a minimum of 50 and a maximum of 500: at 30 no repositioning is
            // considered; at 120 with automatic repositioning it happens without a question; at
            // 800 the dialog asks. The test is written as !(d < min), so a NaN distance also
            // counts as far enough.
            float distanceInterventionEnCours = PrismUtils.getDistanceInterventionEnCours();
            if (PrismUtils.estRepositionnementIntervention()
                    && !(distanceInterventionEnCours < PrismUtils.getDistanceMinRepositionnement())) {
                if (PrismUtils.estRepositionnementInterventionAutomatique()
                        && distanceInterventionEnCours < PrismUtils.getDistanceMaxRepositionnement()) {
                    if (PrismUtils.estOuvertureInterventionAuto()) {
                        ouvrirFiche(true);
                    } else {
                        PrismUtils.repositionnementInterventionEnCoursDernierePositionGps();
                    }
                } else {
                    afficherDialogRepositionnementIntervention();
                }

            } else {
                if (PrismUtils.estOuvertureInterventionAuto()) {
                    ouvrirFiche();
                }

            }
        }
    }

    public void saisieChampsImportant() {
        ouvrirFicheChampsImportants();
        miseAJourEtatInformation();
    }

    private void afficherDialogChampImportantPhoto() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
        alert.setTitle(R.string.titrePrendrePhoto);
        alert.setMessage(R.string.messageRajouterPhoto);

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alert.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        PrismUtils.afficherDialog(PrismUtils.getPrismActivity(), alert.create(), 450, 20);
    }

    public void afficherDialogChampImportant(String fichierChampsImportant) {
        if (fichierChampsImportant != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(PrismUtils.getPrismContext());
            alert.setTitle(R.string.saisieChampsImportants);
            if (GLS.egal(fichierChampsImportant, "ddp")) {
                alert.setMessage(R.string.messageChampImportantDDP);
            } else if (GLS.egal(fichierChampsImportant, "photos")) {
                alert.setMessage(R.string.messageChampImportantPhoto);
            }
        }

    }

    public void arriveeSurSite(Calendar cal) {

        // Stamps arrival; the trace code is set only when 'codeTraceInter' is configured and the
        // service is already connected. The rest runs only for the immediate path: fill the B2B
        // fields, ignoring any failure, and open the form, or, with no current intervention,
        // either ask for a provenance and go to the events tab, or offer the intervention choice.
        selectionnerAction(bArrivee, cal, null,
                "dateArriveeSite");
        if (PrismUtils.aActionIntervention("codeTraceInter")
                && testLocalisationService()) {
            localisationService.setCch(PrismUtils.estEnESH() ? "SAL" : "INTER", true);
        }
        if (cal == null) {
            if (PrismUtils.aInterventionEnCours()) {
                try {
                    if (PrismUtils.estGestionB2Bactive() && PrismUtils.estEnIntervention()
                            && (!ScoopUtils.estInterfaceScoopActivee())) {
                        ScoopUtils.remplirChampB2BInterventionEnCours();
                    }
                } catch (Exception e) {
                }

                ouvrirFicheEvenement();

            } else {
                // Automatic trigger path, taken only when no recent intervention exists and the
                // agent may create at least one nature; the provenance is asked without a date and
                // without offering the list afterwards.
                if (PrismUtils.aActionIntervention("saisieDeclenchementAutomatique") && !PrismUtils.aAuMoinsUneInterventionRecente(
                        PrismUtils.aActionIntervention("choixInterventionProche"))
                        && PrismUtils.peutCreerAuMoinsUneNature()) {
                    choixProvenance(false, false);
                    PrismUtils.gotoOnglet("evts");
                } else {
                    choixIntervention(PrismUtils.aActionIntervention("choixInterventionProche"));
                }
            }
        }
    }

    public void choixIntervention(boolean proche) {
        choixIntervention(proche, false);
    }

    public void choixIntervention(boolean proche, boolean essaieAutreMode) {
        // Needs the main activity. When the matching choice action is configured and recent
        // interventions exist, the list opens; in every other case the events tab opens if the
        // agent may create a nature, and nothing happens otherwise.
        if (PrismAndroidActivity.getInstance() != null) {

            if ((!proche && PrismUtils.aActionIntervention("choixIntervention"))
                    || (proche && PrismUtils.aActionIntervention(
                    "choixInterventionProche"))) {
                if (PrismUtils.aAuMoinsUneInterventionRecente(proche)) {
                    // afficher liste intervention
                    PrismUtils.afficherChoixInterventions(ActionInterventionActivity.this, false,
                            proche, true);
                } else {
                    if (PrismUtils.peutCreerAuMoinsUneNature()) {
                        // aller vers les natures d'evenement
                        PrismUtils.gotoOnglet("evts");
                    }
                }
            } else {
                if (PrismUtils.peutCreerAuMoinsUneNature()) {
                    // aller vers les natures d'evenement
                    PrismUtils.gotoOnglet("evts");
                }
            }

        }
    }

    private void proposerChoixIntervention(boolean proposer) {
    }

    private void proposerGuidageOuChoixIntervention(int etat, boolean afficheDialogGuidage) {
        // With an intervention in progress, the offer is made only at the step right before
        // arrival: the performer question, which itself can lead to guidance, or guidance
        // directly. Without one, the list is shown when configured and recent interventions exist;
        // for the start-up call from onCreate with -1, guidance is dropped because -1 is not
        // ETAT_ARRIVEE_SUR_SITE. Otherwise only the performer question may appear.
        if (PrismUtils.aInterventionEnCours()) {

            if (estDerniereActionAvantChoixGuidage(etat)) {
                boolean guidage = PrismUtils.aActionIntervention("guidage");
                if (PrismUtils.peutProposerChoixRealisateur()) {
                    afficherDialogChoixRealisateur(guidage);
                } else if (guidage) {
                    afficherDialogGuidageIntervention();
                }
            }
        } else {
            if (PrismUtils.aActionIntervention("choixIntervention")
                    && PrismUtils.aAuMoinsUneInterventionRecente()) {
                boolean guidage = PrismUtils.aActionIntervention("guidage");
                if (afficheDialogGuidage && guidage) {

                    if (etat == ETAT_ARRIVEE_SUR_SITE) {
                        guidage = true;
                    } else {
                        guidage = false;
                    }
                }
                PrismUtils.afficherChoixInterventions(ActionInterventionActivity.this,
                        guidage && estDerniereActionAvantChoixGuidage(etat), false, true);

            } else {
                if (estDerniereActionAvantChoixGuidage(etat)) {
                    if (PrismUtils.peutProposerChoixRealisateur()) {
                        afficherDialogChoixRealisateur(false);
                    }
                }
            }
        }
    }

    public void debutIntervention(Calendar cal) {
        selectionnerAction(bDebutIntervention, cal, null,
                "dateDebutIntervention");
    }

    public void fausseAlerte() {
        // The one-argument ajoutCommentaire links no event, unlike the step stamps.
        ajoutCommentaire(getString(R.string.commentaireFausseAlerte));
        afficherDialogFinIntervention();
    }

    public void interventionAnnulee() {
        ajoutCommentaire(getString(R.string.commentaireInterventionAnnulee));
        afficherDialogFinIntervention();
    }

    public void finIntervention(Calendar cal) {
        finIntervention(cal, true);
    }

    public void finIntervention(Calendar cal, boolean quitterPrism) {
        // Stamps the end at cal or now through selectionnerAction, which also copies it to
        // 'dateArriveeDomicile' when that step exists; only quitterPrism asks the main activity to
        // quit.
        selectionnerAction(bFinIntervention, cal, null,
                "dateFinIntervention");
        if (quitterPrism) {
            quitterApplication();
        }
    }

    public void departDuSite(Calendar cal) {

        // Stamps departure and sets the trace code 'NR' under the same conditions as arrival. In
        // ESH mode with 'finAutoIntervention' the event is marked treated right here, and
        // actionApresDepartDuSite then leaves out the closing dialog for ESH. Follow-up dialogs
        // run only for the immediate path.
        selectionnerAction(bDepart, cal, null,
                "dateDepartSite");

        if (PrismUtils.aActionIntervention("codeTraceInter")
                && testLocalisationService()) {
            localisationService.setCch("NR", true);
        }

        if (PrismUtils.estEnESH() && PrismUtils.aInterventionEnCours()
                && PrismUtils.aActionIntervention("finAutoIntervention")) {

            PrismUtils.traiterEvenement(PrismUtils.getInterventionEnCours());
        }

        if (cal == null) {
            actionApresDepartDuSite();

        }

    }

    private void actionApresDepartDuSite() {
        if (PrismUtils.aActionIntervention("finAutoIntervention")
                && !PrismUtils.estEnESH()) { // fin auto evenement
            afficherDialogEvenementTermine();
        } else if (PrismUtils.aActionIntervention("miseEnSecurite")) {
            afficherDialogEvenementMiseEnSecurite();
        } else {
            afficherDialogDepartDuSite();

        }

    }

    private void afficherDialogDepartDuSite() {
        // Picks the follow-up: during a patrol, the patrol dialog; otherwise, with no return step,
        // the end dialog when no end step is configured or the follow-up panel when it is; with a
        // return step, the return dialog.
        if (IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
            afficherDialogReprisePatrouille();
        } else {
            if (!PrismUtils.aActionIntervention("dateRetourCentre")
                    && !PrismUtils.aActionIntervention("dateRetourDomicile")) {
                if (!PrismUtils.aActionIntervention("dateFinIntervention")) {
                    afficherDialogFinIntervention();
                } else {
                    afficherInterfaceSuiteIntervention();
                }
            } else {
                afficherDialogRetourCei();
            }
        }
    }

    private void selectionnerAction(Button bouton, Calendar cal, String provenance, String actionName) {
        // Central stamp for a date button. A date already in the tag marks a change: the label
        // gets '(*) ' and the description '(Modification) '. The time is cal, else for the trigger
        // a stored 'dateDeclenchementIntervention' string parsed with GLSDate.formatDate, else
        // now. The comment itself is always timed now, with cal appended to its text. Example: a
        // second arrival picked by long press gives the label '(*) ' plus the hour and
        // tag_date_modif true.
        Object date = bouton.getTag(R.string.tag_date);
        long t = System.currentTimeMillis();
        // String.valueOf turns a missing content description into the text 'null'.
        String description = String.valueOf(bouton.getContentDescription()).concat("\n");
        if (provenance != null && !provenance.isEmpty()) {
            description += " " + provenance;
        }
        String prefix = "";
        if (date != null) {
            prefix = "(*) ";
            description = "(Modification) " + description;
        }
        String libelle;
        Calendar calendar = null;
        if (cal == null) {

            String dateDeclenchement;
            if (actionName.equals("dateDeclenchementIntervention")
                    && PrismUtils.getParametresActionInterventions()
                    .containsKey("dateDeclenchementIntervention")
                    && !GLS.estVide(dateDeclenchement = (String) PrismUtils.getParametresActionInterventions()
                    .get("dateDeclenchementIntervention"))) {
                calendar = GLSDate.toDate(dateDeclenchement, GLSDate.formatDate);
            } else {
                calendar = null;
            }
            // When no stored trigger date applies or GLSDate returns null, the current time is
            // used.
            if (calendar == null) {
                calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(t);
            }
        } else {
            description += " - " + PrismUtils.toString(cal);
            calendar = cal;
        }
        libelle = prefix + PrismUtils.getHeure(calendar);
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put(actionName, calendar.getTimeInMillis());
        PrismUtils.miseAJourParametresInterventionAgents(actionName,
                GLSDate.toDate(GLSDate.toDate(calendar.getTimeInMillis())));

        // The end time doubles as the home-arrival time when that step is configured.
        if (GLS.egal(actionName, "dateFinIntervention")
                && PrismUtils.aActionIntervention("dateArriveeDomicile")) {
            PrismUtils.miseAJourParametresInterventionAgents(
                    "dateArriveeDomicile",
                    GLSDate.toDate(GLSDate.toDate(calendar.getTimeInMillis())));

        }
        ajoutCommentaire(description, t, PrismUtils.getInterventionEnCours());

        bouton.setText(libelle);

        Toast.makeText(getBaseContext(), description, Toast.LENGTH_LONG).show();
        bouton.setBackground(getBorder());
        bouton.setTypeface(null, Typeface.BOLD);
        // tag_date is what the next call tests to detect a change; tag_date_modif records whether
        // the time was picked by hand.
        bouton.setTag(R.string.tag_date, calendar.getTimeInMillis());
        bouton.setTag(R.string.tag_date_modif, cal != null);

        // A trigger stamp whose provenance GLS.estVide reports empty stops here, leaving the
        // current event as it was.
        if (GLS.egal(actionName,
                "dateDeclenchementIntervention")
                && GLS.estVide(provenance)) {
            return;
        } else {
            PrismUtils.modifierEvenementInterventionEnCours(actionName, calendar.getTimeInMillis(),
                    provenance, false);
        }
    }

    private void ajoutCommentaire(String commentaire) {
        ajoutCommentaire(commentaire, System.currentTimeMillis());
    }

    private void ajoutCommentaire(String commentaire, long time) {
        ajoutCommentaire(commentaire, time, null);
    }

    private boolean testLocalisationService() {
        // Starts a bind when no binder is held and reports whether one is held now. The connection
        // arrives later through connLocalisation on the main thread, so right after a fresh bind
        // this still returns false and the caller skips the service.
        if (localisationService == null) {
            connectLocalisationService();
        }
        return localisationService != null;

    }

    private void ajoutCommentaire(String commentaire, long time, Evenement evt) {
        // Without a connected service the comment is only written to logcat and PrismLogs, not
        // stored.
        testLocalisationService();
        if (localisationService != null) {
            if (evt == null) {
                localisationService.ajoutCommentaire(commentaire, time);
            } else {
                localisationService.ajoutCommentaire(commentaire, time, evt);
            }

        } else {
            Log.e(LOGCAT_TAG, "ERREUR message impossible a integrer localisationService null"
                    + commentaire);
            PrismLogs.log("ERREUR message imossible a integrer localisationService null" + commentaire);
        }
    }

    private void quitterApplication() {
        // Quitting goes through the main activity; without one, only an error is logged.
        if (PrismAndroidActivity.getInstance() != null) {
            PrismAndroidActivity.getInstance().quitter();
        } else {
            Log.e(LOGCAT_TAG, "ERREUR ACT NULL FIN INTERVENTION");
        }

    }

    private void initialiserAction(Button bouton, String actionName) {
        initialiserAction(bouton, actionName, null);
    }

    private void initialiserAction(Button bouton, String actionName, Object param) {
        // Restores a date button from the shared map after the screen is rebuilt; hidden buttons
        // and unconfigured actions are skipped. The stored value goes through String.valueOf and
        // Long.parseLong, so it must be the millisecond number selectionnerAction stores. The
        // label gets no '(*) ' prefix and tag_date_modif is not restored.
        if (bouton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (PrismUtils.aActionIntervention(actionName)) {
            Object v = IdentificationControleurFactory.getInstance().getActionsInterventions()
                    .get(actionName);
            if (v != null) {
                Calendar c = GregorianCalendar.getInstance();
                c.setTimeInMillis(Long.parseLong(String.valueOf(v)));
                bouton.setTag(R.string.tag_date, c.getTimeInMillis());
                bouton.setText("\n" + PrismUtils.getHeure(c));

                bouton.setBackground(getBorder());
                bouton.setTypeface(null, Typeface.BOLD);
            }
        }

    }

    private Drawable getBorder() {
        // A new drawable on each call, so every stamped button owns its own instance: light grey
        // fill with a 5-pixel green stroke marks a recorded step.
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(5, Color.GREEN);
        border.setColor(Color.LTGRAY);
        return border;
    }

    public void repriseAstreinte() {
        // Finds the module with code 9 among the agent's modules, ends the intervention in its
        // favour through finIntervention(module) and refreshes the main activity; nothing happens
        // when no module matches.
        ModuleMetier astreinte = MetierCommun.getModuleMetier(IdentificationControleurFactory
                .getInstance().getModulesMetier(), 9);
        if (astreinte != null) {
            IdentificationControleurFactory.getInstance().finIntervention(astreinte);
            if (PrismAndroidActivity.getInstance() != null) {
                PrismAndroidActivity.getInstance().refresh();
            }
        }
    }

    public void reprisePatrouille(Calendar cal) {
        // Same for the patrol module. A Calendar, given by the long press on bReprise, is stamped
        // as 'dateDebutPatrouille' first; the dialogs pass null and stamp nothing.
        ModuleMetier patrouille = MetierCommun.getModuleMetierPatrouillage(IdentificationControleurFactory
                .getInstance().getModulesMetier());
        if (patrouille != null) {
            if (cal != null) {
                selectionnerAction(bReprise, cal, null, "dateDebutPatrouille");
            }
            IdentificationControleurFactory.getInstance().finIntervention(patrouille);
            if (PrismAndroidActivity.getInstance() != null) {
                PrismAndroidActivity.getInstance().refresh();
            }
        }
    }

    public boolean estDerniereAction(int etat) {
        // se base sur l'etat courant de l'activite et non sur le parametre
        boolean result = false;
        // Returns true only at ETAT_RETOUR_CENTRE, ETAT_RETOUR_DOMICILE and ETAT_ARRIVEE_DOMICILE
        // when no later step is configured, and always at ETAT_FIN_INTERVENTION; the
        // important-fields and departure cases only ever leave it false. Example: at
        // ETAT_RETOUR_DOMICILE with 'dateArriveeDomicile' configured it is false, so the flow
        // moves on to home arrival.
        if (etatIntervention == ETAT_NOUVELLE_INTERVENTION) {
            return false;
        }
        switch (etatIntervention) {
            case ETAT_CHAMPS_IMPORTANTS:
                if (!PrismUtils.aActionIntervention("dateRetourCentre")
                        && !PrismUtils.aActionIntervention("dateRetourDomicile")
                        && !PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    if (!PrismUtils.aActionIntervention("dateFinIntervention")) {
                        result = false;

                    }
                }
                break;
            case ETAT_DEPART_DU_SITE:
                if (PrismUtils.aActionInterventionChampsImportants()
                        && !PrismUtils.verifierSaisieChampsImportants()) {
                    result = false;
                } else {
                    if (!PrismUtils.aActionIntervention("dateRetourCentre")
                            && !PrismUtils.aActionIntervention("dateRetourDomicile")
                            && !PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                        if (!PrismUtils.aActionIntervention("dateFinIntervention")) {
                            result = false;
                        }
                    }

                }
                break;

            case ETAT_RETOUR_CENTRE:
                if (!PrismUtils.aActionIntervention("dateRetourDomicile")
                        && !PrismUtils.aActionIntervention("dateArriveeDomicile")
                        && !PrismUtils.aActionIntervention("dateFinIntervention")) {
                    result = true;
                }

                break;

            case ETAT_RETOUR_DOMICILE:
                if (!PrismUtils.aActionIntervention("dateFinIntervention")
                        && !PrismUtils.aActionIntervention("dateArriveeDomicile")) {
                    result = true;
                }
                break;

            case ETAT_ARRIVEE_DOMICILE:
                if (!PrismUtils.aActionIntervention("dateFinIntervention")) {
                    result = true;
                }
                break;

            case ETAT_FIN_INTERVENTION:
                result = true;
                break;
        }

        return result;

    }

    public boolean estDerniereActionIntervention(String actionIntervention) {
        // True only for 'dateDepartSite' when no patrol restart step is configured.
        if (actionIntervention.equals("dateDepartSite")) {
            if (!PrismUtils.aActionIntervention("dateDebutPatrouille")) {
                return true;
            }
        }
        return false;
    }

    public int getPremiereActionIntervention() {
        // Same priority as getProchaineAction(-1): leaving home, else start, else arrival.
        if (PrismUtils.aActionIntervention("dateDepartDomicile")) {
            return ETAT_DEPART_DOMICILE;
        }
        if (PrismUtils.aActionIntervention("dateDebutIntervention")) {
            return ETAT_DEPART_INTERVENTION;
        }
        return ETAT_ARRIVEE_SUR_SITE;
    }

    public boolean peutProposerChoixRealisateur(int etat) {
        if (PrismUtils.aActionInterventionChoixRealisateur()) {
            if (etat == ETAT_DEPART_DOMICILE || etat == ETAT_DEPART_INTERVENTION) {
                return true;
            }
        }
        return false;
    }

    public boolean estDerniereActionAvantChoixGuidage(int etat) {
        boolean result = false;

        // True exactly where getProchaineAction would return ETAT_ARRIVEE_SUR_SITE: from -1 or 0
        // when neither leaving home nor start is configured, from leaving home when start is not,
        // and always from start.
        switch (etat) {
            case -1:

            case ETAT_CHOIX_PROVENANCE:
                if (!PrismUtils.aActionIntervention("dateDepartDomicile")
                        && !PrismUtils.aActionIntervention("dateDebutIntervention")) {
                    result = true;
                }
                break;
            case ETAT_DEPART_DOMICILE:
                if (!PrismUtils.aActionIntervention("dateDebutIntervention")) {
                    result = true;
                }
                break;
            case ETAT_DEPART_INTERVENTION:
                result = true;
                break;

        }

        return result;

    }

    public boolean estPremiereActionIntervention(int etat) {
        boolean aDeclenchement = PrismUtils.aActionIntervention("dateDeclenchementIntervention");

        if (etat == ETAT_CHOIX_PROVENANCE) {
            return true;
        }
        if (etat == ETAT_DEPART_INTERVENTION) {
            if (aDeclenchement) {
                return true;
            }
        }
        return false;
    }

    public void nouvelleInterventionAvecSaisieParametres() {
        // End-of-activity parameters are entered first when any exist; with none, a new
        // intervention starts at once.
        List<ParametrePatrouille> listParametres = PrismUtils.getParametresPatrouilleFinActivite();
        if (listParametres != null && !listParametres.isEmpty()) {
            SaisieParametres.saisieParametresFinModuleIntervention(ActionInterventionActivity.this, listParametres, 501);
        } else {
            nouvelleIntervention(true);
        }
    }

    public void clicNouvelleIntervention() {
        // Shows the new-intervention step first, then stamps the end without quitting.
        etatIntervention = ETAT_NOUVELLE_INTERVENTION;
        IdentificationControleurFactory.getInstance().getActionsInterventions()
                .put(ETAT_INTERVENTION, etatIntervention);
        miseAJourEtatInformation();
        finIntervention(null, false);
    }

    /**
     * With nouvMission, the current intervention is closed now and let go, the patrol is
     * synchronised, the stored actions are cleared and the screen goes back to its first step before
     * departure. The call to getInstance().refresh() does not check for null.
     */
    public void nouvelleIntervention(boolean nouvMission) {

        if (nouvMission) {
            finIntervention(GLSDate.maintenant(), false);
        }
        // The reset runs only when the service is already connected; otherwise only an error is
        // logged and the step and shared map stay as they were, while the end stamp above and
        // departSurIntervention below still happen.
        testLocalisationService();
        if (localisationService != null) {
            if (nouvMission) {
                PrismAndroidActivity.getInstance().refresh();
                localisationService.synchroniserPatrouille();
                IdentificationControleurFactory.getInstance().getActionsInterventions().clear();
                PrismUtils.initialisationParametresInterventionAgents();
                PrismUtils.effacerEvenementInterventionEnCours();
                effacerInformationIntervention();
                // -1 brings the screen back to the provenance step display.
                passerAAction(-1);
            }

            // Logged on every call, with or without nouvMission.
            localisationService.ajoutCommentaire(getString(R.string.departintervention), System.currentTimeMillis());
        } else {
            Log.e(LOGCAT_TAG, "ERREUR message imossible a integrer localisationService null");
        }

        if (PrismAndroidActivity.getInstance() != null) {
            PrismUtils.departSurIntervention();
        } else {
            Log.e(LOGCAT_TAG, "ERR ACT NULL NEW INTER");
        }

    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the hosting activity; getParent() is non-null only when this screen
        // is embedded in one.
        getParent().onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!IdentificationControleurFactory.getInstance().aUnePatrouilleEnCours()) {
            bReprise.setVisibility(View.GONE);
        } else {
            if (!PrismUtils.aActionIntervention("dateDebutPatrouille")) {
                bReprise.setVisibility(View.GONE);
            } else {
                bReprise.setVisibility(View.VISIBLE);
            }
        }
        connectLocalisationService();
        // Restores the date buttons from the shared map and the event button, once the bind
        // request is out.
        miseAjourInterventionEnCours(PrismUtils.getInterventionEnCours(), false, true);
        // These two states wait on a dialog or a fiche. Revalidating them on return picks up input
        // made elsewhere; the important fields only once they are filled in.
        if ((etatIntervention == ETAT_CHAMPS_IMPORTANTS && PrismUtils.verifierSaisieChampsImportants())
                || etatIntervention == ETAT_CHOIX_REALISATEUR) {
            clicActionEnCours();
        }
        // Any error from the rights check, a missing main activity included, is swallowed.
        try {
            PrismAndroidActivity.getInstance().verificationDroitSaisie();
        } catch (Exception e) {

        }
    }

    private void majActionsIntervention() {
        // Five buttons are restored; the end button is left as drawn. The provenance text is
        // passed along as param.
        initialiserAction(bProvenance,
                "dateDeclenchementIntervention", IdentificationControleurFactory
                        .getInstance().getActionsInterventions()
                        .get("declenchementIntervention"));
        initialiserAction(bDebutIntervention,
                "dateDebutIntervention");

        initialiserAction(bArrivee,
                "dateArriveeSite");
        initialiserAction(bDepart,
                "dateDepartSite");
        initialiserAction(bReprise,
                "dateDebutPatrouille");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, which is ETAT_CHOIX_PROVENANCE.
            etatIntervention = savedInstanceState.getInt(ETAT_INTERVENTION);
        } else {
            etatIntervention = -1;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onServiceDisconnected is not called on a normal unbind, so the binder is cleared here by
        // hand.
        getApplicationContext().unbindService(connLocalisation);
        localisationService = null;
    }

    private void connectLocalisationService() {
        try {
            // Binds through the application context, the same context onPause unbinds from.
            // BIND_AUTO_CREATE starts the service if needed; a refused or failed bind is only
            // logged and the binder stays null.
            Intent open = new Intent(getApplicationContext(), LocalisationService.class);
            if (!getApplicationContext().bindService(open, connLocalisation, BIND_AUTO_CREATE)) {
                Log.e(LOGCAT_TAG, "Impossible de bind le service.");
            }
        } catch (Exception ex) {
            Log.e(LOGCAT_TAG, "Impossible de bind le service.", ex);
        }
    }

    public boolean peutProposerChoixIntervention(int etat) {
        // Choice or guidance is offered only after leaving home or at the start of the
        // intervention.
        if (etat == ETAT_DEPART_DOMICILE || etat == ETAT_DEPART_INTERVENTION) {
            return true;
        }
        return false;
    }
}
