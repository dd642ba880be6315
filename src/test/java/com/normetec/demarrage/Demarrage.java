package com.normetec.demarrage;

import android.app.Activity;

import com.normetec.prismandroid.Hote;
import com.velvidex.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts a program under Robolectric, its host here: -Dprogramme=prism (PrismAndroidActivity,
 * with the central server stand-in and the location service) or -Dprogramme=velvidex
 * (MainActivity). Prints what the first screen shows and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        // Defaults to prism when -Dprogramme is unset; any value other than velvidex also starts
        // PRISM.
        String programme = System.getProperty("programme", "prism");
        Activity ecran = "velvidex".equals(programme)
                ? Robolectric.buildActivity(MainActivity.class).setup().get()
                : Hote.lancerPrism();
        try {
            System.out.println("=== " + programme + " : " + ecran.getClass().getSimpleName() + " ===");
            System.out.print(Hote.textes(ecran.getWindow().getDecorView()));
            // Relative to the working directory, e.g. target/prism.png or target/velvidex.png.
            File png = new File("target/" + programme + ".png");
            Hote.capture(ecran, png);
            System.out.println("=== capture : " + png.getAbsolutePath());
        } finally {
            // Runs even when printing or capture fails; it does nothing for velvidex, where no
            // server was started.
            Hote.arreter();
        }
    }
}
