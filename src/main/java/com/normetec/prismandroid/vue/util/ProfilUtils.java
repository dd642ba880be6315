package com.normetec.prismandroid.vue.util;

import com.normetec.prismandroid.model.evenements.Evenement;

/**
 * What the agent's profile allows.
 */
public final class ProfilUtils {

    private ProfilUtils() {
    }

    /** The profile may close events ("profil.cloture"), and this one is not closed yet. */
    public static boolean peutCloturerEvenement(Evenement evenement) {
        // The parameter is checked first, so a null evenement throws only when "profil.cloture" is
        // active.
        return PrismUtils.estParametreActif("profil.cloture") && evenement.getEtat() != Evenement.ETAT_TERMINE;
    }
}
