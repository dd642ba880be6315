package com.normetec.prismandroid.vue.util;

import com.normetec.prismandroid.model.DonneesSaleuse;

/**
 * Status-bar updater of the main screen: keeps the last reading handed in by the spreader link,
 * which the salting screen shows every second.
 */
public class MiseAJourBarreEtat {

    // Written by the spreader link's thread, read on the UI thread.
    private volatile DonneesSaleuse derniereDonneesSaleuse;

    /**
     * Called by the spreader link for each reading received.
     */
    public void miseAJourDonneesSaleuse(DonneesSaleuse donnees) {
        // Only the latest reading is kept; each call replaces the previous one.
        derniereDonneesSaleuse = donnees;
    }

    /**
     * The last reading of the spreader, or null when none was received.
     */
    public DonneesSaleuse getDerniereDonneesSaleuse() {
        return derniereDonneesSaleuse;
    }
}
