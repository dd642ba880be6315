/*
 * Checks the exact toString text of a PatrouilleSemaineCentreBean.
 */
package com.normetec.prismbirtbean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bean's text, as a report shows it.
 */
public class PatrouilleSemaineCentreBeanTest {

    @Test
    public void texteAvecDuree() {
        // The five constructor values appear in order as nomCentre, patrouille, nbEvtsCrees,
        // nbEvtsClotures and durée.
        assertEquals("nomCentre : Nord , patrouille : 2 , nbEvtsCrees : 5 , nbEvtsClotures : 3 , durée : 90",
                new PatrouilleSemaineCentreBean("Nord", 2, 5, 3, 90).toString());
    }
}
