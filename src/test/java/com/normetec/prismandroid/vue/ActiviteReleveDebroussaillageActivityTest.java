package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.normetec.prismandroid.Hote;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.tallevio.prismandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Brush-clearing survey from PRISM: direction chosen, positions sampled by the timer, each zone
 * or attribute click sends that side's segment with its code to the central server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiviteReleveDebroussaillageActivityTest {

    /**
     * Code tail for the v=vd side with every attribute at 0.
     */
    private static final String VD = ":clo=0:den=0:arb=0:v=vd";
    private ActivityController<ActiviteReleveDebroussaillageActivity> controleur;
    private ActiviteReleveDebroussaillageActivity ecran;

    @After
    public void arreter() {
        Hote.arreter();
    }

    /** PRISM started on the module, the survey toggled in the given direction, a first sample. */
    private void demarrer(int sens) throws Exception {
        PrismAndroidActivity hote = Hote.lancerPrism();
        // As Hote.ecran, keeping the controller to recreate the screen; not made visible, as the tab
        // host takes the view (recreate() would then remove it from a window it is no longer in).
        controleur = Robolectric.buildActivity(ActiviteReleveDebroussaillageActivity.class);
        // The parent is set before create, so the screen is hosted like a tab from its first
        // callbacks.
        shadowOf(controleur.get()).setParent(hote);
        hote.accueillirEcran("debroussaillage", controleur.get());
        ecran = controleur.create().start().postCreate(null).resume().get();
        hote.priseDeService("Agent", MetierCommun.getModuleMetier(IdentificationControleurFactory.getInstance().getModulesMetier(), 4));
        // First fix: the opening sample and the first segments start at 4.8,45.7.
        Hote.positionGps(4.80, 45.70, 10);
        clic(R.id.demarrageReleve);
        // The direction is the dialog button: positive for both sides, neutral for the left only,
        // negative for the right only.
        ShadowAlertDialog.getLatestAlertDialog().getButton(sens).performClick();
        Hote.attendre();
        echantillon();
    }

    /** The screen's Timer runs in real time: first sample at 500 ms, then every 4 s. */
    private static void echantillon() throws InterruptedException {
        // 1500 ms covers the first sample at 500 ms without reaching the next one at 4 s.
        Thread.sleep(1500);
        Hote.attendre();
    }

    private void clic(int id) {
        ecran.findViewById(id).performClick();
        Hote.attendre();
    }

    private void finDuReleve() {
        clic(R.id.demarrageReleve);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Hote.attendre();
    }

    /** The one series the server got (in the background) under the code ends with these positions. */
    private static void serie(String code, String positions) throws InterruptedException {
        // Waits up to 500 × 20 ms = 10 s for the background send.
        for (int i = 0; i < 500 && Hote.serveur.getReleves(code).isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<String> series = Hote.serveur.getReleves(code);
        assertEquals(code + " " + series, 1, series.size());
        // The altitude is sent as 0.0 whatever the fix's 10.
        assertTrue(series.get(0), series.get(0).endsWith(" point(s) : " + positions));
    }

    @Test
    public void releveDeuxSensDuDebutALaFin() throws Exception {
        demarrer(AlertDialog.BUTTON_POSITIVE); // both sides
        clic(R.id.demarrageReleve); // end refused: the survey still runs, the next tap ends it
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Hote.attendre();
        assertTrue(((ToggleButton) ecran.findViewById(R.id.demarrageReleve)).isChecked());
        assertTrue(Hote.entierementVisible(ecran.findViewById(R.id.vgArbres)) && Hote.entierementVisible(ecran.findViewById(R.id.vdArbres)));
        Hote.positionGps(4.81, 45.71, 10);
        clic(R.id.vdLargeur20m);
        Hote.positionGps(4.82, 45.72, 10);
        clic(R.id.vdZad);
        Hote.positionGps(4.83, 45.73, 10);
        // From the start, about 1.5 s + 2.8 s + 1.5 s = 5.8 s, which covers the sample at 4.5 s
        // but not the next at 8.5 s.
        Thread.sleep(2800);
        echantillon(); // 4 s after the first
        Hote.positionGps(4.84, 45.74, 10);
        clic(R.id.vdZd);
        Hote.positionGps(4.85, 45.75, 10);
        finDuReleve();

        // Each click closes the segment at the current position and opens the next one there, so
        // consecutive series share an endpoint.
        serie("znc=0:zad=0:zd=0:l20=0:l4=1" + VD, "4.8,45.7,0.0;4.81,45.71,0.0");
        serie("znc=0:zad=0:zd=0:l20=1:l4=0" + VD, "4.81,45.71,0.0;4.82,45.72,0.0");
        serie("znc=0:zad=1:zd=0:l20=1:l4=0" + VD, "4.82,45.72,0.0;4.83,45.73,0.0;4.84,45.74,0.0");
        serie("znc=0:zad=0:zd=1:l20=1:l4=0" + VD, "4.84,45.74,0.0;4.85,45.75,0.0");
        // The unclicked side is a single series: the first sample, the 4 s sample at 4.83, and the
        // end at 4.85.
        serie("znc=0:zad=0:zd=0:l20=0:l4=1:clo=0:den=0:arb=0:v=vg", "4.8,45.7,0.0;4.83,45.73,0.0;4.85,45.75,0.0");
        assertEquals(View.GONE, ecran.findViewById(R.id.blockReleve).getVisibility());
    }

    @Test
    public void sensUniqueZoneNonConcerneeEtRecreation() throws Exception {
        demarrer(AlertDialog.BUTTON_NEUTRAL); // decreasing PR: left side only
        assertEquals(View.GONE, ecran.findViewById(R.id.blockReleveVoieDroite).getVisibility());
        Hote.positionGps(4.81, 45.71, 10);
        clic(R.id.vgCloture);
        Hote.positionGps(4.82, 45.72, 10);
        clic(R.id.vgZnc);
        CheckBox cloture = ecran.findViewById(R.id.vgCloture); // not cleared: attributes off
        // In the not-concerned zone the attributes are disabled and cleared, and l4 is off in the
        // next code.
        assertFalse(cloture.isEnabled() || cloture.isChecked() || ecran.findViewById(R.id.vgLargeur20m).isEnabled());

        ecran = controleur.recreate().get(); // the survey goes on from the series kept in the saved state
        Hote.attendre();
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.blockReleve).getVisibility());
        assertEquals(View.GONE, ecran.findViewById(R.id.blockReleveVoieDroite).getVisibility());
        Hote.positionGps(4.83, 45.73, 10);
        echantillon();
        finDuReleve();

        String vg = ":den=0:arb=0:v=vg";
        serie("znc=0:zad=0:zd=0:l20=0:l4=1:clo=0" + vg, "4.8,45.7,0.0;4.81,45.71,0.0");
        serie("znc=0:zad=0:zd=0:l20=0:l4=1:clo=1" + vg, "4.81,45.71,0.0;4.82,45.72,0.0");
        // The last point appears twice: once from the sample at 4.83 and once from the end at the
        // same position.
        serie("znc=1:zad=0:zd=0:l20=0:l4=0:clo=0" + vg, "4.82,45.72,0.0;4.83,45.73,0.0;4.83,45.73,0.0");
        // The right side was never surveyed, so nothing was sent under its code.
        assertTrue(Hote.serveur.getReleves("znc=0:zad=0:zd=0:l20=0:l4=1" + VD).isEmpty());
    }

    /** Started again after a dismissed end, one timer samples; a click while the service is away keeps the segment. */
    @Test
    public void relanceEtClicSansService() throws Exception {
        demarrer(AlertDialog.BUTTON_NEGATIVE); // increasing PR: right side only
        clic(R.id.demarrageReleve);
        // Cancelling the end dialog, unlike the negative button, turns the survey off.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // the toggle stays off
        Hote.attendre();
        // Timer threads counted before the restart; the count must be the same afterwards, so the
        // restart leaves no extra timer.
        long minuteries = minuteries();
        clic(R.id.demarrageReleve);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Hote.attendre();
        echantillon();
        assertEquals(minuteries, minuteries());

        ecran.onPause(); // the service is let go until the screen resumes
        clic(R.id.vdZad);
        ecran.onResume();
        Hote.positionGps(4.81, 45.71, 10);
        clic(R.id.vdZd);
        // The zad segment opened by the click while paused ends at the next click, with the two
        // points taken at 4.8,45.7.
        serie("znc=0:zad=1:zd=0:l20=0:l4=1" + VD, "4.8,45.7,0.0;4.8,45.7,0.0;4.81,45.71,0.0");
        finDuReleve();
    }

    private static long minuteries() {
        // java.util.Timer names its threads "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(fil -> fil.getName().startsWith("Timer-")).count();
    }
}
