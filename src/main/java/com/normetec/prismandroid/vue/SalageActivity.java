/*
 * Shows and toggles two states of a winter-service vehicle: the blade position (etatLame: -1000
 * undefined, 0 raised, 1 lowered) and manual salting (etatSalage: -1000 undefined, 0 off, 1000
 * on). Each change goes to the bound localisation service and shows on this screen's buttons and
 * on a shared permanent-action button taken from PrismAndroidActivity. onResume starts a
 * background thread that binds the service; with a spreader it posts a refresh every second
 * showing spreader data and the nearest section's recommendation. onPause ends that loop and
 * unbinds.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.normetec.prismandroid.MapDescription;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.evenements.ActionEnCours;
import com.normetec.prismandroid.vue.util.ActionUtils;
import com.normetec.prismandroid.vue.util.AfficheMessage;
import com.normetec.prismandroid.vue.util.AndroidUtils;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.normetec.prismandroid.vue.util.TronconProche;
import com.tallevio.prismandroid.R;

public class SalageActivity extends Activity implements Runnable, ActionEnCours, IActionPermanente {
    public static final String LOGCAT_TAG = "SalageActivity";
    /**
     * Action codes handed to ActionUtils.lancer and dispatched in action(); they are not the
     * etatLame or etatSalage values.
     */
    public static final int ACTION_LAME_BAISSEE = 0;
    public static final int ACTION_LAME_RELEVEE = 1;
    public static final int ACTION_SALAGE = 2;
    public static final int ACTION_PAS_SALAGE = 3;
    private Button btDeneigement;
    private Button btSalage;
    /**
     * Exit flag of the refresh loop: stop() sets it and run() clears it when a new loop starts.
     */
    private boolean stop;
    private static final int DURE_VALIDITE_DONNEE_SALEUSE = 10 * 1000;
    /**
     * Current refresh thread. The loop runs only while this still points at it, so replacing it in
     * start() or nulling it in killThread also ends an older loop.
     */
    private volatile Thread t;
    private TextView dosageSalage, dosageSaumur, largeurSalage, dosageRecommande, largeurRecommandee;
    /**
     * Kept between refreshes because the previous result is passed back into
     * getTronconPlusProcheCircuit with each new position.
     */
    private TronconProche tronconProche = new TronconProche();
    /**
     * Bundle keys written in onSaveInstanceState.
     */
    private final static String ETAT_SALAGE = "etatSalage";
    private final static String ETAT_LAME = "etatLame";

    /**
     * Button owned by PrismAndroidActivity and set from the constructor; it can be null, so users
     * check before touching it.
     */
    private Button actionPermanente;

    // -1000 : etat non defini
    private int etatSalage = -1000, etatLame = -1000;
    private View blocRecommandation;

    /**
     * Set only by connLocalisation when the binder arrives and cleared on disconnect or in stop();
     * null means the service is not usable yet.
     */
    private LocalisationService.LocalisationBinder serviceLocalisation;

    private View blockSalageManuel, blockSalageAuto;
    /**
     * True when no spreader is used. It selects the manual block and decides whether etatSalage is
     * read from the service and saved.
     */
    private boolean salageManuel;

    /**
     * Text shown for unknown values; loaded in onCreate, so it is an empty string before that.
     */
    private String nc = "";

    private static final int INTERVALLE_MISEAJOUR_BARRE_ETAT = 1000;

    /**
     * Bound through the application context by connectLocalisationService and unbound in stop().
     * On connect it tells the service that manual salting is active only without a spreader, then
     * pulls the service's current states onto the buttons.
     */
    final ServiceConnection connLocalisation = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
            serviceLocalisation = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
            serviceLocalisation = (LocalisationService.LocalisationBinder) service;

            serviceLocalisation.activationSalageManuelle(!PrismUtils.estSaleuseUtilisee());
            
            majDonneesManuelles();
        }
    };

    /**
     * Runs before onCreate. It resets the shared permanent-action view, takes its button and
     * registers this activity as its listener. salageManuel starts true until onCreate checks for
     * a spreader.
     */
    public SalageActivity() {
        super();
        PrismAndroidActivity.getInstance().getActionPermanenteView().initialisation();
        setActionPermanente(PrismAndroidActivity.getInstance().getActionPermanente());
        PrismAndroidActivity.getInstance().setActionPermanenteListener(this);

        salageManuel = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salageactivity);

        dosageSalage = findViewById(R.id.dosageSalage);
        dosageSaumur = findViewById(R.id.dosageSaumur);
        largeurSalage = findViewById(R.id.largeurSalage);
        dosageRecommande = findViewById(R.id.dosageRecommande);
        largeurRecommandee = findViewById(R.id.largeurRecommandee);
        blocRecommandation = findViewById(R.id.blockRecommandation);

        btDeneigement = findViewById(R.id.etatLame);
        btSalage = findViewById(R.id.etatSalage);

        blockSalageManuel = findViewById(R.id.blockSalageManuel);
        blockSalageAuto = findViewById(R.id.blockSalage);

        // Each button appears only if its action is enabled in the configuration.
        if (!PrismUtils.aActionSalage()) {
            btSalage.setVisibility(View.GONE);
        } else {
            btSalage.setVisibility(View.VISIBLE);
        }
        if (!PrismUtils.aActionDeneigement()) {
            btDeneigement.setVisibility(View.GONE);
        } else {
            btDeneigement.setVisibility(View.VISIBLE);
        }
        // With a spreader the automatic block with live data replaces the manual block, and manual
        // mode is turned off.
        if (PrismUtils.estSaleuseUtilisee()) {
            blockSalageManuel.setVisibility(View.GONE);
            blockSalageAuto.setVisibility(View.VISIBLE);
            salageManuel = false;
        } else {
            blockSalageManuel.setVisibility(View.VISIBLE);
            blockSalageAuto.setVisibility(View.GONE);
            salageManuel = true;
        }
        nc = getString(R.string.nc);

        // In long-click mode only a long click acts. A short click shows a hint next to the
        // button, and the bold typeface marks the button as long-click.
        if (PrismUtils.estClicLong("mce.esh.cliclong")) {
            btDeneigement.setTypeface(null, Typeface.BOLD);
            btDeneigement.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clicEtatLame();
                    return true;
                }
            });
            btDeneigement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AfficheMessage.affiche(SalageActivity.this, btDeneigement, getString(R.string.msglamecliclong), 500);
                }
            });
        } else {
            btDeneigement.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clicEtatLame();
                }
            });
        }

        if (PrismUtils.estClicLong("mce.esh.cliclong")) {
            btSalage.setTypeface(null, Typeface.BOLD);
            btSalage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long-click path checks the service itself and shows the error there; the
                    // short-click path relies on the same check inside clicEtatSalage.
                    if (testServiceLocalisation()) {
                        clicEtatSalage();
                    } else {
                        Toast.makeText(SalageActivity.this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            btSalage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AfficheMessage.affiche(SalageActivity.this, btSalage, getString(R.string.msgsalagecliclong), 500);
                }
            });
        } else {
            btSalage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clicEtatSalage();
                }
            });
        }

        // Gives the permanent-action button its label and icons for the initial states.
        if (actionPermanente != null) {
            actionPermanente.setText(miseAJourActionPermanente());
        }
    }

    /**
     * In manual mode, copies the service's blade and manual-salting states, or -1000 for both when
     * no binder is available. It then redraws the buttons through majEtatLame and
     * majEtatSalageManuel. The test may start a bind whose onServiceConnected calls this method
     * again once the binder is there.
     */
    private void majDonneesManuelles() {
        if (salageManuel) {
            if (testServiceLocalisation()) {
                etatLame = serviceLocalisation.getEtatLame();
                if (salageManuel) {
                    etatSalage = serviceLocalisation.getEtatSalageManuel();
                }
            } else {
                etatLame = -1000;
                if (salageManuel) {
                    etatSalage = -1000;
                }
            }
            majEtatLame(etatLame);
        }

        if (salageManuel) {
            majEtatSalageManuel(etatSalage);
        }
    }

    /**
     * Marks the blade undefined in the service when connected. It reuses the raised label and
     * icon, so undefined and raised look alike on screen.
     */
    private void positionLameNonDefinie() {
        if (serviceLocalisation != null) {
            serviceLocalisation.changerPositionLameNonDefinie();
        }
        btDeneigement.setText(getString(R.string.lameRelevee));
        setIconButton(btDeneigement, R.drawable.lame_relevee, R.drawable.lame_relevee_s);
        etatLame = -1000;
    }

    /**
     * Same for salting: the service is set to undefined and the screen shows the "no salting"
     * look.
     */
    private void salageManuelNonDefini() {
        if (serviceLocalisation != null) {
            serviceLocalisation.changerEtatSalageManuelNonDefini();
        }
        btSalage.setText(getString(R.string.pasdesalage));
        setIconButton(btSalage, R.drawable.no_salage, R.drawable.no_salage_s);
        etatSalage = -1000;
    }

    /**
     * Only updates the display and the field. The service was already changed by the click before
     * the action reached here.
     */
    private void lameBaissee() {
        btDeneigement.setText(getString(R.string.lameBaissee));
        setIconButton(btDeneigement, R.drawable.lame_baissee_2, R.drawable.lame_baissee_2_s);
        etatLame = 1;
    }

    /**
     * Display and field only; the service was changed in clicEtatSalage.
     */
    private void salageEnCours() {
        btSalage.setText(getString(R.string.salageencours));
        setIconButton(btSalage, R.drawable.salage_en_cours_2, R.drawable.salage_en_cours_2_s);
        etatSalage = 1000;
    }

    /**
     * Builds the permanent label from the enabled actions: salting text first, then " / ", then
     * blade text. With both enabled, etatSalage 1000 and etatLame 0, it gives salageencours + " /
     * " + lameRelevee. Salting picks the background (green when on, blueshape otherwise) and the
     * left icon, and the blade picks the right icon. The text is returned even when the button is
     * null, and is then empty.
     */
    private String miseAJourActionPermanente() {
        StringBuffer sb = new StringBuffer();
        if (actionPermanente != null) {
            Drawable leftDrawable = null;
            if (PrismUtils.aActionSalage()) {
                if (etatSalage == 1000) {
                    leftDrawable = actionPermanente.getContext().getDrawable(R.drawable.salage_en_cours_3_s);
                    actionPermanente.setBackground(PrismUtils.getPrismActivity().getDrawable(R.drawable.btn_background_topbar_green));
                    sb.append(PrismUtils.getPrismActivity().getString(R.string.salageencours));
                } else {
                    leftDrawable = actionPermanente.getContext().getDrawable(R.drawable.no_salage_3_s);
                    actionPermanente.setBackground(PrismUtils.getPrismActivity().getDrawable(R.drawable.blueshape));
                    sb.append(PrismUtils.getPrismActivity().getString(R.string.pasdesalage));
                }
                leftDrawable.setBounds(0, 0, 0, 0);
            }
            Drawable rightDrawable = null;
            if (PrismUtils.aActionDeneigement()) {
                // The separator is added only when salting text comes before it.
                if (!sb.isEmpty()) {
                    sb.append(" / ");
                }
                // Any value other than 1, including -1000, shows as raised.
                if (etatLame == 1) {
                    rightDrawable = actionPermanente.getContext().getDrawable(R.drawable.lame_baissee_3_s);
                    sb.append(PrismUtils.getPrismActivity().getString(R.string.lameBaissee));
                } else {
                    rightDrawable = actionPermanente.getContext().getDrawable(R.drawable.lame_relevee_s);
                    sb.append(PrismUtils.getPrismActivity().getString(R.string.lameRelevee));
                }
            }
            actionPermanente.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
            actionPermanente.setText(sb.toString());
        }
        return sb.toString();
    }

    /**
     * Toggles manual salting: 1000 becomes 0, and both 0 and -1000 become 1000. The service is
     * told at once. The field and button change through action() with the ACTION_* code passed to
     * ActionUtils.lancer.
     */
    private void clicEtatSalage() {
        if (testServiceLocalisation()) {
            if (etatSalage == 1000) {
                serviceLocalisation.changerEtatSalageManuel(0);
                ActionUtils.lancer(this, this, ACTION_PAS_SALAGE, getString(R.string.pasdesalage), btSalage, getString(R.string.pasdesalage), 0, 500);
            } else {
                serviceLocalisation.changerEtatSalageManuel(1000);
                ActionUtils.lancer(this, this, ACTION_SALAGE, getString(R.string.salageencours), btSalage, getString(R.string.salageencours), 0, 500);
            }
        } else {
            Toast.makeText(this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Permanent-button path when only salting is enabled. It flips the field itself and calls the
     * service through PrismApplication, not the bound binder. It redraws only the permanent
     * button, not btSalage.
     */
    private void actionPermanenteEtatSalage() {
        etatSalage = etatSalage == 1000 ? 0 : 1000;
        PrismApplication.getServiceLocalisation().changerEtatSalageManuel(etatSalage);
        miseAJourActionPermanente();
    }

    /**
     * Blade counterpart: 1 becomes 0 and anything else becomes 1, so an undefined blade is lowered
     * first.
     */
    private void actionPermanenteDeneigement() {
        etatLame = etatLame == 1 ? 0 : 1;
        PrismApplication.getServiceLocalisation().changerPositionLame(etatLame == 1);
        miseAJourActionPermanente();
    }

    /**
     * An undefined blade (-1000) counts as raised, so the first click lowers it. The service is
     * changed before ActionUtils.lancer runs the visual step.
     */
    private void clicEtatLame() {
        if (!testServiceLocalisation()) {
            Toast.makeText(this, R.string.errservicelocalisation, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean baisserLame = etatLame != 1;
        serviceLocalisation.changerPositionLame(baisserLame);
        if (baisserLame) {
            ActionUtils.lancer(this, this, ACTION_LAME_BAISSEE, getString(R.string.lameBaissee), btDeneigement, getString(R.string.lameBaissee), 0, 200);
        } else {
            ActionUtils.lancer(this, this, ACTION_LAME_RELEVEE, getString(R.string.lameRelevee), btDeneigement, getString(R.string.lameRelevee), 0, 200);
        }

        miseAJourActionPermanente();
    }

    /**
     * Portrait puts the icon above the text and landscape puts it on the left. Each call clears
     * the other three drawable positions.
     */
    private void setIconButton(Button btButton, int iconPortrait, int iconePaysage) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            btButton.setCompoundDrawablesWithIntrinsicBounds(0, iconPortrait, 0, 0);
        } else {
            btButton.setCompoundDrawablesWithIntrinsicBounds(iconePaysage, 0, 0, 0);
        }
    }

    private void pasDeSalage() {
        btSalage.setText(getString(R.string.pasdesalage));
        setIconButton(btSalage, R.drawable.no_salage, R.drawable.no_salage_s);
        etatSalage = 0;
    }

    private void lameRelevee() {
        setIconButton(btDeneigement, R.drawable.lame_relevee, R.drawable.lame_relevee_s);
        btDeneigement.setText(getString(R.string.lameRelevee));
        etatLame = 0;
    }

    /**
     * Waits briefly for the previous thread and then starts a new one. Errors while creating it
     * are ignored, which leaves t pointing at a thread that did not start.
     */
    private void start() {
        killThread();
        try {
            t = new Thread(this);
            t.start();
        } catch (Exception e) {
        }
    }

    /**
     * join waits at most 100 ms. Setting t to null in finally makes the old loop's thread check
     * fail even if that thread is still sleeping.
     */
    private void killThread() {
        if (t != null) {
            try {
                t.join(100);
            } catch (Exception e) {
                Log.e("", "", e);
            } finally {
                t = null;
            }
        }
    }

    /**
     * Rectangle drawable with a 5 px stroke and a solid fill, both with full alpha.
     */
    private Drawable getBorder() {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(5, 0xFF0000FF);
        border.setColor(0xFF00FFFF);
        return border;
    }

    /**
     * Back is forwarded to the parent activity that hosts this screen.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }

    /**
     * Called from onPause. Setting stop ends the refresh loop on its next check, and the binding
     * is released even when the binder has not arrived yet, so no later callback reaches the
     * paused screen.
     */
    public void stop() {
        // Setting stop here stops the loop even if its thread outlives the 100 ms join.
        this.stop = true;
        killThread();
        try {
            getApplicationContext().unbindService(connLocalisation);
        } catch (IllegalArgumentException e) {
            Log.wtf(LOGCAT_TAG, "Erreur service non connecté !!!");
        }
        serviceLocalisation = null;
    }

    /**
     * bindService is asynchronous, so right after stop() the first call returns false while the
     * bind is pending. A later call returns true once onServiceConnected has set the binder.
     */
    public boolean testServiceLocalisation() {
        try {
            if (serviceLocalisation == null) {
                connectLocalisationService();
            }
        } catch (Exception e) {
            Log.e("SALAGE ACTIVITY", "erreur reconnexion service loc", e);
        }
        return serviceLocalisation != null;
    }

    @Override
    public void run() {
        // Reset here because stop() sets the flag to end the previous loop; start() always creates
        // a new thread that must begin with stop false. A loop that a newer thread has replaced
        // ends as well.
        this.stop = false;

        // The binder arrives later on the main thread, so the check below acts only if a
        // connection already exists. Otherwise onServiceConnected makes the same activation call.
        connectLocalisationService();

        if (serviceLocalisation != null) {
            if (PrismUtils.estSaleuseUtilisee()) {
                serviceLocalisation.activationSalageManuelle(false);
            } else {
                serviceLocalisation.activationSalageManuelle(true);
            }
        }
        if (PrismUtils.estSaleuseUtilisee()) {
            // The loop never touches views directly; each pass posts one refresh to the UI thread
            // and then sleeps, so a refresh is queued about every INTERVALLE_MISEAJOUR_BARRE_ETAT
            // ms (1000 ms) until stop is set or a newer thread replaces this one.
            while (!stop && t == Thread.currentThread()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the last spreader data kept by the status-bar updater. A field
                            // equal to -1000 is shown as nc: for example a getDebitSel() of -1000
                            // shows nc and 25 shows "25".
                            DonneesSaleuse ds = null;
                            if (PrismAndroidActivity.getInstance() != null) {
                                ds = PrismAndroidActivity.getInstance().getMiseAJourBarreEtat().getDerniereDonneesSaleuse();
                            }
                            if (ds != null) {
                                dosageSalage.setText(ds.getDebitSel() == -1000 ? nc : "" + ds.getDebitSel());
                                dosageSaumur.setText(ds.getDebitSaumure() == -1000 ? nc : "" + ds.getDebitSaumure());
                                largeurSalage.setText(ds.getLargeurTravail() == -1000 ? nc : "" + ds.getLargeurTravail());
                            } else {
                                dosageSalage.setText(nc);
                                dosageSaumur.setText(nc);
                                largeurSalage.setText(nc);
                            }
                        } catch (Throwable e) {
                            Log.e(LOGCAT_TAG, "", e);
                        }
                        // A binder failure counts as no position, which keeps the previous
                        // recommendation on screen.
                        if (serviceLocalisation != null) {
                            Position dernierePosition = null;
                            try {
                                dernierePosition = serviceLocalisation.getDernierePosition();
                            } catch (Exception e1) {
                                dernierePosition = null;
                            }
                            if (dernierePosition != null) {
                                tronconProche = AndroidUtils.getTronconPlusProcheCircuit(dernierePosition, tronconProche);
                                afficherDosageRecommande(tronconProche);
                            }
                        }
                    }
                });
                try {
                    Thread.sleep(INTERVALLE_MISEAJOUR_BARRE_ETAT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a spreader there is no loop; the recommendation is cleared once, on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    afficherDosageRecommande(null);
                }
            });
        }
    }

    /**
     * Hides the recommendation block when there is no section or the section is empty. Otherwise
     * it parses the section description as keys. Only when key S equals 1 (a missing S counts as
     * 0) are the GR and LA values shown, with nc for either missing key.
     */
    private void afficherDosageRecommande(TronconProche tp) {
        if (tp == null || tp.estNul()) {
            dosageRecommande.setText(nc);
            largeurRecommandee.setText(nc);
            blocRecommandation.setVisibility(View.GONE);
        } else {
            blocRecommandation.setVisibility(View.VISIBLE);
            MapDescription mapDescription = MapDescription.parse(tp.troncon.getDescription());
            int salage = mapDescription.getInt("S", 0);
            if (salage == 1) {
                dosageRecommande.setText(mapDescription.getString("GR", nc));
                largeurRecommandee.setText(mapDescription.getString("LA", nc));
            } else {
                dosageRecommande.setText(nc);
                largeurRecommandee.setText(nc);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The blade state is saved in both modes, but salting only in manual mode, where
        // etatSalage is kept in sync with the service.
        outState.putInt(ETAT_LAME, etatLame);
        if (salageManuel) {
            outState.putInt(ETAT_SALAGE, etatSalage);
        }
    }

    
    /**
     * Values outside -1000, 0 and 1 are ignored and leave the button unchanged.
     */
    private void majEtatLame(int etatLame) {
        switch (etatLame) {
        case -1000:
            positionLameNonDefinie();
            break;
        case 0:
            lameRelevee();
            break;
        case 1:
            lameBaissee();
            break;
        }
    }
    
    /**
     * Values outside -1000, 0 and 1000 leave the salting button unchanged.
     */
    private void majEtatSalageManuel(int etatSalage) {
        switch (etatSalage) {
        case -1000:
            salageManuelNonDefini();
            break;
        case 0:
            pasDeSalage();
            break;
        case 1000:
            salageEnCours();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh refresh thread, which binds the service again.
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the loop and releases the binding, so no refresh posts to a hidden screen.
        stop();
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE, so the service is created if
     * needed. A false return or an exception is only logged, and the caller sees this as
     * serviceLocalisation staying null.
     */
    private void connectLocalisationService() {
        try {
            Intent intentLoc = new Intent(getApplicationContext(), LocalisationService.class);
            if (!getApplicationContext().bindService(intentLoc, connLocalisation, Context.BIND_AUTO_CREATE)) {
                Log.e(LOGCAT_TAG, "Impossible de bind le service.");
            }
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "Impossible de bind le service.", e);
        }
    }

    @Override
    public void setActionEnCours() {
        // Flag of the ActionEnCours contract, set and cleared around an action by whoever drives
        // it; nothing here reads it.
        actionEnCours = true;
    }

    private boolean actionEnCours;

    @Override
    public boolean aActionEnCours() {
        return actionEnCours;
    }

    @Override
    public void setActionTerminee() {
        actionEnCours = false;
    }

    /**
     * Applies the visual step for a finished ACTION_* code and then redraws the permanent button.
     * Unknown codes only redraw it, and true is returned for every type.
     */
    @Override
    public boolean action(int type, Object donnee) {
        switch (type) {
        case ACTION_LAME_BAISSEE:
            lameBaissee();
            break;
        case ACTION_LAME_RELEVEE:
            lameRelevee();
            break;
        case ACTION_SALAGE:
            salageEnCours();
            break;
        case ACTION_PAS_SALAGE:
            pasDeSalage();
            break;
        default:
            break;
        }
        miseAJourActionPermanente();
        return true;
    }

    @Override
    public void setActionPermanente(Button actionPermanente) {
        // The button is stored even when the permanent action is inactive, so
        // miseAJourActionPermanente can still update its look; only the listeners depend on the
        // flag.
        this.actionPermanente = actionPermanente;
        if (!PrismUtils.estActionMMEshActive()) {
            return;
        }
        actionPermanente.setTag(actionPermanente.getContext().getString(R.string.salage));

        // With both actions, a click toggles salting and a long click toggles the blade, whatever
        // the long-click setting. These go through the checked click methods with their
        // ActionUtils step.
        if (PrismUtils.aActionSalage() && PrismUtils.aActionDeneigement()) {
            actionPermanente.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicEtatSalage();
                }
            });
            actionPermanente.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clicEtatLame();
                    return true;
                }
            });
            return;
        }
        // With one action, the long-click setting decides between a hint on click with the toggle
        // on long click, or the toggle on click. These paths use the direct toggles without a
        // service check or ActionUtils step.
        if (PrismUtils.aActionSalage()) {
            if (PrismUtils.estClicLong("mce.esh.cliclong")) {
                actionPermanente.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AfficheMessage.affiche(actionPermanente.getContext(), actionPermanente, actionPermanente.getContext().getString(R.string.msgsalagecliclong), 500);
                    }
                });
                actionPermanente.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        actionPermanenteEtatSalage();
                        return true;
                    }
                });
            } else {
                actionPermanente.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPermanenteEtatSalage();
                    }
                });
            }
        } else {
            // Any case without salting falls here and wires the blade toggle, even if the blade
            // action is not enabled either.
            if (PrismUtils.estClicLong("mce.esh.cliclong")) {
                actionPermanente.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AfficheMessage.affiche(actionPermanente.getContext(), actionPermanente, actionPermanente.getContext().getString(R.string.msglamecliclong), 500);
                    }
                });
                actionPermanente.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        actionPermanenteDeneigement();
                        return true;
                    }
                });
            } else {
                actionPermanente.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPermanenteDeneigement();
                    }
                });
            }
        }
    }

    @Override
    public void init() {
        
    }

    @Override
    public void notifyAction(ACTION_TYPE action, int vitesse, String texte, Object data) {
        // Speed picks the block height: 6 gives 500 and 5 or less gives 300. The layout is updated
        // only when the height actually changes, so repeated speed reports with the same result do
        // nothing.
        if (action == ACTION_TYPE.SPEED) {
            int hauteurBloc = vitesse > 5 ? 500 : 300;
            if (actionPermanente.getLayoutParams().height != hauteurBloc) {
                PrismAndroidActivity.getInstance().updateViewSouth(hauteurBloc);
                actionPermanente.getLayoutParams().height = hauteurBloc;
            }
        }
    }

}
