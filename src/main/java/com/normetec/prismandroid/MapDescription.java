package com.normetec.prismandroid;

import java.util.HashMap;
import java.util.Map;

/**
 * The key=value pairs of a map object's description, separated by ';', for example a salting
 * circuit section "S=1;GR=20;LA=6" (S=1: to be salted, GR: salt dose in g/m2, LA: width in m).
 */
public class MapDescription {

    /**
     * Filled only by parse; when a key repeats, its last value wins.
     */
    private final Map<String, String> valeurs = new HashMap<>();

    /**
     * Reads the pairs of the description; a part without '=' is ignored, keys and values are
     * trimmed. A null description gives no pairs.
     */
    public static MapDescription parse(String description) {
        MapDescription md = new MapDescription();
        if (description != null) {
            for (String paire : description.split(";")) {
                int egal = paire.indexOf('=');
                // A part with no '=' (-1) or starting with '=' (0, an empty key) is skipped. "S="
                // gives an empty value.
                if (egal > 0) {
                    md.valeurs.put(paire.substring(0, egal).trim(), paire.substring(egal + 1).trim());
                }
            }
        }
        return md;
    }

    /**
     * The value of the key as an integer, or the default when the key is missing or its value is
     * not an integer.
     */
    public int getInt(String cle, int defaut) {
        try {
            // A missing key passes null, which parseInt rejects just like "abc", so both give the
            // default.
            return Integer.parseInt(valeurs.get(cle));
        } catch (NumberFormatException e) {
            return defaut;
        }
    }

    /**
     * The value of the key, or the default when the key is missing.
     */
    public String getString(String cle, String defaut) {
        String valeur = valeurs.get(cle);
        return valeur == null ? defaut : valeur;
    }
}
