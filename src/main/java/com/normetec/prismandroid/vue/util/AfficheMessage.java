package com.normetec.prismandroid.vue.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages to the agent, shown next to the view they concern when one is given.
 */
public final class AfficheMessage {

    private AfficheMessage() {
    }

    public static void affiche(Context context, View ancre, String message) {
        // 2000 ms gives a short message.
        affiche(context, ancre, message, 2000);
    }

    /** duree in milliseconds: up to 2 s a short message, beyond a long one. */
    public static void affiche(Context context, View ancre, String message, int duree) {
        // A Toast has only two lengths: 2000 ms gives short, 2001 ms gives long.
        Toast toast = Toast.makeText(context, message, duree > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (ancre != null) {
            int[] position = new int[2];
            ancre.getLocationOnScreen(position);
            // Placed just below the anchor, left-aligned, in screen coordinates.
            toast.setGravity(Gravity.TOP | Gravity.START, position[0], position[1] + ancre.getHeight());
        }
        toast.show();
    }
}
