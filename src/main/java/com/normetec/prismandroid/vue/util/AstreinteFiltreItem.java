/*
 * Immutable pairing of a drawable resource id and a label for one filter choice; toString returns
 * the label so widgets that print an item show its text.
 */
package com.normetec.prismandroid.vue.util;

public class AstreinteFiltreItem {
    private final int iconRes;
    private final String libelle;

    public AstreinteFiltreItem(int iconRes, String libelle) {
        this.iconRes = iconRes;
        this.libelle = libelle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLibelle() {
        return libelle;
    }

    @Override
    public String toString() {
        return libelle; // utilisé pour afficher dans le champ "selected"
    }
}
