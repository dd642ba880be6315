/*
 * Drives the VelviDex main screen through Robolectric: each test clicks its buttons, takes the
 * intent a click started and builds the target activity from that intent. The tests check three
 * flows. The internal copy writes velvidex.sqlite and the table list then shows two tables. After
 * the external copy, a tap on the map selects the places at that point. With no copy, the map
 * opens with no overlay. Each test starts from a fresh main activity, because JUnit makes a new
 * instance, and so a new field, for every test method.
 */
package com.velvidex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.tallevio.prismandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * VelviDex as a user drives it from its main screen: database copy, table list, map selection.
 */
@RunWith(RobolectricTestRunner.class)
public class VelviDexTest {

    private final MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Clicks a button of the main screen and returns the screen it starts, if any. */
    private Intent clic(int id) {
        accueil.findViewById(id).performClick();
        // Robolectric removes the intent from its queue as it hands it back, so each click's
        // intent is read once; the result is null when the click started nothing.
        return shadowOf(accueil).getNextStartedActivity();
    }

    @Test
    public void copieInternePuisListeDesTables() {
        clic(R.id.velvidex_copie_interne);
        assertTrue(new File(accueil.getFilesDir(), "velvidex.sqlite").isFile());
        // The query button only has to start TestActivity; that activity is not built here.
        assertEquals(TestActivity.class.getName(), clic(R.id.velvidex_requete).getComponent().getClassName());

        // The intent from the table-list button is passed to buildActivity so the activity gets
        // whatever the main screen put in it.
        TableListActivity tables = Robolectric.buildActivity(TableListActivity.class,
                clic(R.id.velvidex_liste_tables)).setup().get();
        ListAdapter liste = ((ListView) tables.findViewById(R.id.velvidex_tables)).getAdapter();
        assertEquals(2, liste.getCount());
        assertEquals("lieux", liste.getItem(0));
        assertEquals("types_lieu", liste.getItem(1));
    }

    @Test
    public void copieExternePuisToucherLaCarteSelectionneLesLieux() {
        clic(R.id.velvidex_copie_externe);
        MappingActivity carte = Robolectric.buildActivity(MappingActivity.class,
                clic(R.id.velvidex_ouvrir_carte)).setup().get();

        // Lyon, 45.76 N 4.835 E, turned into a pixel of the stand-in's fixed window
        MapView vue = carte.mapView;
        // The window is linear, so the longitude gives (4.835 - 4.0) / (6.0 - 4.0) = 0.4175 of the
        // width and the latitude gives (46.0 - 45.76) / (46.0 - 45.0) = 0.24 of the height from
        // the top.
        float x = (float) ((4.835 - MapView.OUEST) / (MapView.EST - MapView.OUEST) * vue.getWidth());
        float y = (float) ((MapView.NORD - 45.76) / (MapView.NORD - MapView.SUD) * vue.getHeight());
        // A down and then an up at the same pixel; MapView reacts to ACTION_UP only, turning the
        // pixel back into a GeoPoint for the overlays.
        vue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        vue.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        TextView texte = carte.findViewById(R.id.velvidex_selection);
        // Each place found at the tapped point is expected as "name (type)", one per line.
        assertEquals("Lyon (commune)\nMétropole de Lyon (métropole)", texte.getText().toString());
    }

    @Test
    public void carteSansBaseCopieeSAfficheSansCalque() {
        MappingActivity carte = Robolectric.buildActivity(MappingActivity.class,
                clic(R.id.velvidex_ouvrir_carte)).setup().get();
        // No database was copied in this test, yet the map must still be shown and laid out with a
        // non-zero size.
        assertTrue(carte.overlays.isEmpty());
        assertTrue(carte.mapView.isShown());
        assertTrue(carte.mapView.getWidth() > 0 && carte.mapView.getHeight() > 0);
    }
}
