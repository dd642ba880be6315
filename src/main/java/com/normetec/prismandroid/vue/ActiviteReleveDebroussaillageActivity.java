package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.normetec.prismandroid.model.ConstantesPrismCommun;
import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.tallevio.prismandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe d'interface du releve debroussaillage.
 * 
 */
public class ActiviteReleveDebroussaillageActivity extends Activity implements ConstantesPrismCommun {

	public static final String LOGCAT_TAG = "ActRelDeb";

	private static final String RELEVE_DEBROUSSAILLAGE = "RELEVE_DEBROUSSAILLAGE";

	private static final int MODE_PR_CROISSANT = 0;
	private static final int MODE_PR_DECROISSANT = 1;
	private static final int MODE_DEUX_SENS = 2;
	private int mode;

	private String codeVd = null;
	private String codeVg = null;
	private Map<String, List<Position>> relevesDebroussaillage;

	private Timer tReleve;
	private TimerTask taskReleve;

	private LocalisationService.LocalisationBinder localisationService;

	final Handler h = new Handler();

	final ServiceConnection connLocalisation = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName pName) {
			Log.d(LOGCAT_TAG, "Le service de localisation est maintenant déconnecté");
			ActiviteReleveDebroussaillageActivity.this.localisationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName pName, IBinder pBinder) {
			Log.d(LOGCAT_TAG, "Le service de localisation est connecté !");
			localisationService = (LocalisationService.LocalisationBinder) pBinder;
			// Mettre à jour UI
			updateUiDepuisService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiterelevedebroussaillage);

		initTag();
		if (savedInstanceState != null && savedInstanceState.containsKey(RELEVE_DEBROUSSAILLAGE)) {
			// The restored map keeps the series recorded before the activity was recreated.
			// Otherwise, an empty map leaves sampling idle until a survey is started.
			relevesDebroussaillage = (HashMap<String, List<Position>>) savedInstanceState.get(RELEVE_DEBROUSSAILLAGE);
		}
		// Pas le choix d'un mode d'enregistrement
		else {
			relevesDebroussaillage = new HashMap<String, List<Position>>();
		}

		// At creation, the toggle's selected state decides whether the survey block is shown. When
		// it is shown, both sides are set up. A survey under way when the activity was recreated
		// goes on in onRestoreInstanceState.
		activeInterface(findViewById(R.id.demarrageReleve).isSelected(), MODE_DEUX_SENS);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Series kept in the saved state mean a survey under way: sampling starts again, on the
		// sides kept, with codes from the buttons restored above.
		if (!relevesDebroussaillage.isEmpty()) {
			commencerReleve();
			activeInterface(true, !relevesDebroussaillage.containsKey("vg") ? MODE_PR_CROISSANT
					: relevesDebroussaillage.containsKey("vd") ? MODE_DEUX_SENS : MODE_PR_DECROISSANT);
		}
	}

	/**
	 * Relève positions.
	 */
	private void relevePosition() {

		if (localisationService != null && !relevesDebroussaillage.isEmpty()) {
			Position p = localisationService.getDernierePosition();
			if (p != null) {
				for (List<Position> serie : relevesDebroussaillage.values()) {
					serie.add(p);
				}
			}
		}
	}

	/**
	 * Commencer releve.
	 */
	private void commencerReleve() {
		// A timer still running, as after an end dialog dismissed, is stopped first.
		stopperReleve();
		// The TimerTask runs on the Timer's own thread. Posting to the handler moves the map
		// mutation onto the thread that built the activity, where saves and UI reads also happen.
		taskReleve = new TimerTask() {
			@Override
			public void run() {
				h.post(new Runnable() {
					public void run() {
						relevePosition();
					}
				});
			}
		};
		tReleve = new Timer();
		// The first sample comes 500 ms after start, then one every 4000 ms.
		tReleve.schedule(taskReleve, 500, 4000);
	}

	/**
	 * Sauvegarde le releve du côté correspondant au code de zone.
	 * 
	 * @param codeZone
	 */

	private void sauvegarderReleve(String codeZone) {
		if (estReleveVd(codeZone)) {
			sauvegarderReleveVd();
		} else {
			sauvegarderReleveVg();
		}

	}

	/**
	 * Sauvegarder le releve coté droit.
	 */
	private synchronized void sauvegarderReleveVd() {
		// Does nothing unless the right side is active. Only the "vd" key exists when the mode is
		// MODE_DEUX_SENS or MODE_PR_CROISSANT.
		if (relevesDebroussaillage.containsKey("vd")) {
			// The list is copied so the series handed to the service is separate from the one the
			// timer keeps filling.
			List<Position> relDeb = new ArrayList<Position>();
			relDeb.addAll(relevesDebroussaillage.get("vd"));

			// Without the service or a position the series cannot be closed: it is kept and goes
			// on until the next save.
			if (!relDeb.isEmpty() && localisationService != null && localisationService.getDernierePosition() != null) {

				// The closing point is copied from the latest position into a new Position rather
				// than stored as that reference. The same value then ends this series and starts
				// the next one.
				Position dernierePos = localisationService.getDernierePosition();
				Position p = new Position();
				p.setAltitude(dernierePos.getAltitude());
				p.setX(dernierePos.getX());
				p.setY(dernierePos.getY());
				relDeb.add(p);

				// On envoie le dernier releve de la serie au service de
				// localisation pour synchronisation
				localisationService.synchroniserReleve(codeVd, relDeb);
				// Initialise la nouvelle serie pour la suite du releve
				List<Position> newRelDeb = new ArrayList<Position>();
				newRelDeb.add(p); // La premiere entree du prochain releve doit
				// toujours etre la derniere du
				// precedent
				relevesDebroussaillage.put("vd", newRelDeb);
			}

			// Regenerated from the current buttons. This happens even when the series was empty or
			// kept, so the next segment always carries the new state.
			codeVd = genereCodeVd();
		}
	}

	/**
	 * Sauvegarder le releve coté gauche.
	 */
	private synchronized void sauvegarderReleveVg() {
		// Mirrors sauvegarderReleveVd for the left side. The same order applies: send with the old
		// codeVg, restart the series from the shared point, then regenerate codeVg.
		if (relevesDebroussaillage.containsKey("vg")) {
			List<Position> relDeb = new ArrayList<Position>();
			relDeb.addAll(relevesDebroussaillage.get("vg"));

			if (!relDeb.isEmpty() && localisationService != null && localisationService.getDernierePosition() != null) {

				Position dernierePos = localisationService.getDernierePosition();
				Position p = new Position();
				p.setAltitude(dernierePos.getAltitude());
				p.setX(dernierePos.getX());
				p.setY(dernierePos.getY());
				relDeb.add(p);
				// On envoie le dernier releve de la serie au service de
				// localisation pour synchronisation
				localisationService.synchroniserReleve(codeVg, relDeb);
				// Initialise la nouvelle serie pour la suite du releve
				List<Position> newRelDeb = new ArrayList<Position>();
				newRelDeb.add(p); // La premiere entree du prochain releve doit
				// toujours etre la derniere du
				// precedent

				relevesDebroussaillage.put("vg", newRelDeb);
			}
			codeVg = genereCodeVg();
		}
	}

	/**
	 * Tout Sauvegarder / réinitialisation.
	 */
	private void toutSauvegarder() {
		// Both sides are flushed first, then the map is emptied. An empty map makes relevePosition
		// a no-op until activeInterface recreates the keys.
		sauvegarderReleveVd();
		sauvegarderReleveVg();

		relevesDebroussaillage.clear();
	}

	private boolean isReleveDebroussaillageVg(String aTag) {
		return aTag.equals(getString(R.string.vgZd)) || aTag.equals(getString(R.string.vgZad));
	}

	private boolean isReleveDebroussaillageVd(String aTag) {
		return aTag.equals(getString(R.string.vdZd)) || aTag.equals(getString(R.string.vdZad));
	}

	/**
	 * Sends every entry whose key matches one of the left-side zone strings. These are different
	 * keys from "vd" and "vg".
	 */
	private void sauvegarderDebroussaillageVg() {
		for (String cle : relevesDebroussaillage.keySet()) {
			if (isReleveDebroussaillageVg(cle)) {
				localisationService.synchroniserReleve(cle, relevesDebroussaillage.get(cle));
			}
		}
	}

	private void sauvegarderDebroussaillageVd() {
		for (String cle : relevesDebroussaillage.keySet()) {
			if (isReleveDebroussaillageVd(cle)) {
				localisationService.synchroniserReleve(cle, relevesDebroussaillage.get(cle));
			}
		}
	}

	/**
	 * En cas de changement de activité (back).
	 */
	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity, which this screen relies on to handle
		// navigation.
		getParent().onBackPressed();
	}

	/**
	 * Fin du releve. Interruption du timer de releve.
	 */
	private void stopperReleve() {
		// The field is nulled so that onDestroy and later calls skip an already cancelled timer.
		if (tReleve != null) {
			try {
				tReleve.cancel(); // stop the timer
			} catch (Exception e) {
			}
			tReleve = null;
		}
	}

	/**
	 * Détruction de l'activité.
	 */
	@Override
	public void onDestroy() {
		if (tReleve != null) {
			try {
				stopperReleve(); // stop the timer
			} catch (Exception e) {
			}
			tReleve = null;
		}
		super.onDestroy();
	}

	/**
	 * Reprise de l'activité. Connection au service de localisation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Binding is asynchronous. The field is usually still null here, and onServiceConnected
		// refreshes the UI once the binder arrives.
		connectLocalisationService();
		// Update des UI non affichés par le service a sa connection
		if (localisationService != null) {
			updateUiDepuisService();
		}
	}

	/**
	 * Suspension de l'activité. Déconnection du service de localisation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding on every pause pairs with the bind in onResume. The field is nulled because
		// the binder must not be used while paused. A save run from the UI meanwhile keeps its
		// series until the next one.
		getApplicationContext().unbindService(connLocalisation);
		localisationService = null;
	}

	/**
	 * Lors de la sauvegarde de l'instance.
	 * 
	 * @param pInstanceState
	 *            {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle pInstanceState) {
		super.onSaveInstanceState(pInstanceState);

		// The map is stored as a Serializable and read back in onCreate as a HashMap. The map's
		// values are lists of Position, so they must serialize too.
		pInstanceState.putSerializable(RELEVE_DEBROUSSAILLAGE, (Serializable) relevesDebroussaillage);
	}

	/**
	 * Connexion au service de localisation.
	 */
	private void connectLocalisationService() {
		Intent i = new Intent(getApplicationContext(), LocalisationService.class);
		if (!getApplicationContext().bindService(i, connLocalisation, Context.BIND_AUTO_CREATE)) {
			Log.e(LOGCAT_TAG, "Impossible de bind le service.");
		}
	}

	/**
	 * Mise a jour de l'interface depuis le service de localisation.
	 */
	private void updateUiDepuisService() {
		localisationService.getEtatActiviteSuivi();
	}

	private boolean verifReleveNC(String aCodeZone) {
		if (aCodeZone.equals(getString(R.string.vgZnc))) {
			activerActionsVg(false);
			return true;
		} else if (aCodeZone.equals(getString(R.string.vdZnc))) {
			activerActionsVd(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Met en place des tags pour modifier la couleur de certains boutons.
	 * Permet de conserver un fond pour un bouton selectionné.
	 */
	private void initTag() {
		// Each zone button gets the same string under both tags, so onRadioButtonClicked reads the
		// zone code whatever the checked state is.
		findViewById(R.id.vgZnc).setTag(R.string.tag_unchecked, getString(R.string.vgZnc));
		findViewById(R.id.vgZnc).setTag(R.string.tag_checked, getString(R.string.vgZnc));
		findViewById(R.id.vgZad).setTag(R.string.tag_unchecked, getString(R.string.vgZad));
		findViewById(R.id.vgZad).setTag(R.string.tag_checked, getString(R.string.vgZad));
		findViewById(R.id.vgZd).setTag(R.string.tag_unchecked, getString(R.string.vgZd));
		findViewById(R.id.vgZd).setTag(R.string.tag_checked, getString(R.string.vgZd));
		findViewById(R.id.vdZnc).setTag(R.string.tag_unchecked, getString(R.string.vdZnc));
		findViewById(R.id.vdZnc).setTag(R.string.tag_checked, getString(R.string.vdZnc));
		findViewById(R.id.vdZad).setTag(R.string.tag_unchecked, getString(R.string.vdZad));
		findViewById(R.id.vdZad).setTag(R.string.tag_checked, getString(R.string.vdZad));
		findViewById(R.id.vdZd).setTag(R.string.tag_unchecked, getString(R.string.vdZd));
		findViewById(R.id.vdZd).setTag(R.string.tag_checked, getString(R.string.vdZd));

		// For toggles, the two tags differ. The unchecked tag names the alternative, for example
		// the 4 m width when the 20 m toggle is off.
		findViewById(R.id.vgLargeur20m).setTag(R.string.tag_unchecked, getString(R.string.vgLargeur4m));
		findViewById(R.id.vgLargeur20m).setTag(R.string.tag_checked, getString(R.string.vgLargeur20m));
		findViewById(R.id.vgCloture).setTag(R.string.tag_unchecked, getString(R.string.vgPasCloture));
		findViewById(R.id.vgCloture).setTag(R.string.tag_checked, getString(R.string.vgCloture));
		findViewById(R.id.vgZdense).setTag(R.string.tag_unchecked, getString(R.string.vgPasDense));
		findViewById(R.id.vgZdense).setTag(R.string.tag_checked, getString(R.string.vgDense));
		findViewById(R.id.vgArbres).setTag(R.string.tag_unchecked, getString(R.string.vgPasArbres));
		findViewById(R.id.vgArbres).setTag(R.string.tag_checked, getString(R.string.vgArbres));

		findViewById(R.id.vdLargeur20m).setTag(R.string.tag_unchecked, getString(R.string.vdLargeur4m));
		findViewById(R.id.vdLargeur20m).setTag(R.string.tag_checked, getString(R.string.vdLargeur20m));
		findViewById(R.id.vdCloture).setTag(R.string.tag_unchecked, getString(R.string.vdPasCloture));
		findViewById(R.id.vdCloture).setTag(R.string.tag_checked, getString(R.string.vdCloture));
		findViewById(R.id.vdZdense).setTag(R.string.tag_unchecked, getString(R.string.vdPasDense));
		findViewById(R.id.vdZdense).setTag(R.string.tag_checked, getString(R.string.vdDense));
		findViewById(R.id.vdArbres).setTag(R.string.tag_unchecked, getString(R.string.vdPasArbres));
		findViewById(R.id.vdArbres).setTag(R.string.tag_checked, getString(R.string.vdArbres));
	}

	/**
	 * Active ou désactive les checkbox de la voie gauche ; une fois
	 * désactivées (clic sur ZNC), elles sont décochées.
	 */
	private void activerActionsVg(boolean activer) {
		findViewById(R.id.vgLargeur20m).setEnabled(activer);
		findViewById(R.id.vgCloture).setEnabled(activer);
		findViewById(R.id.vgZdense).setEnabled(activer);
		findViewById(R.id.vgArbres).setEnabled(activer);

		// Unchecking on disable keeps genereCode from reporting attributes of a zone marked not
		// cleared.
		if (!activer) {
			((Checkable) findViewById(R.id.vgLargeur20m)).setChecked(false);
			((Checkable) findViewById(R.id.vgCloture)).setChecked(false);
			((Checkable) findViewById(R.id.vgZdense)).setChecked(false);
			((Checkable) findViewById(R.id.vgArbres)).setChecked(false);
		}
	}

	/**
	 * Active ou désactive les checkbox de la voie droite ; une fois
	 * désactivées (clic sur ZNC), elles sont décochées.
	 */
	private void activerActionsVd(boolean activer) {
		findViewById(R.id.vdLargeur20m).setEnabled(activer);
		findViewById(R.id.vdCloture).setEnabled(activer);
		findViewById(R.id.vdZdense).setEnabled(activer);
		findViewById(R.id.vdArbres).setEnabled(activer);

		if (!activer) {
			((Checkable) findViewById(R.id.vdLargeur20m)).setChecked(false);
			((Checkable) findViewById(R.id.vdCloture)).setChecked(false);
			((Checkable) findViewById(R.id.vdZdense)).setChecked(false);
			((Checkable) findViewById(R.id.vdArbres)).setChecked(false);
		}
	}

	/**
	 * Active et désactive l'interface selon que le relevé a débuté ou non. En
	 * prcroissant ou prdecroissant, seul le bloc de la voie concernée est
	 * affiché.
	 * 
	 * @param relevedebute
	 */
	private void activeInterface(boolean relevedebute, int modeReleve) {
		// true ou false selon si le relevé a démarré
		if (relevedebute) {
			// interface affichée
			findViewById(R.id.blockReleve).setVisibility(LinearLayout.VISIBLE);

			// Si double sens ou PRC
			if (modeReleve == MODE_DEUX_SENS || modeReleve == MODE_PR_CROISSANT) {
				findViewById(R.id.blockReleveVoieDroite).setVisibility(LinearLayout.VISIBLE);
				// raz checkboxes vd si zone nc
				if (((Checkable) findViewById(R.id.vdZnc)).isChecked()) {
					activerActionsVd(false);
				}
				activerReleveVd();
			} else {
				// In a single-direction mode the unused side's key is removed. Removing it stops
				// position sampling into that side and makes its save method skip it.
				findViewById(R.id.blockReleveVoieDroite).setVisibility(LinearLayout.GONE);
				activerActionsVd(false);
				relevesDebroussaillage.remove("vd");
			}

			// idem vg
			if (modeReleve == MODE_DEUX_SENS || modeReleve == MODE_PR_DECROISSANT) {

				findViewById(R.id.blockReleveVoieGauche).setVisibility(LinearLayout.VISIBLE);
				// raz checkboxes vg si zone nc
				if (((Checkable) findViewById(R.id.vgZnc)).isChecked()) {
					activerActionsVg(false);
				}
				activerReleveVg();
			} else {

				activerActionsVg(false);
				relevesDebroussaillage.remove("vg");
				findViewById(R.id.blockReleveVoieGauche).setVisibility(LinearLayout.GONE);
			}

		} else {
			// interface masquée
			findViewById(R.id.blockReleve).setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Déclenchement du timer en cliquant sur le bouton début de relevé.
	 * 
	 * @param view
	 */
	public void onButtonClicked(View view) {
		// Is the toggle on?
		boolean on = ((ToggleButton) view).isChecked();

		// isChecked here is the state after the click. Turning the toggle off asks for
		// confirmation of the end of the survey, and turning it on asks for the direction.
		if (!on) {
			afficherDialogFinReleve();
		} else {
			afficherDialogDebutReleve();
		}
	}

	/**
	 * Fonction qui affiche une boite de dialogue de sens de progression du
	 * relevé lors de l'enclenchement du relevé.
	 */

	private void afficherDialogDebutReleve() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.warndebutreleve).setTitle(R.string.erroroccurred).setIcon(
				android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton(getResources().getString(R.string.deuxsens),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The timer starts before the interface creates the side keys. The first
						// sample comes 500 ms later, after activeInterface has run on this thread.
						commencerReleve();
						activeInterface(true, MODE_DEUX_SENS);

					}
				});

		builder.setNegativeButton(getResources().getString(R.string.prcroissant),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						commencerReleve();
						activeInterface(true, MODE_PR_CROISSANT);

					}
				});

		builder.setNeutralButton(getResources().getString(R.string.prdecroissant),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						commencerReleve();
						activeInterface(true, MODE_PR_DECROISSANT);

					}
				});
		PrismUtils.afficherDialog(this, builder,
				300, 25);
	}

	/**
	 * Fonction qui affiche une boite de dialogue de fin de relevé, pour valider
	 * la fin de relevé et la sauvegarde des données.
	 */

	private void afficherDialogFinReleve() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.warnfinreleve).setTitle(R.string.titlefinreleve).setIcon(
				android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The timer is stopped before saving so no sample is added between the flush and
				// the clear.
				stopperReleve();
				// sauvegarder l'etat
				toutSauvegarder();
				activeInterface(false, MODE_DEUX_SENS);
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The survey goes on, so the toggle shows it running again.
				((ToggleButton) findViewById(R.id.demarrageReleve)).setChecked(true);
			}
		});

		PrismUtils.afficherDialog(this, builder,
				300, 25);
	}

	private void gestionBoutonRadio(String aCodeZone, View view) {

		// Only the clicked zone is highlighted, and the other two buttons of the same side are
		// reset to grey. A not-cleared zone also disables and unchecks that side's attributes.
		if (aCodeZone.equals(getString(R.string.vgZnc))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vgZad).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vgZd).setBackgroundColor(Color.LTGRAY);
			// permet de désactiver checkboxes relatives a la ligne de debrouss
			activerActionsVg(false);
		} else if (aCodeZone.equals(getString(R.string.vdZnc))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vdZad).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vdZd).setBackgroundColor(Color.LTGRAY);
			// permet de désactiver checkboxes relatives a la ligne de debrouss
			activerActionsVd(false);
		} else if (aCodeZone.equals(getString(R.string.vdZad))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vdZnc).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vdZd).setBackgroundColor(Color.LTGRAY);
			// permet de activer checkboxes relatives a la ligne de debrouss
			activerActionsVd(true);
		} else if (aCodeZone.equals(getString(R.string.vdZd))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vdZnc).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vdZad).setBackgroundColor(Color.LTGRAY);
			// permet de activer checkboxes relatives a la ligne de debrouss
			activerActionsVd(true);
		} else if (aCodeZone.equals(getString(R.string.vgZd))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vgZnc).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vgZad).setBackgroundColor(Color.LTGRAY);
			// permet de activer checkboxes relatives a la ligne de debrouss
			activerActionsVg(true);
		} else if (aCodeZone.equals(getString(R.string.vgZad))) {
			view.setBackgroundColor(Color.GREEN);
			findViewById(R.id.vgZnc).setBackgroundColor(Color.LTGRAY);
			findViewById(R.id.vgZd).setBackgroundColor(Color.LTGRAY);
			// permet de activer checkboxes relatives a la ligne de debrouss
			activerActionsVg(true);
		}
	}

	/**
	 * Permet de gérer l'interface du debroussaillage au clic sur les bouton
	 * radio.
	 * 
	 * @param view
	 */

	public void onRadioButtonClicked(View view) {

		// The tag is chosen by the new checked state. For zone buttons both tags hold the same
		// code. For toggles the tag names the state now shown.
		String tagZone = view.getTag(
				((Checkable) view).isChecked() ? R.string.tag_checked : R.string.tag_unchecked).toString();

		gestionBoutonRadio(tagZone, view);
		// Any click ends the current segment of that side, including attribute toggles, and starts
		// a new one under the new code.
		sauvegarderReleve(tagZone);
	}

	/**
	 * Génère le code compteur associe a un bouton.
	 * 
	 * @param aId
	 */
	private String genereCode(int aId, String aTag) {
		// Produces "tag=1:" when the view is checked, else "tag=0:". For example,
		// genereCode(R.id.vdCloture, "clo") gives "clo=1:".
		StringBuffer res = new StringBuffer();
		res.append(aTag);
		res.append("=");
		boolean checked = ((Checkable) findViewById(aId)).isChecked();
		if (checked) {
			res.append("1");
		} else {
			res.append("0");
		}
		res.append(":");

		return res.toString();
	}

	private String genereCodeLargeur(int aId) {
		StringBuffer largeur = new StringBuffer();
		View v = findViewById(aId);
		// A disabled width toggle, as in a not-cleared zone, reports neither width. The results
		// are: enabled and checked gives "l20=1:l4=0:", enabled and unchecked gives "l20=0:l4=1:",
		// and disabled gives "l20=0:l4=0:".
		if (v.isEnabled()) {
			if (((Checkable) v).isChecked()) {
				// largeur = 20m
				largeur.append("l20=1:");
				largeur.append("l4=0:");
			} else {
				// largeur = 4m
				largeur.append("l20=0:");
				largeur.append("l4=1:");
			}
		} else {
			// ni largeur 20
			largeur.append("l20=0:");
			// ni largeur 4
			largeur.append("l4=0:");
		}
		return largeur.toString();
	}

	/**
	 * This also assigns codeVd as it builds. The field order is fixed, for example
	 * "znc=0:zad=1:zd=0:l20=1:l4=0:clo=0:den=0:arb=0:v=vd".
	 */
	private String genereCodeVd() {
		codeVd = "";
		codeVd += genereCode(R.id.vdZnc, "znc");
		codeVd += genereCode(R.id.vdZad, "zad");
		codeVd += genereCode(R.id.vdZd, "zd");
		codeVd += genereCodeLargeur(R.id.vdLargeur20m);
		codeVd += genereCode(R.id.vdCloture, "clo");
		codeVd += genereCode(R.id.vdZdense, "den");
		codeVd += genereCode(R.id.vdArbres, "arb");
		codeVd += "v=vd";
		return codeVd;
	}

	private String genereCodeVg() {
		codeVg = "";
		codeVg += genereCode(R.id.vgZnc, "znc");
		codeVg += genereCode(R.id.vgZad, "zad");
		codeVg += genereCode(R.id.vgZd, "zd");
		codeVg += genereCodeLargeur(R.id.vgLargeur20m);
		codeVg += genereCode(R.id.vgCloture, "clo");
		codeVg += genereCode(R.id.vgZdense, "den");
		codeVg += genereCode(R.id.vgArbres, "arb");
		codeVg += "v=vg";
		return codeVg;
	}

	/**
	 * Vérifie si le code est pour la voie droite.
	 * 
	 * @param aCodeZone
	 * @return
	 */
	private boolean estReleveVd(String aCodeZone) {
		// The side is decided only by the "vd" prefix of the code. Any other string, including
		// left-side codes, is treated as the left side.
		return aCodeZone.startsWith("vd");
	}

	/**
	 * Active le relevé de la voie droite.
	 */
	private void activerReleveVd() {
		// An existing series is kept, for example one restored from the saved state, and only a
		// missing key is created.
		if (!relevesDebroussaillage.containsKey("vd")) {
			relevesDebroussaillage.put("vd", new ArrayList<Position>());
		}
		codeVd = genereCodeVd();
	}

	/**
	 * Active le relevé de la voie gauche.
	 */
	private void activerReleveVg() {
		if (!relevesDebroussaillage.containsKey("vg")) {
			relevesDebroussaillage.put("vg", new ArrayList<Position>());
		}
		codeVg = genereCodeVg();
	}

	/**
	 * Active le relevé voie.
	 */
	public void activerReleve(String code) {
		if (estReleveVd(code)) {
			activerReleveVd();
		} else {
			activerReleveVg();
		}
	}

	private void check(long delay, final boolean doCheck) {
	}
}
