// Stand-in for the PRISM central server (not available): receives what HttpCommunication sends
// and answers visit report requests with a PDF. Plain JVM, no Android class.
package stubs.serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Central server stand-in on 127.0.0.1 and the port given at start. POSTed URL-encoded forms:
 * /commentaire (texte, date, evenement?, position?), /releve and /trace (code, date, positions as
 * "x,y,alt;x,y,alt..."), /rapportVisite (code repeated) which answers a PDF listing each requested
 * reading code with the series received under it. Everything received is kept and printed.
 */
public class ServeurCentral {

    private final int port;
    private HttpServer serveur;
    private final List<String> commentaires = new ArrayList<>();
    private final List<String> traces = new ArrayList<>();
    private final Map<String, List<String>> releves = new HashMap<>();

    public ServeurCentral(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        new ServeurCentral(Integer.parseInt(args[0])).start();
    }

    public void start() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serveur.createContext("/commentaire", this::commentaire);
        serveur.createContext("/trace", this::trace);
        serveur.createContext("/releve", this::releve);
        serveur.createContext("/rapportVisite", this::rapportVisite);
        serveur.start();
        System.out.println("Serveur central (stand-in) sur http://127.0.0.1:" + getPort());
    }

    /** The port listened on (the one chosen by the system when 0 was given). */
    public int getPort() {
        return serveur.getAddress().getPort();
    }

    public void stop() {
        serveur.stop(0);
    }

    /** The comments received, one line each. */
    public synchronized List<String> getCommentaires() {
        return new ArrayList<>(commentaires);
    }

    /**
     * The series received under a reading code, one "date : n point(s) : positions" line each.
     */
    public synchronized List<String> getReleves(String code) {
        return new ArrayList<>(releves.getOrDefault(code, new ArrayList<>()));
    }

    private void commentaire(HttpExchange echange) throws IOException {
        Map<String, List<String>> champs = lireFormulaire(echange);
        String evenement = premier(champs, "evenement"), position = premier(champs, "position");
        String ligne = date(premier(champs, "date")) + " " + premier(champs, "texte")
                + (evenement.isEmpty() ? "" : " [évènement " + evenement + "]")
                + (position.isEmpty() ? "" : " @ " + position);
        garder(echange, commentaires, "", ligne);
    }

    private void trace(HttpExchange echange) throws IOException {
        Map<String, List<String>> champs = lireFormulaire(echange);
        garder(echange, traces, "", premier(champs, "code") + " " + serie(champs));
    }

    private void releve(HttpExchange echange) throws IOException {
        Map<String, List<String>> champs = lireFormulaire(echange);
        List<String> series;
        synchronized (this) {
            series = releves.computeIfAbsent(premier(champs, "code"), c -> new ArrayList<>());
        }
        garder(echange, series, premier(champs, "code") + " ", serie(champs));
    }

    private static String serie(Map<String, List<String>> champs) {
        String positions = premier(champs, "positions");
        return date(premier(champs, "date")) + " : " + (positions.isEmpty() ? 0 : positions.split(";").length)
                + " point(s) : " + positions;
    }

    /**
     * Keeps the line in its list and prints it after the path and the given prefix.
     */
    private void garder(HttpExchange echange, List<String> liste, String prefixe, String ligne) throws IOException {
        synchronized (this) {
            liste.add(ligne);
        }
        System.out.println(echange.getRequestURI().getPath() + " " + prefixe + ligne);
        repondre(echange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void rapportVisite(HttpExchange echange) throws IOException {
        List<String> codes = lireFormulaire(echange).getOrDefault("code", new ArrayList<>());
        System.out.println("/rapportVisite " + codes);
        List<String> lignes = new ArrayList<>();
        lignes.add("Rapport de visite du " + date(String.valueOf(System.currentTimeMillis())));
        lignes.add(codes.size() + " relevé(s)");
        for (String code : codes) {
            lignes.add("");
            lignes.add("Relevé " + code);
            List<String> series = getReleves(code);
            if (series.isEmpty()) {
                lignes.add("    aucun relevé reçu");
            }
            for (String serie : series) {
                lignes.add("    " + (serie.length() > 90 ? serie.substring(0, 90) + "..." : serie));
            }
        }
        repondre(echange, "application/pdf", pdf(lignes));
    }

    private static byte[] pdf(List<String> lignes) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream sortie = new ByteArrayOutputStream()) {
            PDType1Font police = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream contenu = null;
            float y = 0;
            for (String ligne : lignes) {
                if (contenu == null || y < 50) {
                    if (contenu != null) {
                        contenu.endText();
                        contenu.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    contenu = new PDPageContentStream(document, page);
                    contenu.beginText();
                    contenu.setFont(police, 10);
                    y = page.getMediaBox().getHeight() - 50;
                    contenu.newLineAtOffset(50, y);
                }
                contenu.showText(ligne);
                contenu.newLineAtOffset(0, -14);
                y -= 14;
            }
            contenu.endText();
            contenu.close();
            document.save(sortie);
            return sortie.toByteArray();
        }
    }

    private static Map<String, List<String>> lireFormulaire(HttpExchange echange) throws IOException {
        Map<String, List<String>> champs = new LinkedHashMap<>();
        String corps = new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String paire : corps.split("&")) {
            int egal = paire.indexOf('=');
            if (egal > 0) {
                champs.computeIfAbsent(URLDecoder.decode(paire.substring(0, egal), StandardCharsets.UTF_8), c -> new ArrayList<>())
                        .add(URLDecoder.decode(paire.substring(egal + 1), StandardCharsets.UTF_8));
            }
        }
        return champs;
    }

    private static String premier(Map<String, List<String>> champs, String cle) {
        List<String> valeurs = champs.get(cle);
        return valeurs == null ? "" : valeurs.get(0);
    }

    private static String date(String millis) {
        return millis.isEmpty() ? "?" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }

    private static void repondre(HttpExchange echange, String type, byte[] corps) throws IOException {
        echange.getResponseHeaders().set("Content-Type", type);
        echange.sendResponseHeaders(HttpURLConnection.HTTP_OK, corps.length);
        try (OutputStream os = echange.getResponseBody()) {
            os.write(corps);
        }
    }
}
