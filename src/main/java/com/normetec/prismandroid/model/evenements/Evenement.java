/*
 * Models a road-network event whose reference, nature and creation date are fixed, while label,
 * position, state and publication flag can change. The champs map is handed out live, so callers
 * such as ScoopUtils write fiche fields straight into the event. A new event starts open and
 * published.
 */
package com.normetec.prismandroid.model.evenements;

import com.normetec.prismandroid.model.Position;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of the road network (an intervention is one): its nature, label, position, creation
 * date, state, whether it is published and the fields entered on its fiche.
 */
public class Evenement {

    /**
     * These are the three state values. setEtat accepts any int and does not check it against
     * them.
     */
    public static final int ETAT_OUVERT = 0;
    public static final int ETAT_TRAITE = 1;
    public static final int ETAT_TERMINE = 2;

    private final String idReference;
    private final String codeNature;
    private String libelle;
    private Position position;
    private final long date;
    private int etat = ETAT_OUVERT;
    private boolean publie = true;
    /**
     * LinkedHashMap keeps the fields in insertion order. Putting an existing key again keeps its
     * first place.
     */
    private final Map<String, String> champs = new LinkedHashMap<>();

    public Evenement(String idReference, String codeNature, String libelle, Position position, long date) {
        this.idReference = idReference;
        this.codeNature = codeNature;
        this.libelle = libelle;
        this.position = position;
        this.date = date;
    }

    public String getIdReference() {
        return idReference;
    }

    public String getCodeNature() {
        return codeNature;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * The Position is stored as given, so a later setX or setY on that object also moves this
     * event.
     */
    public void setPosition(Position position) {
        this.position = position;
    }

    public long getDate() {
        return date;
    }

    public int getEtat() {
        return etat;
    }

    public void setEtat(int etat) {
        this.etat = etat;
    }

    public boolean isPublie() {
        return publie;
    }

    public void setPublie(boolean publie) {
        this.publie = publie;
    }

    /**
     * Returns the map itself, not a copy; changes made through it change the event.
     */
    public Map<String, String> getChamps() {
        return champs;
    }
}
