/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps v1 add-on, which is not served
 * by any repository: the activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Activity showing a {@link MapView}.
 */
public abstract class MapActivity extends Activity {

    /** Whether the map shows a route. */
    protected abstract boolean isRouteDisplayed();
}
