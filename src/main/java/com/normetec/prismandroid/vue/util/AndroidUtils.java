package com.normetec.prismandroid.vue.util;

import android.util.Log;

import com.normetec.prismandroid.PrismApplication;
import com.normetec.prismandroid.model.Position;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the screens around the salting circuit. The circuit is the asset named by the
 * setting "circuit.salage", read once: one section a line, "lon1;lat1;lon2;lat2|description"
 * (degrees, description optional), lines starting with '#' and blank lines ignored.
 */
public class AndroidUtils {

    private static final String LOGCAT_TAG = "AndroidUtils";
    /**
     * Mean Earth radius in metres.
     */
    private static final double RAYON_TERRE = 6371000;

    /**
     * Null until first read. An unreadable file leaves it empty, and it is not read again for the
     * life of the process.
     */
    private static List<Troncon> circuit;

    /**
     * The section of the circuit nearest to the position, whatever its distance. The previous
     * result is given back unchanged when its section is still the nearest; an empty circuit
     * gives a result that holds no section.
     */
    public static TronconProche getTronconPlusProcheCircuit(Position p, TronconProche precedent) {
        return getTronconPlusProche(getCircuit(), p, precedent);
    }

    static TronconProche getTronconPlusProche(List<Troncon> troncons, Position p, TronconProche precedent) {
        Troncon plusProche = null;
        // An empty circuit leaves plusProche null. A precedent holding no section is then returned
        // as it is.
        double distanceMin = Double.MAX_VALUE;
        for (Troncon troncon : troncons) {
            double distance = distance(p, troncon);
            if (distance < distanceMin) {
                distanceMin = distance;
                plusProche = troncon;
            }
        }
        // Compared by identity, which holds because the circuit is read once. The caller can spot
        // a change of section by the object returned.
        if (precedent != null && precedent.troncon == plusProche) {
            return precedent;
        }
        TronconProche resultat = new TronconProche();
        resultat.troncon = plusProche;
        return resultat;
    }

    /**
     * Distance in metres from the position to the segment, on a flat projection centred on the
     * position (east and north metres), which is close enough at the scale of a section.
     */
    private static double distance(Position p, Troncon troncon) {
        // toRadians(R) = R·π/180 ≈ 111195 m per degree of latitude. At latitude 45°, a degree of
        // longitude is ≈ 78626 m.
        double metresParDegre = Math.toRadians(RAYON_TERRE);
        double metresParDegreLongitude = metresParDegre * Math.cos(Math.toRadians(p.getY()));
        double ax = (troncon.getDebut().getX() - p.getX()) * metresParDegreLongitude;
        double ay = (troncon.getDebut().getY() - p.getY()) * metresParDegre;
        double bx = (troncon.getFin().getX() - p.getX()) * metresParDegreLongitude;
        double by = (troncon.getFin().getY() - p.getY()) * metresParDegre;
        double dx = bx - ax, dy = by - ay;
        double longueur2 = dx * dx + dy * dy;
        // Position of the foot of the perpendicular along the segment, kept between its ends.
        double t = longueur2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / longueur2));
        // For example, with the segment from (-100, 50) to (100, 50) m, t = 0.5 and the distance
        // is 50 m.
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    /**
     * Synchronized so concurrent first callers read the file only once.
     */
    private static synchronized List<Troncon> getCircuit() {
        if (circuit == null) {
            circuit = new ArrayList<>();
            String fichier = PrismUtils.getParametre("circuit.salage");
            if (fichier != null) {
                try (BufferedReader lecteur = new BufferedReader(new InputStreamReader(
                        PrismApplication.getInstance().getAssets().open(fichier), StandardCharsets.UTF_8))) {
                    String ligne;
                    while ((ligne = lecteur.readLine()) != null) {
                        ligne = ligne.trim();
                        if (!ligne.isEmpty() && !ligne.startsWith("#")) {
                            circuit.add(lireTroncon(ligne));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(LOGCAT_TAG, "Circuit de salage illisible : " + fichier, e);
                    circuit.clear();
                }
            }
        }
        return circuit;
    }

    private static Troncon lireTroncon(String ligne) {
        int barre = ligne.indexOf('|');
        // Longitude comes before latitude, X then Y. The description may itself contain '|', since
        // only the first one splits.
        String[] c = (barre < 0 ? ligne : ligne.substring(0, barre)).split(";");
        return new Troncon(new Position(Double.parseDouble(c[0]), Double.parseDouble(c[1]), 0),
                new Position(Double.parseDouble(c[2]), Double.parseDouble(c[3]), 0),
                barre < 0 ? "" : ligne.substring(barre + 1));
    }
}
