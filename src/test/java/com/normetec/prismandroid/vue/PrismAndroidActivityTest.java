package com.normetec.prismandroid.vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.normetec.prismandroid.Hote;
import com.tallevio.prismandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PRISM's launcher: the connexion view, then the modules once an agent takes the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PrismAndroidActivityTest {

    @After
    public void arreter() {
        Hote.arreter();
    }

    @Test
    public void connexionPuisPriseDeService() throws Exception {
        PrismAndroidActivity hote = Hote.lancerPrism();
        // Before the service is taken, only the connexion view shows.
        assertEquals(View.VISIBLE, hote.findViewById(R.id.hoteConnexion).getVisibility());
        assertEquals(View.GONE, hote.findViewById(R.id.hoteModulesVue).getVisibility());

        // No agent name: the service is not taken.
        hote.findViewById(R.id.hotePriseService).performClick();
        assertEquals(View.VISIBLE, hote.findViewById(R.id.hoteConnexion).getVisibility());

        ((EditText) hote.findViewById(R.id.hoteAgent)).setText("Dupont");
        ((Spinner) hote.findViewById(R.id.hoteModules)).setSelection(0);
        hote.findViewById(R.id.hotePriseService).performClick();
        assertEquals(View.VISIBLE, hote.findViewById(R.id.hoteModulesVue).getVisibility());
        // The top bar shows the agent, then the module name.
        assertEquals("Dupont - Patrouille", ((TextView) hote.findViewById(R.id.hoteBarreHaut)).getText().toString());
        // Patrol has no screen of its own: the events tab shows. No screen drives the permanent action.
        assertTrue(((ViewGroup) hote.findViewById(R.id.hoteContenu)).getChildAt(0) instanceof ListView);
        assertEquals(View.GONE, hote.getActionPermanente().getVisibility());
    }
}
