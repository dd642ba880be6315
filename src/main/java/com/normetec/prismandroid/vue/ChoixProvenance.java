package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.AlertDialog;

import com.normetec.prismandroid.vue.util.PrismUtils;

import java.util.List;

/**
 * Opens the list of the provenances of the settings; the one chosen is handed to action(), null
 * when the list is cancelled.
 */
public abstract class ChoixProvenance {

    public ChoixProvenance(Activity activite) {
        // Must not be null. An empty list shows only the title, and cancelling then gives
        // action(null).
        final List<String> provenances = PrismUtils.getListeParametre("provenances");
        new AlertDialog.Builder(activite)
                .setTitle("Provenance de l'information")
                .setItems(provenances.toArray(new String[0]), (dialog, which) -> action(provenances.get(which)))
                .setOnCancelListener(dialog -> action(null))
                .show();
    }

    public abstract void action(String provenance);
}
