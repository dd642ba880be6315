package com.normetec.prismandroid.model;

/**
 * A patrol parameter the agent enters (kilometres, fuel...): its label and the value entered.
 */
public class ParametrePatrouille {

    private final String libelle;
    /**
     * Null until the agent enters a value. It is kept as the entered text, not parsed.
     */
    private String valeur;

    public ParametrePatrouille(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }
}
