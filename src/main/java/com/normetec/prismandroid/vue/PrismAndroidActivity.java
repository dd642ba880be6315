/*
 * Hosts the PRISM screens inside one activity group. onCreate wires the connexion form, the events
 * list and GPS updates, then shows either the connexion view or the tabs, depending on whether a
 * service is taken. Once a service is taken, afficherModules builds one tab button for each
 * configured module that has a screen class in ECRANS, plus the events tab, and refresh opens the
 * tab of the current module. afficherOnglet starts each module screen once through the local
 * activity manager, caches it in ecrans and moves its decor view into the content area. The static
 * instance lets PrismUtils and the screens reach the host, and each GPS fix feeds the south view
 * and the permanent-action listener.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normetec.prismandroid.model.ModuleMetier;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.identification.IdentificationControleur;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.util.MiseAJourBarreEtat;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.tallevio.prismandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PRISM's launcher and tab host. While no service is taken it shows the connexion view (agent,
 * module); then the top bar (agent, module, permanent action button), one tab per module screen
 * and the events tab "evts", and the south view with the speed.
 */
public class PrismAndroidActivity extends ActivityGroup implements LocationListener {

    /**
     * Key of the events tab. It is not a key of ECRANS, so refresh and afficherOnglet can tell it
     * apart from a module type.
     */
    private static final String ONGLET_EVENEMENTS = "evts";
    /**
     * Maps a module type to its screen class. Only modules whose type is a key here get a tab, and
     * afficherOnglet starts screens from these classes.
     */
    private static final Map<String, Class<? extends Activity>> ECRANS = new LinkedHashMap<>();

    static {
        ECRANS.put("intervention", ActionInterventionActivity.class);
        ECRANS.put("salage", SalageActivity.class);
        ECRANS.put("debroussaillage", ActiviteReleveDebroussaillageActivity.class);
    }

    /**
     * Set in onCreate. onDestroy clears it only while it still points at that activity, so an
     * instance created in the meantime stays registered. It is null before the first onCreate.
     */
    private static PrismAndroidActivity instance;

    /**
     * Screens already started or handed in, keyed by tab. afficherOnglet reuses an entry instead
     * of starting the activity again.
     */
    private final Map<String, Activity> ecrans = new HashMap<>();
    private final MiseAJourBarreEtat miseAJourBarreEtat = new MiseAJourBarreEtat();
    private View vueConnexion, vueModules, vueSud;
    private TextView barreHaut;
    private LinearLayout onglets;
    private ViewGroup contenu;
    private Button actionPermanente;
    private ActionPermanenteView actionPermanenteView;
    private IActionPermanente actionPermanenteListener;
    private ListView vueEvenements;

    public static PrismAndroidActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so static helpers such as PrismUtils.getPrismActivity return this
        // activity from here on.
        instance = this;
        setContentView(R.layout.prism_hote);
        vueConnexion = findViewById(R.id.hoteConnexion);
        vueModules = findViewById(R.id.hoteModulesVue);
        vueSud = findViewById(R.id.hoteVueSud);
        barreHaut = findViewById(R.id.hoteBarreHaut);
        onglets = findViewById(R.id.hoteOnglets);
        contenu = findViewById(R.id.hoteContenu);
        actionPermanente = findViewById(R.id.hoteActionPermanente);
        actionPermanenteView = new ActionPermanenteView(actionPermanente);

        final Spinner modules = findViewById(R.id.hoteModules);
        // The spinner lists the identification controller's modules, each shown through its
        // toString.
        modules.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                IdentificationControleurFactory.getInstance().getModulesMetier()));
        findViewById(R.id.hotePriseService).setOnClickListener(v -> {
            String agent = ((EditText) findViewById(R.id.hoteAgent)).getText().toString().trim();
            // A name that is blank after trimming is ignored: nothing happens and the connexion
            // view stays.
            if (!agent.isEmpty()) {
                priseDeService(agent, (ModuleMetier) modules.getSelectedItem());
            }
        });
        vueEvenements = new ListView(this);
        vueEvenements.setOnItemClickListener((parent, vue, position, id) -> {
            // The row position indexes getCodesNatures, the list and order that afficherOnglet
            // builds the rows from. The event gets no origin and its fiche is not opened.
            Evenement evenement = PrismUtils.ajouterEvenement(this, null, PrismUtils.getCodesNatures().get(position), false);
            Toast.makeText(this, getString(R.string.hote_evenement_cree, evenement.getLibelle()), Toast.LENGTH_SHORT).show();
        });
        // Asks for GPS fixes at most every 1000 ms with no minimum distance, delivered to
        // onLocationChanged. Without location permission the request throws SecurityException,
        // which is logged, and the activity carries on with no speed display.
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException e) {
            Log.e("PRISM", "Localisation GPS non autorisée", e);
        }
        // When the activity is recreated with a service still taken, the tabs come back directly
        // instead of the connexion form.
        if (IdentificationControleurFactory.getInstance().estEnService()) {
            afficherModules();
        } else {
            afficherActiviteConnexion();
        }
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        // Clears the static reference only when no other instance has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** The agent takes the service on the module; its screen opens. */
    public void priseDeService(String agent, ModuleMetier module) {
        // The controller records the agent and module before afficherModules reads its state.
        IdentificationControleurFactory.getInstance().priseDeService(agent, module);
        afficherModules();
    }

    private void afficherModules() {
        vueConnexion.setVisibility(View.GONE);
        vueModules.setVisibility(View.VISIBLE);
        // Cleared first so that a second call does not duplicate the tab buttons.
        onglets.removeAllViews();
        for (final ModuleMetier module : IdentificationControleurFactory.getInstance().getModulesMetier()) {
            // A module whose type has no screen class gets no tab. It can still be the current
            // module, and refresh then falls back to the events tab.
            if (ECRANS.containsKey(module.getType())) {
                ajouterOnglet(module.getLibelle(), v -> {
                    // Makes the clicked module the current one. refresh then shows its screen and
                    // updates the top bar.
                    IdentificationControleurFactory.getInstance().setModuleCourant(module);
                    refresh();
                });
            }
        }
        ajouterOnglet(getString(R.string.hote_onglet_evts), v -> afficherOnglet(ONGLET_EVENEMENTS));
        refresh();
    }

    private void ajouterOnglet(String libelle, View.OnClickListener clic) {
        Button onglet = new Button(this);
        onglet.setText(libelle);
        onglet.setOnClickListener(clic);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        onglets.addView(onglet, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Shows the current module: its screen, or the events for patrol and on-call duty. */
    public void refresh() {
        IdentificationControleur controleur = IdentificationControleurFactory.getInstance();
        ModuleMetier module = controleur.getModuleCourant();
        // getLibelleModuleMetier returns an empty label when no module is current, so the bar then
        // shows the agent followed by " - ".
        barreHaut.setText(controleur.getAgent() + " - " + PrismUtils.getLibelleModuleMetier());
        // For example, a current module of type "salage" opens the salage tab. A null module, or a
        // type such as "astreinte" that has no entry in ECRANS, opens "evts".
        afficherOnglet(module != null && ECRANS.containsKey(module.getType()) ? module.getType() : ONGLET_EVENEMENTS);
    }

    /**
     * A module screen of a tab, started by the local activity manager, or handed in by the
     * program that hosts PRISM when it starts the screens itself.
     */
    public void accueillirEcran(String onglet, Activity ecran) {
        // Replaces any screen cached under this key, so afficherOnglet shows the screen given here
        // instead of starting its own.
        ecrans.put(onglet, ecran);
    }

    /** Shows the tab: a module screen, or "evts" the natures that can be created. */
    public void afficherOnglet(String onglet) {
        View vue;
        if (ONGLET_EVENEMENTS.equals(onglet)) {
            // Rebuilt on each visit, so the rows follow the natures setting as it stands at that
            // moment.
            List<String> natures = new ArrayList<>();
            for (String code : PrismUtils.getCodesNatures()) {
                natures.add(PrismUtils.getNature(code));
            }
            vueEvenements.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, natures));
            vue = vueEvenements;
        } else {
            Activity ecran = ecrans.get(onglet);
            if (ecran == null) {
                // The tab key doubles as the local activity id, so getActivity can fetch the
                // instance that was just started.
                getLocalActivityManager().startActivity(onglet, new Intent(this, ECRANS.get(onglet)));
                ecran = getLocalActivityManager().getActivity(onglet);
                ecrans.put(onglet, ecran);
            }
            // The screen's decor view is what goes into the content area.
            vue = ecran.getWindow().getDecorView();
            // A parent that is not a ViewGroup means the decor view is attached directly to a
            // window. It is detached through the screen's window manager before being added here.
            if (vue.getParent() != null && !(vue.getParent() instanceof ViewGroup)) {
                // Started visible in its own window by the program hosting PRISM: taken out of it.
                ecran.getWindowManager().removeViewImmediate(vue);
            }
        }
        // Does nothing when the view is already shown. Otherwise the view is taken from its former
        // parent, because a view that has a parent cannot be added elsewhere, and it replaces the
        // content.
        if (vue.getParent() != contenu) {
            if (vue.getParent() != null) {
                ((ViewGroup) vue.getParent()).removeView(vue);
            }
            contenu.removeAllViews();
            contenu.addView(vue);
        }
    }

    public ActionInterventionActivity getEcranIntervention() {
        // Null until the intervention tab has been shown or a screen has been handed in under
        // "intervention". PrismUtils.selectionnerIntervention checks for that null.
        return (ActionInterventionActivity) ecrans.get("intervention");
    }

    /** Back to the connexion view. */
    public void afficherActiviteConnexion() {
        vueModules.setVisibility(View.GONE);
        vueConnexion.setVisibility(View.VISIBLE);
    }

    /** Ends the service and closes the application; the next service starts with no intervention. */
    public void quitter() {
        // The service ends first, then the current intervention and the agent parameters are
        // cleared, and only then does finish lead to onDestroy.
        IdentificationControleurFactory.getInstance().finDeService();
        PrismUtils.effacerEvenementInterventionEnCours();
        PrismUtils.initialisationParametresInterventionAgents();
        finish();
    }

    /** Data entry needs a service taken; without one the connexion view comes back. */
    public void verificationDroitSaisie() {
        if (!IdentificationControleurFactory.getInstance().estEnService()) {
            afficherActiviteConnexion();
        }
    }

    public ActionPermanenteView getActionPermanenteView() {
        return actionPermanenteView;
    }

    public Button getActionPermanente() {
        return actionPermanente;
    }

    public void setActionPermanenteListener(IActionPermanente listener) {
        // Holds a single listener: a new call replaces the previous one, and null stops the speed
        // notifications.
        this.actionPermanenteListener = listener;
    }

    public MiseAJourBarreEtat getMiseAJourBarreEtat() {
        return miseAJourBarreEtat;
    }

    public void updateViewSouth(int hauteur) {
        ViewGroup.LayoutParams taille = vueSud.getLayoutParams();
        // The height is in pixels. setLayoutParams is what makes the new height take effect in the
        // next layout.
        taille.height = hauteur;
        vueSud.setLayoutParams(taille);
    }

    /** The speed goes to the south view and to the screen driving the permanent action. */
    @Override
    public void onLocationChanged(Location location) {
        // getSpeed is in metres per second, and multiplying by 3.6 gives km/h, rounded. For
        // example, 12.5 m/s gives 45 km/h, and a fix with no speed gives 0.
        int vitesse = Math.round(location.getSpeed() * 3.6f);
        ((TextView) vueSud).setText(getString(R.string.hote_vitesse, vitesse));
        // The fix is passed along with the speed, so the listener also gets the position.
        if (actionPermanenteListener != null) {
            actionPermanenteListener.notifyAction(IActionPermanente.ACTION_TYPE.SPEED, vitesse, null, location);
        }
    }

    // Below Android 11 these have no default body and are called when the GPS status changes.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
