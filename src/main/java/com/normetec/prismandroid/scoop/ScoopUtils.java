package com.normetec.prismandroid.scoop;

import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.identification.IdentificationControleurFactory;
import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * The Scoop (B2B exchange) side of the interventions.
 */
public final class ScoopUtils {

    private ScoopUtils() {
    }

    /** Scoop's own interface fills the B2B fields itself ("scoop.interface"). */
    public static boolean estInterfaceScoopActivee() {
        return PrismUtils.estParametreActif("scoop.interface");
    }

    /** Fills the B2B fields of the current intervention: the agent and the arrival time. */
    public static void remplirChampB2BInterventionEnCours() {
        // Call only while an intervention is in progress; a null intervention throws here.
        Evenement intervention = PrismUtils.getInterventionEnCours();
        // Calling again overwrites the previous agent and arrival time.
        intervention.getChamps().put("b2bAgent", IdentificationControleurFactory.getInstance().getAgent());
        intervention.getChamps().put("b2bArrivee", PrismUtils.toString(java.util.Calendar.getInstance()));
    }
}
