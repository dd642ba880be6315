/*
 * Holds PRISM's process-wide state in static fields: the settings loaded from
 * assets/prism.properties, the events created this session, the current intervention and the agent
 * parameters of the intervention. getParametres loads the settings on first use, and most getters
 * read one key, parsing comma lists, colon-separated items or booleans. ajouterEvenement creates
 * events, journals them through the location service and makes one current when none is.
 * selectionnerIntervention passes each change on to the intervention screen when the host activity
 * and that screen exist. The dialog, tab and navigation helpers reach the host through
 * PrismAndroidActivity.getInstance, so the host must already be created.
 */
package com.normetec.prismandroid.vue.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.ParametrePatrouille;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.ActionInterventionActivity;
import com.normetec.prismandroid.vue.PrismAndroidActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import gls.outils.GLSDate;

/**
 * PRISM's shared state and settings: the settings file (assets/prism.properties), the events of
 * this session and the current intervention, the agent parameters of the intervention, and the
 * helpers the screens share.
 */
public final class PrismUtils {

    private static final String LOGCAT_TAG = "PrismUtils";
    /**
     * Colour of each nature, chosen by its index in getCodesNatures and cycling after five.
     */
    private static final int[] COULEURS_NATURES = {0xFF2E7D32, 0xFFC62828, 0xFFF9A825, 0xFF6A1B9A, 0xFF1565C0};

    /**
     * Null until initialisation runs; getParametres triggers that on first use.
     */
    private static Properties parametres;
    /**
     * Every event created this session, in creation order; getInterventionsRecentes filters this
     * list.
     */
    private static final List<Evenement> evenements = new ArrayList<>();
    /**
     * Agent choices for the mission, such as the "realisateur" key. Cleared by initialisation and
     * by quitter.
     */
    private static final Map<String, Object> parametresActionInterventions = new HashMap<>();
    /**
     * Null when no intervention is current. Several methods then return early or fall back to a
     * default.
     */
    private static Evenement interventionEnCours;

    private PrismUtils() {
    }

    /** Reads the settings and starts a new session: no event, no intervention, no agent. */
    public static synchronized void initialisation(Context context) {
        // A fresh Properties replaces the old one, so if the file is missing or unreadable there
        // are no settings at all and every key reads as null.
        parametres = new Properties();
        try (InputStream in = context.getAssets().open("prism.properties")) {
            // Read as UTF-8 through a reader. Properties.load on a raw stream would decode the
            // file as ISO-8859-1 instead.
            parametres.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(LOGCAT_TAG, "Parametres illisibles", e);
        }
        evenements.clear();
        parametresActionInterventions.clear();
        interventionEnCours = null;
        // The identification controller also starts a new session.
        IdentificationControleurFactory.nouvelleSession();
    }

    // ----- settings -----

    public static synchronized Properties getParametres() {
        // Loads the settings from the application context when a getter runs before
        // initialisation. Both methods are synchronized on the class, so only one load runs at a
        // time.
        if (parametres == null) {
            initialisation(PrismApplication.getInstance());
        }
        return parametres;
    }

    public static String getParametre(String cle) {
        return getParametres().getProperty(cle);
    }

    /** The comma list of a key, empty when the key is missing. */
    public static List<String> getListeParametre(String cle) {
        List<String> liste = new ArrayList<>();
        String valeur = getParametre(cle);
        if (valeur != null) {
            // Items are trimmed and blanks dropped; for example " a, ,b " gives [a, b].
            for (String element : valeur.split(",")) {
                if (!element.trim().isEmpty()) {
                    liste.add(element.trim());
                }
            }
        }
        return liste;
    }

    public static boolean estParametreActif(String cle) {
        // Only "true", in any letter case, counts as active; a missing key reads as false.
        return Boolean.parseBoolean(getParametre(cle));
    }

    private static float getParametreNombre(String cle) {
        // The key must hold a number; a missing or non-numeric value throws.
        return Float.parseFloat(getParametre(cle));
    }

    public static List<ModuleMetier> getModulesMetier() {
        List<ModuleMetier> modules = new ArrayList<>();
        for (String module : getListeParametre("modules.metier")) {
            // Each item has three colon-separated parts, the first an integer. The limit of 3
            // keeps any further colons inside the third part.
            String[] champs = module.split(":", 3);
            modules.add(new ModuleMetier(Integer.parseInt(champs[0]), champs[1], champs[2]));
        }
        return modules;
    }

    public static boolean aActionIntervention(String cle) {
        // Matches a trimmed item of the comma list exactly.
        return getListeParametre("actionsIntervention").contains(cle);
    }

    public static boolean aAucuneActionIntervention() {
        return getListeParametre("actionsIntervention").isEmpty();
    }

    public static boolean aActionInterventionChampsImportants() {
        return !getListeParametre("champsImportants").isEmpty();
    }

    public static boolean aActionInterventionChoixRealisateur() {
        return estParametreActif("realisateur.choix");
    }

    public static boolean aActionInterventionIgnore() {
        return estParametreActif("mce.intervention.ignore");
    }

    public static boolean estActionClicLongInterventionIgnore() {
        return estParametreActif("mce.intervention.ignore.cliclong");
    }

    public static boolean estClicLong(String cle) {
        return estParametreActif(cle);
    }

    public static boolean estActionMMEshActive() {
        return estParametreActif("mce.esh.mm");
    }

    public static boolean estEnESH() {
        return estParametreActif("esh");
    }

    public static boolean aActionSalage() {
        return estParametreActif("action.salage");
    }

    public static boolean aActionDeneigement() {
        return estParametreActif("action.deneigement");
    }

    public static boolean estSaleuseUtilisee() {
        return estParametreActif("saleuse.utilisee");
    }

    public static boolean estEtatEvenementTraiteActive() {
        return estParametreActif("etat.traite");
    }

    public static boolean estGestionB2Bactive() {
        return estParametreActif("gestion.b2b");
    }

    public static boolean estOuvertureInterventionAuto() {
        return estParametreActif("ouverture.intervention.auto");
    }

    public static boolean estRepositionnementIntervention() {
        return estParametreActif("repositionnement");
    }

    public static boolean estRepositionnementInterventionAutomatique() {
        return estParametreActif("repositionnement.automatique");
    }

    public static float getDistanceMinRepositionnement() {
        return getParametreNombre("repositionnement.distance.min");
    }

    public static float getDistanceMaxRepositionnement() {
        return getParametreNombre("repositionnement.distance.max");
    }

    public static boolean quitterAutoApresFinIntervention() {
        return estParametreActif("quitter.auto.fin.intervention");
    }

    public static List<ParametrePatrouille> getParametresPatrouilleOptionnels() {
        return getParametresPatrouille("parametres.patrouille.optionnels");
    }

    public static List<ParametrePatrouille> getParametresPatrouilleFinActivite() {
        return getParametresPatrouille("parametres.patrouille.finactivite");
    }

    public static List<ParametrePatrouille> getParametresPatrouilleFinService() {
        return getParametresPatrouille("parametres.patrouille.finservice");
    }

    private static List<ParametrePatrouille> getParametresPatrouille(String cle) {
        List<ParametrePatrouille> liste = new ArrayList<>();
        for (String parametre : getListeParametre(cle)) {
            // Keeps what follows the first colon, or the whole item when it has no colon, because
            // indexOf then gives -1 and substring(0) returns everything.
            liste.add(new ParametrePatrouille(parametre.substring(parametre.indexOf(':') + 1)));
        }
        return liste;
    }

    // ----- session -----

    public static Activity getPrismActivity() {
        // Null before the host activity is created and after it is destroyed.
        return PrismAndroidActivity.getInstance();
    }

    public static Context getPrismContext() {
        return PrismAndroidActivity.getInstance();
    }

    public static String getString(int resId) {
        return PrismApplication.getInstance().getString(resId);
    }

    public static String getLibelleModuleMetier() {
        ModuleMetier module = IdentificationControleurFactory.getInstance().getModuleCourant();
        return module == null ? "" : module.getLibelle();
    }

    /** The current module is of this type (intervention, salage, ...). */
    private static boolean estModuleCourant(String type) {
        ModuleMetier module = IdentificationControleurFactory.getInstance().getModuleCourant();
        return module != null && type.equals(module.getType());
    }

    public static boolean aAstreinteEnCours() {
        // Reads the service module, not the current module that estModuleCourant checks.
        ModuleMetier module = IdentificationControleurFactory.getInstance().getModuleService();
        return module != null && "astreinte".equals(module.getType());
    }

    public static boolean estEnIntervention() {
        // True only when the intervention module is current and an intervention is selected.
        return estModuleCourant("intervention") && aInterventionEnCours();
    }

    public static boolean estEnPaysage() {
        return PrismApplication.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getCheminRepertoireTemporaire() {
        File dossier = new File(PrismApplication.getInstance().getCacheDir(), "prism");
        // Created if absent, so callers can write into the folder directly.
        dossier.mkdirs();
        return dossier.getAbsolutePath();
    }

    /** Opens the given tab of the main activity ("evts" for the events). */
    public static void gotoOnglet(String onglet) {
        PrismAndroidActivity.getInstance().afficherOnglet(onglet);
    }

    /** Shows a dialog built by a screen, width in dp and message text size in sp. */
    public static void afficherDialog(Activity activite, AlertDialog dialog, int largeur, int taillePolice) {
        // The dialog is shown first because an AlertDialog builds its content, message view
        // included, when it is shown.
        afficherDialog(activite, dialog, largeur);
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, taillePolice);
        }
    }

    public static void afficherDialog(Activity activite, AlertDialog dialog, int largeur) {
        dialog.setOwnerActivity(activite);
        dialog.show();
        WindowManager.LayoutParams taille = new WindowManager.LayoutParams();
        taille.copyFrom(dialog.getWindow().getAttributes());
        // The width in dp is converted to pixels; for example, 400 dp at a density of 2 gives 800
        // px. It is applied after show, so it overrides the size the window got when shown.
        taille.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, largeur,
                activite.getResources().getDisplayMetrics());
        dialog.getWindow().setAttributes(taille);
    }

    public static void afficherDialog(Activity activite, AlertDialog.Builder builder, int largeur, int taillePolice) {
        afficherDialog(activite, builder.create(), largeur, taillePolice);
    }

    public static String getHeure(Calendar calendar) {
        // 24-hour clock in the default time zone, e.g. 14:05.
        return new SimpleDateFormat("HH:mm").format(calendar.getTime());
    }

    public static String toString(Calendar calendar) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(calendar.getTime());
    }

    // ----- agent parameters of the intervention -----

    public static Map<String, Object> getParametresActionInterventions() {
        return parametresActionInterventions;
    }

    public static void miseAJourParametresInterventionAgents(String cle, String valeur) {
        // Overwrites any earlier value for the key.
        parametresActionInterventions.put(cle, valeur);
    }

    /** A new mission starts with no agent parameter. */
    public static void initialisationParametresInterventionAgents() {
        parametresActionInterventions.clear();
    }

    /** The performer choice is offered when configured and not made yet. */
    public static boolean peutProposerChoixRealisateur() {
        // Once "realisateur" is set, even to "0", the choice is not offered again until the
        // parameters are cleared.
        return aActionInterventionChoixRealisateur() && !parametresActionInterventions.containsKey("realisateur");
    }

    /** The performer choice made, else the setting "realisateur". */
    public static boolean estRealisateurIntervention() {
        Object realisateur = parametresActionInterventions.get("realisateur");
        // A stored choice of "1" gives true and any other stored value gives false, whatever the
        // setting. With no choice stored, the boolean setting "realisateur" decides.
        return realisateur == null ? estParametreActif("realisateur") : "1".equals(realisateur);
    }

    /** Every important field of the current intervention is filled (true with no intervention). */
    public static boolean verifierSaisieChampsImportants() {
        if (interventionEnCours == null) {
            return true;
        }
        for (String champ : getListeParametre("champsImportants")) {
            String valeur = interventionEnCours.getChamps().get(champ);
            // A field holding only spaces counts as empty.
            if (valeur == null || valeur.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // ----- natures and events -----

    /** The label of the nature, or null when it does not exist. */
    public static String getNature(String code) {
        for (String nature : getListeParametre("natures")) {
            // Items are "code:label", and the limit of 2 keeps further colons in the label. An
            // item with no colon uses its code as the label, and the first item with a matching
            // code wins.
            String[] champs = nature.split(":", 2);
            if (champs[0].equals(code)) {
                return champs.length > 1 ? champs[1] : champs[0];
            }
        }
        return null;
    }

    /** The codes of the natures that can be created. */
    public static List<String> getCodesNatures() {
        List<String> codes = new ArrayList<>();
        for (String nature : getListeParametre("natures")) {
            codes.add(nature.split(":", 2)[0]);
        }
        return codes;
    }

    public static boolean peutCreerAuMoinsUneNature() {
        return !getCodesNatures().isEmpty();
    }

    /** The nature's icon: a disc of the nature's colour, of the given size. */
    public static Drawable getNatureImage(Evenement evenement, int largeur, int hauteur) {
        GradientDrawable image = new GradientDrawable();
        image.setShape(GradientDrawable.OVAL);
        int index = getCodesNatures().indexOf(evenement.getCodeNature());
        // For example, the sixth nature (index 5) takes the first colour again, and a code that is
        // not configured is shown grey.
        image.setColor(index < 0 ? Color.GRAY : COULEURS_NATURES[index % COULEURS_NATURES.length]);
        image.setSize(largeur, hauteur);
        return image;
    }

    public static String getLibelleDialogItemIntervention(Evenement evenement) {
        Calendar date = Calendar.getInstance();
        // getDate is in milliseconds since the epoch, the same clock System.currentTimeMillis gave
        // at creation.
        date.setTimeInMillis(evenement.getDate());
        return getNature(evenement.getCodeNature()) + " - " + evenement.getLibelle() + " (" + getHeure(date) + ")";
    }

    /**
     * Creates an event of the nature (the origin's one when null) at the last GPS position. With no
     * current intervention it becomes the current one. ouvrirFiche then opens its fiche.
     */
    public static Evenement ajouterEvenement(Activity activite, Evenement origine, String codeNature, boolean ouvrirFiche) {
        // The nature is chosen in this order: the given code, then the origin's nature, then the
        // first configured code.
        String nature = codeNature != null ? codeNature : origine != null ? origine.getCodeNature() : getCodesNatures().get(0);
        // Each event gets a random UUID as its reference id, and its label starts as the nature's
        // label. The position is null when no location service is bound.
        Evenement evenement = new Evenement(UUID.randomUUID().toString(), nature, getNature(nature),
                getDernierePosition(), System.currentTimeMillis());
        evenements.add(evenement);
        journaliser("Création " + evenement.getLibelle(), evenement);
        // Becomes the current intervention only when none is set, e.g. the first event of a
        // session. The change is passed on with actions updated and no guidance.
        if (interventionEnCours == null) {
            selectionnerIntervention(evenement, false, true);
        }
        if (ouvrirFiche) {
            ActionUtils.modificationEvenement(activite, evenement, null, false);
        }
        return evenement;
    }

    public static Evenement getInterventionEnCours() {
        return interventionEnCours;
    }

    public static boolean aInterventionEnCours() {
        return interventionEnCours != null;
    }

    public static void effacerEvenementInterventionEnCours() {
        // The event itself stays in the session list.
        interventionEnCours = null;
    }

    /** Makes the event the current intervention and shows it on the intervention screen. */
    public static void selectionnerIntervention(Evenement evenement, boolean guidage, boolean majActions) {
        interventionEnCours = evenement;
        PrismAndroidActivity activite = PrismAndroidActivity.getInstance();
        // The intervention screen is null until its tab has been shown; the selection is then only
        // stored.
        ActionInterventionActivity ecran = activite == null ? null : activite.getEcranIntervention();
        if (ecran != null) {
            ecran.miseAjourInterventionEnCours(evenement, guidage, majActions);
        }
    }

    /** Events not closed, created within the recent hours, and near the last position when asked. */
    public static List<Evenement> getInterventionsRecentes(boolean proche) {
        List<Evenement> recentes = new ArrayList<>();
        // The window starts a number of hours before now, taken from the setting; for example, 2.5
        // hours is 9,000,000 ms. The setting must be present.
        long depuis = System.currentTimeMillis() - (long) (getParametreNombre("interventions.recentes.heures") * 3600000L);
        Position position = getDernierePosition();
        for (Evenement evenement : evenements) {
            // An event is kept when it is not terminated and was created within the window. When
            // proche is true, both positions must also be known and within the
            // "interventions.proches.metres" setting, which is then read for each event.
            if (evenement.getEtat() != Evenement.ETAT_TERMINE && evenement.getDate() >= depuis
                    && (!proche || (position != null && evenement.getPosition() != null
                    && position.distance(evenement.getPosition()) <= getParametreNombre("interventions.proches.metres")))) {
                recentes.add(evenement);
            }
        }
        return recentes;
    }

    public static boolean aAuMoinsUneInterventionRecente() {
        return aAuMoinsUneInterventionRecente(false);
    }

    public static boolean aAuMoinsUneInterventionRecente(boolean proche) {
        return !getInterventionsRecentes(proche).isEmpty();
    }

    /** The list of recent (or nearby) interventions, if any; the one chosen becomes the current one. */
    public static void afficherChoixInterventions(Activity activite, final boolean guidage, boolean proche, final boolean majActions) {
        final List<Evenement> recentes = getInterventionsRecentes(proche);
        // Shows no dialog when nothing qualifies.
        if (recentes.isEmpty()) {
            return;
        }
        List<String> libelles = new ArrayList<>();
        for (Evenement evenement : recentes) {
            libelles.add(getLibelleDialogItemIntervention(evenement));
        }
        AlertDialog.Builder choix = new AlertDialog.Builder(getPrismContext());
        choix.setTitle(proche ? "Interventions proches" : "Interventions récentes");
        choix.setAdapter(new ArrayAdapter<>(getPrismContext(), android.R.layout.simple_list_item_1, libelles),
                (dialog, which) -> selectionnerIntervention(recentes.get(which), guidage, majActions));
        // 400 dp wide, with the message text at 20 sp.
        afficherDialog(getPrismActivity(), choix.create(), 400, 20);
    }

    /** Stamps an action in the current event's fields, with the source text when given. */
    public static void modifierEvenementInterventionEnCours(String action, long millis, String provenance, boolean ouvrirFiche) {
        if (interventionEnCours == null) {
            return;
        }
        // Stores, under the action's name, text that GLSDate produces from the milliseconds. An
        // earlier stamp of the same action is overwritten.
        interventionEnCours.getChamps().put(action, GLSDate.toDate(GLSDate.toDate(millis)));
        // A null or empty source text leaves any earlier "provenance" in place.
        if (provenance != null && !provenance.isEmpty()) {
            interventionEnCours.getChamps().put("provenance", provenance);
        }
        if (ouvrirFiche) {
            ActionUtils.modificationEvenement(getPrismActivity(), interventionEnCours, null, false);
        }
    }

    public static float getDistanceInterventionEnCours() {
        Position position = getDernierePosition();
        if (position == null || interventionEnCours == null || interventionEnCours.getPosition() == null) {
            // Returns 0 whenever either position or the intervention is missing.
            return 0;
        }
        return (float) position.distance(interventionEnCours.getPosition());
    }

    public static void repositionnementInterventionEnCoursDernierePositionGps() {
        Position position = getDernierePosition();
        if (interventionEnCours != null && position != null) {
            // Only done when there is both an intervention and a fix; the move is journaled on the
            // event.
            interventionEnCours.setPosition(position);
            journaliser("Repositionnement " + position, interventionEnCours);
        }
    }

    /** Starts the navigation towards the event's position. */
    public static void guiderVers(Evenement evenement) {
        if (evenement == null || evenement.getPosition() == null) {
            return;
        }
        Position position = evenement.getPosition();
        // Y is used as latitude and comes first in a geo URI. The same point is repeated as the
        // query.
        String point = position.getY() + "," + position.getX();
        getPrismActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    public static void traiterEvenement(Evenement evenement) {
        // Each state change is journaled on the event through the location service.
        evenement.setEtat(Evenement.ETAT_TRAITE);
        journaliser("Evénement traité", evenement);
    }

    public static void terminerEvenement(Evenement evenement) {
        evenement.setEtat(Evenement.ETAT_TERMINE);
        journaliser("Evénement terminé", evenement);
    }

    public static void depublieEvenement(Evenement evenement) {
        evenement.setPublie(false);
        journaliser("Evénement dépublié", evenement);
    }

    /** The intervention module is current again, on the intervention screen. */
    public static void departSurIntervention() {
        // When no configured module has type "intervention", the current module is set to null.
        IdentificationControleurFactory.getInstance().setModuleCourant(
                getModuleMetierType("intervention"));
        // refresh then opens the tab of the current module and updates the top bar.
        PrismAndroidActivity.getInstance().refresh();
    }

    private static ModuleMetier getModuleMetierType(String type) {
        for (ModuleMetier module : IdentificationControleurFactory.getInstance().getModulesMetier()) {
            // The first module of that type wins.
            if (module.getType().equals(type)) {
                return module;
            }
        }
        return null;
    }

    private static Position getDernierePosition() {
        LocalisationService.LocalisationBinder service = PrismApplication.getServiceLocalisation();
        // Null when no location service is bound.
        return service == null ? null : service.getDernierePosition();
    }

    private static void journaliser(String commentaire, Evenement evenement) {
        LocalisationService.LocalisationBinder service = PrismApplication.getServiceLocalisation();
        if (service != null) {
            // Without the service, the comment is only written to the log.
            service.ajoutCommentaire(commentaire, System.currentTimeMillis(), evenement);
        } else {
            Log.e(LOGCAT_TAG, "Service de localisation absent : " + commentaire);
        }
    }
}
