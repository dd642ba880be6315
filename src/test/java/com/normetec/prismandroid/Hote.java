package com.normetec.prismandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normetec.prismandroid.vue.PrismAndroidActivity;
import com.normetec.prismandroid.vue.util.PrismUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.serveur.ServeurCentral;

/**
 * What the device does around PRISM under Robolectric: the central server stand-in on the
 * settings' port, GPS fixes, the module screens
 * started and parented as the tab host's activity manager would, and a look at the screen.
 */
public final class Hote {

    public static ServeurCentral serveur;

    private Hote() {
    }

    /**
     * Starts the central server stand-in, then PRISM; the location service is bound for real
     * (robolectric.bindRealServices, set in the pom).
     */
    public static PrismAndroidActivity lancerPrism() throws IOException {
        // The server and its URL come first, so PRISM already sees "serveur.url" when it starts.
        lancerServeur();
        PrismAndroidActivity hote = Robolectric.buildActivity(PrismAndroidActivity.class).setup().get();
        attendre();
        return hote;
    }

    /** The central server stand-in on a free port of this machine, which the settings point at. */
    public static ServeurCentral lancerServeur() throws IOException {
        serveur = new ServeurCentral(0);
        serveur.start();
        PrismUtils.getParametres().setProperty("serveur.url", "http://127.0.0.1:" + serveur.getPort());
        return serveur;
    }

    public static void arreter() {
        if (serveur != null) {
            serveur.stop();
            // Cleared so a second call does nothing.
            serveur = null;
        }
    }

    /** Starts a module screen as a child of the host, for its tab. */
    public static <T extends Activity> T ecran(PrismAndroidActivity hote, String onglet, Class<T> classe) {
        ActivityController<T> controleur = Robolectric.buildActivity(classe);
        // The parent is set before accueillirEcran and setup, so the screen's onCreate already
        // sees the host as its parent.
        shadowOf(controleur.get()).setParent(hote);
        hote.accueillirEcran(onglet, controleur.get());
        controleur.setup();
        attendre();
        return controleur.get();
    }

    /** A GPS fix, one second after the previous one: longitude, latitude, speed in m/s. */
    public static void positionGps(double longitude, double latitude, float vitesse) {
        // Advances the main looper clock by one second first, so each fix's times fall one second
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setSpeed(vitesse);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix);
        attendre();
    }

    public static void attendre() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view is drawn whole on the screen (after a frame). */
    public static boolean entierementVisible(View vue) {
        // 100 ms lets a frame be laid out and drawn before measuring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect visible = new Rect();
        // False if any part is clipped or off screen: the visible width and height must both equal
        // the view's.
        return vue.getGlobalVisibleRect(visible) && visible.width() == vue.getWidth() && visible.height() == vue.getHeight();
    }

    /** The texts the view shows, one a line. */
    public static String textes(View vue) {
        StringBuilder texte = new StringBuilder();
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (vue.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (vue instanceof TextView) {
            TextView champ = (TextView) vue;
            // Empty text shows the hint in brackets, e.g. "[Nom]"; a null hint gives "[null]".
            texte.append(champ.getText().length() > 0 ? champ.getText() : "[" + champ.getHint() + "]").append('\n');
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                texte.append(textes(((ViewGroup) vue).getChildAt(i)));
            }
        }
        return texte.toString();
    }

    /** A PNG of the activity's window (with GraphicsMode NATIVE). */
    public static void capture(Activity activite, File fichier) throws IOException {
        View decor = activite.getWindow().getDecorView();
        // The decor must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap image = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(image));
        fichier.getParentFile().mkdirs();
        try (FileOutputStream sortie = new FileOutputStream(fichier)) {
            // PNG is lossless, so the quality value 100 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
    }
}
