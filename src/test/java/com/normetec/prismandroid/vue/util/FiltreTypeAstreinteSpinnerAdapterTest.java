/*
 * Builds a dialog-mode spinner over the adapter with two items, then reads both the closed view of
 * the selection and a row of the list dialog it opens. It checks the label's visibility, text and
 * size, the icon's resource and the row height. The icon is identified through Robolectric's
 * shadow of its drawable, which records the resource id it was created from.
 */
package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallevio.prismandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The on-call type filter on a spinner: icon only when closed, icon and label in the open list.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltreTypeAstreinteSpinnerAdapterTest {

    @Test
    public void iconeSeuleFermeIconeEtLibelleOuvert() {
        Activity activite = Robolectric.buildActivity(Activity.class).setup().get();
        // MODE_DIALOG makes performClick open an AlertDialog, whose list view is later reached
        // through ShadowDialog.
        Spinner spinner = new Spinner(activite, Spinner.MODE_DIALOG);
        activite.setContentView(spinner);
        // The adapter's last two arguments come back in the checks as the label size in sp (12)
        // and as every row's minimum height in pixels (90).
        spinner.setAdapter(new FiltreTypeAstreinteSpinnerAdapter(activite, Arrays.asList(
                new AstreinteFiltreItem(R.drawable.arrivee_camion, "Camion"),
                new AstreinteFiltreItem(R.drawable.arrivee_domicile, "Domicile")), 12f, 90));
        spinner.setSelection(1);
        // Runs the pending main-thread work so the selection of the second item is applied before
        // the closed view is read.
        ShadowLooper.idleMainLooper();

        View ferme = spinner.getSelectedView();
        assertEquals(View.GONE, ferme.findViewById(R.id.txtFiltre).getVisibility());
        // Index 1 was selected, so the closed view must carry the Domicile icon.
        assertEquals(R.drawable.arrivee_domicile, icone(ferme));
        assertEquals(90, ferme.getMinimumHeight());

        spinner.performClick();
        ListView liste = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Asks the dialog list's adapter for row 0 with no recycled view, which builds the first
        // item, Camion, as the open list shows it.
        View ouvert = liste.getAdapter().getView(0, null, liste);
        TextView libelle = ouvert.findViewById(R.id.txtFiltre);
        assertEquals(View.VISIBLE, libelle.getVisibility());
        assertEquals("Camion", libelle.getText().toString());
        // The size is compared in pixels: 12 sp converted with the activity's display metrics,
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                activite.getResources().getDisplayMetrics()), libelle.getTextSize(), 0.01f);
        assertEquals(R.drawable.arrivee_camion, icone(ouvert));
        assertEquals(90, ouvert.getMinimumHeight());
    }

    /**
     * Gives the resource id that the row's imgFiltre drawable was created from, as Robolectric
     * recorded it.
     */
    private static int icone(View ligne) {
        return shadowOf(((ImageView) ligne.findViewById(R.id.imgFiltre)).getDrawable()).getCreatedFromResId();
    }
}
