/*
 * Stand-in for the gls.outils toolbox library (not served by any registry): only the members that
 * PRISM calls, with their plain behaviour.
 */
package gls.outils;

import java.util.Collection;
import java.util.Objects;

public final class GLS {

    private GLS() {
    }

    /** Null-safe equality. */
    public static boolean egal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** True for null or blank text. */
    public static boolean estVide(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** True for a null or empty collection. */
    public static boolean estVide(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** The integer value of a number or of a numeric text, else the default. */
    public static int getInt(Object o, int defaut) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? defaut : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return defaut;
        }
    }
}
