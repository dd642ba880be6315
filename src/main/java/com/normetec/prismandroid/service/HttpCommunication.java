package com.normetec.prismandroid.service;

import android.util.Log;

import com.normetec.prismandroid.model.Position;
import com.normetec.prismandroid.model.echanges.RapportVisiteReponse;
import com.normetec.prismandroid.model.echanges.RapportVisiteRequete;
import com.normetec.prismandroid.vue.util.PrismUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Exchanges with the central server at the settings' "serveur.url", over plain HTTP. Each call
 * POSTs a URL-encoded form to one path: /commentaire, /releve, /trace, /rapportVisite. Positions
 * travel as "x,y,altitude" separated by ';'. A server that does not answer, or answers with an
 * error, gives null (report) or false (sends).
 */
public class HttpCommunication {

    private static final String LOGCAT_TAG = "HTTP_COM";
    /**
     * Connect time plus read time means one call can block for about 18 s, so it must not run on
     * the main thread.
     */
    private static final int DELAI_CONNEXION_MS = 3000;
    private static final int DELAI_LECTURE_MS = 15000;

    /**
     * Asks the server for the report of the listed readings; the answer body is the PDF.
     */
    public RapportVisiteReponse mailRapportVisite(RapportVisiteRequete requete) {
        StringBuilder corps = new StringBuilder();
        for (String code : requete.getListeCodesReleves()) {
            ajouterChamp(corps, "code", code);
        }
        // An empty list still posts, with an empty body.
        byte[] pdf = poster("/rapportVisite", corps);
        return pdf == null ? null : new RapportVisiteReponse(pdf);
    }

    /**
     * Journals a comment made at the given time, at the given position (may be null), attached to
     * the event of the given reference (may be null).
     */
    public boolean envoyerCommentaire(String texte, long date, String idEvenement, Position position) {
        StringBuilder corps = new StringBuilder();
        ajouterChamp(corps, "texte", texte);
        ajouterChamp(corps, "date", String.valueOf(date));
        ajouterChamp(corps, "evenement", idEvenement);
        // A null position or event leaves the field out rather than sending "null".
        ajouterChamp(corps, "position", position == null ? null : position.toString());
        return poster("/commentaire", corps) != null;
    }

    /**
     * Sends a series of readings recorded under its code.
     */
    public boolean envoyerReleve(String code, List<Position> positions) {
        return envoyerPositions("/releve", code, positions);
    }

    /**
     * Sends a piece of the patrol trace recorded under the trace code (may be null).
     */
    public boolean envoyerTrace(String code, List<Position> positions) {
        return envoyerPositions("/trace", code, positions);
    }

    private boolean envoyerPositions(String chemin, String code, List<Position> positions) {
        StringBuilder points = new StringBuilder();
        for (Position p : positions) {
            if (points.length() > 0) {
                points.append(';');
            }
            points.append(p);
        }
        StringBuilder corps = new StringBuilder();
        ajouterChamp(corps, "code", code);
        // This is the send time, not the time the positions were recorded.
        ajouterChamp(corps, "date", String.valueOf(System.currentTimeMillis()));
        // An empty list still sends an empty "positions=" field. Example: two points give
        // "1.5,47.2,30.0;1.6,47.3,31.0" before encoding.
        ajouterChamp(corps, "positions", points.toString());
        return poster(chemin, corps) != null;
    }

    private static void ajouterChamp(StringBuilder corps, String nom, String valeur) {
        // A null value leaves the whole field out of the body.
        if (valeur == null) {
            return;
        }
        if (corps.length() > 0) {
            corps.append('&');
        }
        // Spaces become '+' and non-ASCII characters become UTF-8 escapes: "Lame baissée" gives
        // "Lame+baiss%C3%A9e". The commas of a position become %2C.
        corps.append(nom).append('=').append(URLEncoder.encode(valeur, StandardCharsets.UTF_8));
    }

    /**
     * POSTs the form and returns the answer body, or null when the server cannot be reached or
     * does not answer 200.
     */
    private byte[] poster(String chemin, CharSequence corps) {
        HttpURLConnection connexion = null;
        try {
            connexion = (HttpURLConnection) new URL(PrismUtils.getParametre("serveur.url") + chemin).openConnection();
            connexion.setConnectTimeout(DELAI_CONNEXION_MS);
            connexion.setReadTimeout(DELAI_LECTURE_MS);
            connexion.setRequestMethod("POST");
            connexion.setDoOutput(true);
            connexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = connexion.getOutputStream()) {
                os.write(corps.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, 204 included, counts as a failure.
            if (connexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOGCAT_TAG, chemin + " : réponse " + connexion.getResponseCode());
                return null;
            }
            // A 200 answer with an empty body gives an empty array, which still counts as sent.
            try (InputStream is = connexion.getInputStream()) {
                ByteArrayOutputStream reponse = new ByteArrayOutputStream();
                is.transferTo(reponse);
                return reponse.toByteArray();
            }
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, chemin + " : serveur central injoignable", e);
            return null;
        } finally {
            // Releases the connection on every path, including the early returns.
            if (connexion != null) {
                connexion.disconnect();
            }
        }
    }
}
