/*
 * Sends a GPS fix through Robolectric's LocationManager shadow and checks that the application's
 * location binder reports it as the last position: longitude as X, latitude as Y, plus altitude.
 * It then starts a central server through Hote, gives the binder a two-point reading under the
 * code "VD-1", and polls until the server holds it. The main looper must be idled after the
 * application starts and after each simulated fix, because both the binding and the fix are
 * delivered there.
 */
package com.normetec.prismandroid.service.localisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.normetec.prismandroid.Hote;
import java.util.Arrays;
import java.util.List;

import stubs.serveur.ServeurCentral;

/**
 * The location service bound by the application: a GPS fix becomes the last position, and a
 * reading handed to it reaches the central server (stand-in on the settings' port).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalisationServiceTest {

    @Test
    public void positionGpsEtReleveEnvoye() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the work the application posted at startup, so the binder is ready before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        LocalisationService.LocalisationBinder binder = PrismApplication.getServiceLocalisation();
        // No fix has been delivered yet, so there is no last position.
        assertNull(binder.getDernierePosition());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(4.835);
        fix.setLatitude(45.764);
        fix.setAltitude(170);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated fix is delivered through the main looper, so it only reaches the service
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        Position p = binder.getDernierePosition();
        assertEquals(4.835, p.getX(), 1e-9);
        assertEquals(45.764, p.getY(), 1e-9);
        assertEquals(170, p.getAltitude(), 1e-9);

        ServeurCentral serveur = Hote.lancerServeur();
        try {
            binder.synchroniserReleve("VD-1", Arrays.asList(p, new Position(4.836, 45.765, 171)));
            // Sent in the background: wait for the server to hold it.
            long limite = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for up to 10 seconds and stops as soon as anything arrives for
            // "VD-1". A second send would then still show up in the size check below.
            while (serveur.getReleves("VD-1").isEmpty() && System.currentTimeMillis() < limite) {
                Thread.sleep(20);
            }
            List<String> releves = serveur.getReleves("VD-1");
            assertEquals(1, releves.size());
            // The expected tail has the point count, then the points joined by ';', each as
            // x,y,altitude. Altitude 170 comes back printed as the double 170.0.
            assertTrue(releves.get(0), releves.get(0).endsWith("2 point(s) : 4.835,45.764,170.0;4.836,45.765,171.0"));
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            serveur.stop();
        }
    }
}
