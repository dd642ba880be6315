/*
 * Opens a date dialog, then a 24-hour time dialog, both preset to now. The combined moment goes to
 * action(), where each subclass does its work. Building the object is enough to show the dialogs.
 */
package com.normetec.prismandroid.vue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import java.util.Calendar;

/**
 * Opens a date picker then a time picker; the date and time chosen are handed to action().
 */
public abstract class ChoixDateHeure {

    public ChoixDateHeure(final Activity activite) {
        final Calendar maintenant = Calendar.getInstance();
        // If the date dialog is cancelled, its listener never runs, so no time dialog opens and
        // action() is not called.
        new DatePickerDialog(activite, (vueDate, annee, mois, jour) -> new TimePickerDialog(activite,
                (vueHeure, heure, minute) -> {
                    Calendar choix = Calendar.getInstance();
                    // The month is 0-based, as in Calendar, so 5 March 14:30 arrives as (y, 2, 5,
                    // 14, 30). Seconds and milliseconds are zeroed, so the result is an exact
                    // minute.
                    choix.set(annee, mois, jour, heure, minute, 0);
                    choix.set(Calendar.MILLISECOND, 0);
                    action(choix);
                }, maintenant.get(Calendar.HOUR_OF_DAY), maintenant.get(Calendar.MINUTE), true).show(),
                maintenant.get(Calendar.YEAR), maintenant.get(Calendar.MONTH),
                maintenant.get(Calendar.DAY_OF_MONTH)).show();
    }

    public abstract void action(Calendar cal);
}
