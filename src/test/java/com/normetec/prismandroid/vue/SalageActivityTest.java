package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.normetec.prismandroid.Hote;
import com.normetec.prismandroid.MetierCommun;
import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.service.localisation.LocalisationService;
import com.normetec.prismandroid.vue.util.PrismUtils;
import com.tallevio.prismandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Salting screen from PRISM, manual mode: the blade and salting buttons and the permanent action
 * button of the top bar change the location service's states, and the buttons follow them.
 */
@RunWith(RobolectricTestRunner.class)
public class SalageActivityTest {

    @After
    public void arreter() {
        Hote.arreter();
    }

    @Test
    public void basculesManuellesParLEcranEtLeService() throws Exception {
        PrismAndroidActivity hote = Hote.lancerPrism();
        SalageActivity ecran = Hote.ecran(hote, "salage", SalageActivity.class);
        // The screen is hosted before the service is taken.
        hote.priseDeService("Agent", MetierCommun.getModuleMetier(IdentificationControleurFactory.getInstance().getModulesMetier(), 3));
        Button lame = ecran.findViewById(R.id.etatLame);
        Button salage = ecran.findViewById(R.id.etatSalage);
        Button permanent = hote.getActionPermanente();
        LocalisationService.LocalisationBinder service = PrismApplication.getServiceLocalisation();

        // The screen binds the service from its thread, then shows its undefined states.
        attendreQue(() -> lame.getCompoundDrawables()[0] != null);
        assertEquals(R.drawable.lame_relevee_s, shadowOf(lame.getCompoundDrawables()[0]).getCreatedFromResId());
        // -1000 is the service's undefined blade state, which the button shows as a raised blade.
        assertEquals(-1000, service.getEtatLame());
        assertEquals("Lame relevée", lame.getText().toString());
        assertEquals("Pas de salage", salage.getText().toString());
        assertEquals("Pas de salage / Lame relevée", permanent.getText().toString());

        // At speed the permanent button and the south view grow; the screen's buttons still show.
        Hote.positionGps(4.8430, 47.0278, 20);
        assertTrue(Hote.entierementVisible(lame) && Hote.entierementVisible(salage));
        // 500 is the permanent button's height once the fix puts the vehicle at speed.
        assertEquals(500, permanent.getHeight());
        // The top bar stays on a single line.
        assertEquals(1, ((TextView) hote.findViewById(R.id.hoteBarreHaut)).getLineCount());

        // The service is told at once; the buttons change once the action's dialog has gone.
        lame.performClick();
        assertEquals(1, service.getEtatLame());
        // 300 ms lets the blade dialog go; salting needs 600 ms below.
        avancer(300);
        assertEquals("Lame baissée", lame.getText().toString());
        salage.performClick();
        assertEquals(1000, service.getEtatSalageManuel());
        avancer(600);
        assertEquals("Salage en cours", salage.getText().toString());
        assertEquals("Salage en cours / Lame baissée", permanent.getText().toString());

        // Both actions on: a click on the permanent button toggles salting, a long click the blade.
        permanent.performClick();
        avancer(600);
        permanent.performLongClick();
        avancer(300);
        assertEquals(0, service.getEtatSalageManuel());
        // The long click sets the blade back to 0, not to the undefined -1000.
        assertEquals(0, service.getEtatLame());
        assertEquals("Pas de salage", salage.getText().toString());
        assertEquals("Lame relevée", lame.getText().toString());
        assertEquals("Pas de salage / Lame relevée", permanent.getText().toString());

        // Reconnected, the screen reads the states back from the service.
        ecran.onPause();
        // Changed while paused, so only the reconnection can show it.
        service.changerPositionLame(true);
        ecran.onResume();
        // The reconnection runs off the main thread, so this polls until the label changes.
        attendreQue(() -> "Lame baissée".contentEquals(lame.getText()));
        assertEquals("Lame baissée", lame.getText().toString());

        // Paused, the screen has let the service go: the blade asks for it again instead of failing.
        ecran.onPause();
        lame.performClick();
        assertEquals(ecran.getString(R.string.errservicelocalisation), ShadowToast.getTextOfLatestToast());
    }

    /** With a spreader, a pause and resume within the loop's second leave one refresh loop. */
    @Test
    public void uneBoucleDeRafraichissementAvecSaleuse() throws Exception {
        // With a spreader, the screen runs a refresh loop thread.
        PrismUtils.getParametres().setProperty("saleuse.utilisee", "true");
        SalageActivity ecran = Hote.ecran(Hote.lancerPrism(), "salage", SalageActivity.class);
        ecran.onPause();
        ecran.onResume();
        // Longer than the loop's one second, so a second loop started by the resume would be
        // running by now.
        Thread.sleep(1500);
        // Counts the threads whose stack holds SalageActivity.run; exactly one loop must remain
        // after the pause and resume.
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(pile -> Arrays.stream(pile).anyMatch(
                appel -> appel.getClassName().equals(SalageActivity.class.getName()) && appel.getMethodName().equals("run"))).count());
        ecran.onPause();
    }

    private static void avancer(long millis) {
        // Runs the main-looper tasks due within millis of virtual time, such as the delayed label
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void attendreQue(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 250 × 20 ms = 5 s; there is no assert here, so the caller checks
        // afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Hote.attendre();
        }
    }
}
