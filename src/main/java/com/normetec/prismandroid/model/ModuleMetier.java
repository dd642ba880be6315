package com.normetec.prismandroid.model;

/**
 * A business module the agent can work on ("modules.metier" in the settings): its code, its type
 * (intervention, salage, debroussaillage, patrouille, astreinte) and its label.
 */
public class ModuleMetier {

    private final int code;
    private final String type;
    private final String libelle;

    public ModuleMetier(int code, String type, String libelle) {
        this.code = code;
        this.type = type;
        this.libelle = libelle;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getLibelle() {
        return libelle;
    }

    /**
     * Returns the label so lists of modules show it directly. The type is matched elsewhere as a
     * literal string.
     */
    @Override
    public String toString() {
        return libelle;
    }
}
