package com.normetec.prismandroid.vue;

import android.view.View;
import android.widget.Button;

/**
 * The permanent action button of the top bar, given back blank to each screen that drives it.
 */
public class ActionPermanenteView {

    private final Button bouton;

    public ActionPermanenteView(Button bouton) {
        this.bouton = bouton;
    }

    /** No text, icon, tag or listener left from the previous screen. */
    public void initialisation() {
        bouton.setText("");
        // Four nulls remove any icon on every side.
        bouton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        bouton.setTag(null);
        bouton.setOnClickListener(null);
        bouton.setOnLongClickListener(null);
        // Made visible again, since a previous screen may have hidden the button.
        bouton.setVisibility(View.VISIBLE);
    }
}
