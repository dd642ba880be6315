/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on, which is not served by
 * any repository: a layer of a MapView that is told of taps.
 */
package com.google.android.maps;

/**
 * Layer put on a {@link MapView} through {@link MapView#getOverlays()}.
 */
public abstract class Overlay {

    /**
     * Called with the tapped point; true when the layer handled the tap (the layers below are then
     * not told). This base layer handles nothing.
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
