package com.normetec.prismandroid.service.localisation;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.evenements.Evenement;
import com.normetec.prismandroid.service.HttpCommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service shared by the PRISM screens. GPS updates give the last position and the patrol
 * trace; it keeps the blade and manual salting states (-1000 undefined, blade 0 raised / 1
 * lowered, salting 0 none / 1000 salting) and the trace code. Comments, state changes, readings
 * and the trace go to the central server through HttpCommunication, one at a time on a
 * background thread so that no screen waits for the network.
 */
public class LocalisationService extends Service {

    private static final String LOGCAT_TAG = "LOCALISATION";
    private static final int NON_DEFINI = -1000;

    private final LocalisationBinder binder = new LocalisationBinder();
    private final HttpCommunication communication = new HttpCommunication();
    /**
     * Guarded by its own lock, because the GPS callback adds to it while synchroniserPatrouille
     * copies and clears it from any thread.
     */
    private final List<Position> trace = new ArrayList<Position>();
    private ExecutorService envois;
    private LocationManager locationManager;

    /**
     * Volatile because the binder reads and writes these from whatever thread calls it.
     */
    private volatile Position dernierePosition;
    private volatile String cch;
    private volatile int etatLame = NON_DEFINI;
    private volatile int etatSalageManuel = NON_DEFINI;
    private volatile boolean salageManuelActif;

    private final LocationListener ecouteurGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Every fix goes into the trace, which keeps growing until the next
            // synchroniserPatrouille.
            Position p = new Position(location.getLongitude(), location.getLatitude(), location.getAltitude());
            dernierePosition = p;
            synchronized (trace) {
                trace.add(p);
            }
        }

        // Below Android 11 these have no default body and are called when the GPS status changes.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread: sends go out one at a time in the order asked, so a trace piece sent
        // before a code switch leaves before any later piece.
        envois = Executors.newSingleThreadExecutor();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // At most one fix per second whatever the distance moved, so a stopped vehicle still
            // adds points. Without permission the service runs with no positions, and nothing here
            // asks again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, ecouteurGps);
        } catch (SecurityException e) {
            Log.e(LOGCAT_TAG, "Localisation GPS non autorisée", e);
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(ecouteurGps);
        // Sends already queued still run; new ones are refused.
        envois.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sends a comment at the last position, in the background.
     */
    private void journaliser(String commentaire, long time, Evenement evt) {
        // The position and reference are taken now, so the comment carries where it happened, not
        // where the device is when it is sent. The position is null before the first fix.
        Position position = dernierePosition;
        String idEvenement = evt == null ? null : evt.getIdReference();
        envois.execute(() -> communication.envoyerCommentaire(commentaire, time, idEvenement, position));
    }

    private void changerEtatLame(int etat) {
        // Only a change is journaled. Because the state starts at -1000, the first real state
        // always is. Any value other than 0 or 1 reads as undefined.
        if (etat != etatLame) {
            etatLame = etat;
            journaliser(etat == 1 ? "Lame baissée" : etat == 0 ? "Lame relevée" : "Position de lame non définie",
                    System.currentTimeMillis(), null);
        }
    }

    private void changerEtatSalage(int etat) {
        if (etat != etatSalageManuel) {
            etatSalageManuel = etat;
            // Any value other than 0 or 1000 reads as undefined.
            journaliser(etat == 1000 ? "Salage en cours" : etat == 0 ? "Pas de salage" : "Salage non défini",
                    System.currentTimeMillis(), null);
        }
    }

    /**
     * What the screens call once bound.
     */
    public class LocalisationBinder extends Binder {

        /**
         * The last GPS fix (x = longitude, y = latitude), null before the first one.
         */
        public Position getDernierePosition() {
            return dernierePosition;
        }

        /**
         * Manual salting is on when no spreader is used; switching it off leaves the manual state
         * undefined, the spreader then giving the values.
         */
        public void activationSalageManuelle(boolean actif) {
            if (actif != salageManuelActif) {
                salageManuelActif = actif;
                // Set directly, so no "Salage non défini" comment is sent. The next 0 or 1000 then
                // differs from -1000 and is journaled.
                if (!actif) {
                    etatSalageManuel = NON_DEFINI;
                }
                journaliser(actif ? "Salage manuel activé" : "Salage manuel désactivé", System.currentTimeMillis(), null);
            }
        }

        /**
         * True lowers the blade (1), false raises it (0).
         */
        public void changerPositionLame(boolean baisser) {
            changerEtatLame(baisser ? 1 : 0);
        }

        public void changerPositionLameNonDefinie() {
            changerEtatLame(NON_DEFINI);
        }

        public int getEtatLame() {
            return etatLame;
        }

        /**
         * 0 no salting, 1000 salting.
         */
        public void changerEtatSalageManuel(int etat) {
            changerEtatSalage(etat);
        }

        public void changerEtatSalageManuelNonDefini() {
            changerEtatSalage(NON_DEFINI);
        }

        public int getEtatSalageManuel() {
            return etatSalageManuel;
        }

        /**
         * Switches the trace code; with envoyerTrace, the trace recorded so far is first sent
         * under the previous code, so each piece of trace keeps its own code.
         */
        public void setCch(String code, boolean envoyerTrace) {
            // Must run before the switch, because synchroniserPatrouille reads cch at call time.
            // Without envoyerTrace, the points recorded so far go out later under the new code.
            if (envoyerTrace) {
                synchroniserPatrouille();
            }
            cch = code;
        }

        /**
         * The activity followed: the current trace code, null before any.
         */
        public String getEtatActiviteSuivi() {
            return cch;
        }

        public void ajoutCommentaire(String commentaire, long time) {
            journaliser(commentaire, time, null);
        }

        public void ajoutCommentaire(String commentaire, long time, Evenement evt) {
            journaliser(commentaire, time, evt);
        }

        /**
         * Sends the patrol trace recorded since the last send, under the current trace code.
         */
        public void synchroniserPatrouille() {
            List<Position> morceau;
            // Copied and cleared under the lock so that fixes arriving during the send start the
            // next piece. An empty trace sends nothing.
            synchronized (trace) {
                if (trace.isEmpty()) {
                    return;
                }
                morceau = new ArrayList<Position>(trace);
                trace.clear();
            }
            // The code is read once here, so a later setCch does not change this piece.
            String code = cch;
            envois.execute(() -> communication.envoyerTrace(code, morceau));
        }

        /**
         * Sends a series of readings recorded under its code.
         */
        public void synchroniserReleve(String code, List<Position> releve) {
            // Copied so the caller may change its list after the call.
            List<Position> copie = new ArrayList<Position>(releve);
            envois.execute(() -> communication.envoyerReleve(code, copie));
        }
    }
}
