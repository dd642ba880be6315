package com.normetec.prismandroid.model;

/**
 * A patrol parameter the agent enters (kilometres, fuel...): its code, its label and the value
 * entered.
 */
public class ParametrePatrouille {

    private final String code;
    private final String libelle;
    private String valeur;

    public ParametrePatrouille(String code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }

    public String getCode() {
        return code;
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
