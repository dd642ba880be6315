package com.normetec.prismandroid.vue.util;

/**
 * The section of the salting circuit nearest to the last position, as chosen by
 * AndroidUtils.getTronconPlusProcheCircuit; a new one holds no section.
 */
public class TronconProche {

    /**
     * Public so it can be set from outside; it stays null until then, which estNul reports.
     */
    public Troncon troncon;

    public TronconProche() {
    }

    /**
     * True when no section was found (not searched yet, or empty circuit).
     */
    public boolean estNul() {
        return troncon == null;
    }
}
