/*
 * Drives the intervention screen hosted inside the PRISM launcher through its step button, its
 * dialogs and its long-press date pickers. Each test checks the stamps in the controller's actions
 * map, the event's state, and the comments journaled on the central server. Every test starts
 * through demarrer, which may first replace the configured step list, then launches the host,
 * fixes a GPS position, attaches the screen and takes the service. Most helpers click and then
 * call Hote.attendre so posted work settles before the next assertion. dialogue reads the latest
 * shown alert, so each reply must come right after the click that opened its dialog.
 */
package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.normetec.prismandroid.Hote;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.tallevio.prismandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The intervention workflow from the PRISM start, hosted by PrismAndroidActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionInterventionActivityTest {

    /**
     * Host activity; the tests read its content view, its connexion view and whether it is
     * finishing.
     */
    private PrismAndroidActivity hote;
    /**
     * Intervention screen attached to the host under "intervention"; its buttons are reached
     * through bouton.
     */
    private ActionInterventionActivity ecran;

    @After
    public void arreter() {
        // JUnit runs this after every test, whether it passed or failed.
        Hote.arreter();
    }

    private void demarrer(String actions) throws Exception {
        // Null keeps the configured steps. A comma-separated list replaces them, and it is set
        // before the host is launched.
        if (actions != null) {
            PrismUtils.getParametres().setProperty("actionsIntervention", actions);
        }
        hote = Hote.lancerPrism();
        // Set before the service is taken, so an event created later from the events tab lands at
        // latitude 45.764, as the first test checks.
        Hote.positionGps(4.835, 45.764, 0);
        ecran = Hote.ecran(hote, "intervention", ActionInterventionActivity.class);
        hote.priseDeService("Dupont", MetierCommun.getModuleMetier(IdentificationControleurFactory.getInstance().getModulesMetier(), 2));
        Hote.attendre();
        assertNull(ecran.getActionBar()); // only the host's bar
    }

    private Button bouton(int id) {
        return ecran.findViewById(id);
    }

    /**
     * Clicks the current step, lets the UI settle, then returns the button's new label, which
     * names the following step.
     */
    private String cliquerAction() {
        bouton(R.id.boutonActionEnCours).performClick();
        Hote.attendre();
        return bouton(R.id.boutonActionEnCours).getText().toString();
    }

    /**
     * Returns Robolectric's latest shown alert, so the matching dialog must already have been
     * opened.
     */
    private static AlertDialog dialogue() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * bouton is one of the DialogInterface.BUTTON_* constants.
     */
    private static void repondre(int bouton) {
        dialogue().getButton(bouton).performClick();
        Hote.attendre();
    }

    /**
     * Stamps recorded by the controller, keyed by step name such as "dateDepartDomicile".
     */
    private static Map<String, Object> actions() {
        return IdentificationControleurFactory.getInstance().getActionsInterventions();
    }

    @Test
    public void interventionDeLaProvenanceALaFin() throws Exception {
        demarrer(null);
        // Item 1 of the provenance list is expected to record "Gendarmerie". The choice also tags
        // the provenance button with its date.
        shadowOf(dialogue()).clickOnItem(1);
        Hote.attendre();
        assertEquals("Gendarmerie", actions().get("declenchementIntervention"));
        assertNotNull(bouton(R.id.boutonProvenanceInformation).getTag(R.string.tag_date));

        // The click after provenance stamps the home departure, and the button moves on to the
        // departure for intervention.
        assertEquals(ecran.getString(R.string.departintervention), cliquerAction());
        assertTrue(actions().containsKey("dateDepartDomicile"));
        // This click stamps the departure for intervention and opens the performer dialog answered
        // below.
        cliquerAction();
        // Last step before the site: the performer choice.
        repondre(DialogInterface.BUTTON_POSITIVE);
        // A positive answer records the performer as "1".
        assertEquals("1", PrismUtils.getParametresActionInterventions().get("realisateur"));

        // No intervention yet: the events tab opens, a tap creates one at the last position.
        cliquerAction();
        // The events tab's list is the first child of the host's content view. Clicking item 0
        // creates the intervention.
        ListView natures = (ListView) ((ViewGroup) hote.findViewById(R.id.hoteContenu)).getChildAt(0);
        shadowOf(natures).performItemClick(0);
        Evenement intervention = PrismUtils.getInterventionEnCours();
        assertEquals(45.764, intervention.getPosition().getY(), 1e-9);
        assertTrue(bouton(R.id.boutonFicheEvenement).getText().toString().startsWith("Intervention"));

        // Departure from site: the performer fills in the important fields first.
        cliquerAction();
        ((EditText) ((ViewGroup) shadowOf(dialogue()).getView()).getChildAt(0)).setText("DDP 12");
        // Typing "DDP 12" in the dialog's first text field fills the important fields, so the
        // check below passes.
        repondre(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrismUtils.verifierSaisieChampsImportants());
        cliquerAction();
        // Made safe, then finished: the event is treated.
        repondre(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Evenement.ETAT_TRAITE, intervention.getEtat());
        // Closes the dialog still showing, so the next reply goes to the one opened by the
        // following step.
        dialogue().dismiss();

        assertEquals(ecran.getString(R.string.retourCentre), bouton(R.id.boutonActionEnCours).getText().toString());
        cliquerAction();
        assertTrue(actions().containsKey("dateRetourCentre"));
        cliquerAction();
        assertTrue(actions().containsKey("dateFinIntervention"));
        // Confirming the end finishes the host and ends the service.
        repondre(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hote.isFinishing());
        assertFalse(IdentificationControleurFactory.getInstance().estEnService());
        // The next service, in the same process, starts with no intervention and asks the performer again.
        assertNull(PrismUtils.getInterventionEnCours());
        assertTrue(PrismUtils.peutProposerChoixRealisateur());

        // Each stamp is journaled on the central server, in order.
        attendreCommentaires("(?s).*Provenance de l'information.*Départ du domicile.*Départ en intervention.*Arrivée sur site"
                + ".*Départ du site.*Evénement traité.*Retour au centre.*Fin d'intervention.*");
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, until the server's comments, as one
     * string, match the regex. The (?s) flag lets .* cross line breaks. On failure the assertion
     * prints the comments.
     */
    private static void attendreCommentaires(String attendus) throws InterruptedException {
        for (int attente = 0; attente < 200 && !Hote.serveur.getCommentaires().toString().matches(attendus); attente++) {
            Thread.sleep(25);
        }
        assertTrue(Hote.serveur.getCommentaires().toString(), Hote.serveur.getCommentaires().toString().matches(attendus));
    }

    /** Each cancel button records its own reason; the new intervention departs now. */
    @Test
    public void fausseAlerteEtNouvelleIntervention() throws Exception {
        PrismUtils.getParametres().setProperty("parametres.patrouille.finactivite", "");
        demarrer(null);
        bouton(R.id.boutonAnnulerIntervention).performClick();
        // The neutral button of the cancel dialog gives the false-alarm reason. The positive
        // answer that follows starts a new intervention, journaled with today's departure stamp.
        repondre(DialogInterface.BUTTON_NEUTRAL);
        repondre(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ecran.getString(R.string.titreProvenanceInformation), bouton(R.id.boutonActionEnCours).getText().toString());
        // Today's date formatted day/month/four-digit year, as it appears in the journaled stamp.
        String aujourdhui = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date());
        attendreCommentaires("(?s).*Intervention annulée : fausse alerte.*" + aujourdhui + " [0-9:]+ Départ en intervention.*");
    }

    /** Only the configured steps follow each other; the end step is the last one. */
    @Test
    public void etapesConfigurees() throws Exception {
        // With this list, the first step shown is arrival on site.
        demarrer("saisieDeclenchementAutomatique,dateArriveeSite,dateDepartSite,dateRetourCentre,dateFinIntervention,miseEnSecurite");
        assertEquals(ecran.getString(R.string.arriveeSurSite), bouton(R.id.boutonActionEnCours).getText().toString());
        assertEquals(ecran.getString(R.string.departDuSite), cliquerAction());
        // Index 0 is not the last step here, since steps remain after the site departure.
        assertFalse(ecran.estDerniereAction(0));
        // A non-performer is not sent to the important fields.
        PrismUtils.getParametresActionInterventions().put("realisateur", "0");
        cliquerAction();
        assertTrue(actions().containsKey("dateDepartSite"));
        // No event attached: the departure dialog follows all the same.
        assertTrue(dialogue().isShowing());
        // Even without an event, the departure dialog offers back-to-centre on its neutral button.
        assertEquals(ecran.getString(R.string.retourCentre), dialogue().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        repondre(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ecran.getString(R.string.finIntervention), bouton(R.id.boutonActionEnCours).getText().toString());
        // After the back-to-centre step, only the end step is left.
        assertTrue(ecran.estDerniereAction(0));
    }

    /** The performer leaves the site only once the important fields are filled; a new intervention follows. */
    @Test
    public void champsImportantsAvantLeDepart() throws Exception {
        PrismUtils.getParametres().setProperty("parametres.patrouille.finactivite", "");
        demarrer("saisieDeclenchementAutomatique,dateArriveeSite,dateDepartSite");
        // Attaches an event, so the performer's site departure waits for its important fields.
        Evenement intervention = PrismUtils.ajouterEvenement(hote, null, "intervh", false);
        cliquerAction();
        // The second click asks for the important fields instead of stamping the departure.
        assertEquals(ecran.getString(R.string.saisieChampsImportants), cliquerAction());
        dialogue().dismiss();
        ecran.onPause();
        ecran.onResume(); // back without the fields: still to be entered
        Hote.attendre();
        // Resuming without the fields records no departure stamp.
        assertFalse(actions().containsKey("dateDepartSite"));
        assertEquals(ecran.getString(R.string.saisieChampsImportants), bouton(R.id.boutonActionEnCours).getText().toString());

        // Filling the field on the event itself is enough: the next resume stamps the departure.
        intervention.getChamps().put("ddp", "DDP 12"); // entered on the fiche
        ecran.onPause();
        ecran.onResume();
        Hote.attendre();
        assertTrue(actions().containsKey("dateDepartSite"));
        // Once the last configured step is done, the button offers a new intervention.
        assertEquals(ecran.getString(R.string.nouvelleIntervention), bouton(R.id.boutonActionEnCours).getText().toString());

        // The new intervention starts from its provenance, without the finished event.
        cliquerAction();
        assertNull(PrismUtils.getInterventionEnCours());
        assertEquals(ecran.getString(R.string.arriveeSurSite), cliquerAction());
    }

    /** A long press stamps a step after the fact, marked as a modification. */
    @Test
    public void horodatageApresCoup() throws Exception {
        demarrer(null);
        shadowOf(dialogue()).clickOnItem(0);
        Hote.attendre();
        // A long press opens a date picker, then a time picker, set below to 07:30.
        bouton(R.id.boutonProvenanceInformation).performLongClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hote.attendre();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hote.attendre();
        shadowOf(dialogue()).clickOnItem(2);
        Hote.attendre();
        // The "(*) " prefix and the modification tag mark a time stamped after the fact.
        assertEquals("(*) 07:30", bouton(R.id.boutonProvenanceInformation).getText().toString());
        assertEquals(Boolean.TRUE, bouton(R.id.boutonProvenanceInformation).getTag(R.string.tag_date_modif));
    }

    /** The handover ends the service and brings back the connexion view. */
    @Test
    public void releveFinDeService() throws Exception {
        PrismUtils.getParametres().setProperty("parametres.patrouille.optionnels", "");
        // The "releve" entry enables the handover button used below.
        demarrer("releve,dateArriveeSite,dateDepartSite");
        bouton(R.id.boutonReleveIntervention).performClick();
        repondre(DialogInterface.BUTTON_POSITIVE);
        assertFalse(IdentificationControleurFactory.getInstance().estEnService());
        // Ending the service by handover brings back the host's connexion view.
        assertEquals(View.VISIBLE, hote.findViewById(R.id.hoteConnexion).getVisibility());
    }
}
