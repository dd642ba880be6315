package com.normetec.prismandroid.model;

/**
 * One reading of the spreader: salt rate (g/m2), brine rate (g/m2) and working width (m); -1000
 * means no value.
 */
public class DonneesSaleuse {

    /**
     * Immutable. Check each value against -1000 before using it, since that marks a missing
     * reading.
     */
    private final int debitSel;
    private final int debitSaumure;
    private final int largeurTravail;

    public DonneesSaleuse(int debitSel, int debitSaumure, int largeurTravail) {
        this.debitSel = debitSel;
        this.debitSaumure = debitSaumure;
        this.largeurTravail = largeurTravail;
    }

    public int getDebitSel() {
        return debitSel;
    }

    public int getDebitSaumure() {
        return debitSaumure;
    }

    public int getLargeurTravail() {
        return largeurTravail;
    }
}
