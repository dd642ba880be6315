package com.normetec.prismandroid.vue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.normetec.prismandroid.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Choice of the nearest section of the shipped salting circuit (src/main/assets/circuit_salage.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void tronconLePlusProche() {
        // A new TronconProche stands for no previous result.
        TronconProche tp = AndroidUtils.getTronconPlusProcheCircuit(new Position(4.8430, 47.0278, 0), new TronconProche());
        assertEquals("S=1;GR=20;LA=6", tp.troncon.getDescription());
        // Still on the same section: the previous result is given back.
        assertSame(tp, AndroidUtils.getTronconPlusProcheCircuit(new Position(4.8435, 47.0279, 0), tp));

        // Nearest vertex is the end shared with the second section, but the third section's
        // segment passes closer.
        TronconProche suivant = AndroidUtils.getTronconPlusProcheCircuit(new Position(4.8549, 47.0326, 0), tp);
        // A change of section gives a new object, so callers can tell it from the previous result
        // by identity.
        assertNotSame(tp, suivant);
        assertEquals("S=0;GR=20;LA=6", suivant.troncon.getDescription());

        // Far beyond the end of the circuit, the last section (no description) is still chosen.
        assertEquals("", AndroidUtils.getTronconPlusProcheCircuit(new Position(4.9000, 47.0450, 0), suivant).troncon.getDescription());

        // An empty list of sections yields a null result (estNul) rather than an exception.
        assertTrue(AndroidUtils.getTronconPlusProche(Collections.emptyList(), new Position(4.84, 47.02, 0), new TronconProche()).estNul());
    }
}
