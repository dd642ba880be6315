/*
 * Checks that MapDescription.parse reads a semicolon-separated list of key=value entries, and that
 * getInt and getString return the caller's default when a key is missing or its value is not a
 * number.
 */
package com.normetec.prismandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading of a section description: present, missing and non-numeric keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDescriptionTest {

    @Test
    public void lectureDescription() {
        // Spaces around entries do not matter: " GR=20 " is still found under GR, with the value
        // "20".
        MapDescription md = MapDescription.parse("S=1; GR=20 ;LA=6");
        assertEquals(1, md.getInt("S", 0));
        assertEquals("20", md.getString("GR", "nc"));
        assertEquals("6", md.getString("LA", "nc"));

        // A token without '=', such as "bruit", must not disturb the entries around it.
        MapDescription sansSalage = MapDescription.parse("S=0;LA=4;bruit");
        assertEquals(0, sansSalage.getInt("S", 1));
        assertEquals("nc", sansSalage.getString("GR", "nc"));
        assertEquals(-1, sansSalage.getInt("GR", -1));

        // A value that is not a number gives the default instead of throwing, and so does an empty
        // description.
        assertEquals(0, MapDescription.parse("S=oui").getInt("S", 0));
        assertEquals(0, MapDescription.parse("").getInt("S", 0));
    }
}
