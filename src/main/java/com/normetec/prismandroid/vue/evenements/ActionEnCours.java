package com.normetec.prismandroid.vue.evenements;

/**
 * An action launched through ActionUtils: it is flagged in progress, then called back with the
 * result once done.
 */
public interface ActionEnCours {

    /**
     * From this call until setActionTerminee, aActionEnCours returns true.
     */
    void setActionEnCours();

    boolean aActionEnCours();

    void setActionTerminee();

    boolean action(int type, Object donnee);
}
