package com.normetec.prismandroid.model;

/**
 * A site visit; its text is the subject of the visit report.
 */
public class Visite {

    private final String libelle;

    public Visite(String libelle) {
        this.libelle = libelle;
    }

    @Override
    public String toString() {
        // A null label gives an empty report subject, never "null".
        return libelle == null ? "" : libelle;
    }
}
