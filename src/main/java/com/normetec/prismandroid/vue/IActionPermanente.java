package com.normetec.prismandroid.vue;

import android.widget.Button;

/**
 * A screen that drives the permanent action button of PrismAndroidActivity's top bar.
 */
public interface IActionPermanente {

    enum ACTION_TYPE {
        SPEED
    }

    void setActionPermanente(Button bouton);

    void init();

    /**
     * SPEED is the only action type; vitesse carries its value.
     */
    void notifyAction(ACTION_TYPE action, int vitesse, String texte, Object data);
}
