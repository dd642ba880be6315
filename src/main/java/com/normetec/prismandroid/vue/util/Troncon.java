package com.normetec.prismandroid.vue.util;

import com.normetec.prismandroid.model.Position;

/**
 * A section of the salting circuit: a straight segment between two positions, and its description
 * (key=value pairs read by MapDescription, e.g. "S=1;GR=20;LA=6").
 */
public class Troncon {

    /**
     * Positions and description are set once in the constructor and have no setters, so a section
     * never changes.
     */
    private final Position debut;
    private final Position fin;
    private final String description;

    public Troncon(Position debut, Position fin, String description) {
        this.debut = debut;
        this.fin = fin;
        // Kept as given, null included; nothing here checks the key=value format.
        this.description = description;
    }

    public Position getDebut() {
        return debut;
    }

    public Position getFin() {
        return fin;
    }

    public String getDescription() {
        return description;
    }
}
