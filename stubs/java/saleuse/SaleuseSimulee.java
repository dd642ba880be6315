/*
 * Stand-in for the spreader (saleuse) device link, which can't be had here: it hands readings to
 * the status-bar updater returned by PrismAndroidActivity.getMiseAJourBarreEtat(), as the device
 * link would.
 */
package saleuse;

import com.normetec.prismandroid.model.DonneesSaleuse;
import com.normetec.prismandroid.vue.PrismAndroidActivity;

/**
 * Simulated spreader: each call is one reading received from the device.
 */
public class SaleuseSimulee {

    /**
     * Hands one reading (salt rate and brine rate in g/m2, working width in m; -1000 for no value)
     * to the status bar of the running main screen.
     */
    public static void envoyer(int debitSel, int debitSaumure, int largeur) {
        PrismAndroidActivity.getInstance().getMiseAJourBarreEtat()
                .miseAJourDonneesSaleuse(new DonneesSaleuse(debitSel, debitSaumure, largeur));
    }
}
