package com.normetec.prismandroid.service.identification;

import com.normetec.prismandroid.vue.util.PrismUtils;

/**
 * Gives the one session controller of the application; a new session starts with the application.
 */
public final class IdentificationControleurFactory {

    private static IdentificationControleur instance;

    private IdentificationControleurFactory() {
    }

    public static synchronized IdentificationControleur getInstance() {
        if (instance == null) {
            instance = new IdentificationControleur(PrismUtils.getModulesMetier());
        }
        return instance;
    }

    /** Drops the session; the next getInstance() starts a new one from the settings. */
    public static synchronized void nouvelleSession() {
        instance = null;
    }
}
