/*
 * Stand-in for the gls.outils date helpers (not served by any registry): only the members that
 * PRISM calls, with their plain behaviour.
 */
package gls.outils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class GLSDate {

    /** Format of the dates exchanged as text. */
    public static final String formatDate = "dd/MM/yyyy HH:mm:ss";

    private GLSDate() {
    }

    public static Calendar maintenant() {
        return Calendar.getInstance();
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /** The date as text in formatDate. */
    public static String toDate(Date date) {
        return new SimpleDateFormat(formatDate).format(date);
    }

    /** The text read with the given format, or null when it cannot be read. */
    public static Calendar toDate(String texte, String format) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat(format).parse(texte));
            return cal;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
