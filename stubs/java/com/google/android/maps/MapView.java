/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on, which is not served by
 * any repository (no tiles are drawn: the view shows its background). It keeps the overlays list and
 * the zoom flag, and turns a tap into a GeoPoint for the overlays. The view always shows the same
 * window, SUD..NORD in latitude and OUEST..EST in longitude, spread linearly over its pixels.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Map view with overlays.
 */
public class MapView extends View {

    /** Latitude of the top edge, degrees. */
    public static final double NORD = 46.0;
    /** Latitude of the bottom edge, degrees. */
    public static final double SUD = 45.0;
    /** Longitude of the left edge, degrees. */
    public static final double OUEST = 4.0;
    /** Longitude of the right edge, degrees. */
    public static final double EST = 6.0;

    private final List<Overlay> overlays = new ArrayList<>();
    private boolean zoomIntegre;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuiltInZoomControls(boolean on) {
        zoomIntegre = on;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * A finger lifted on the view is a tap: its pixel becomes a GeoPoint handed to the overlays,
     * the top one (last added) first, until one handles it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every lift counts as a tap, even after the finger moved; the Maps add-on pans the map on
        // a drag instead.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            double lat = NORD - event.getY() / getHeight() * (NORD - SUD);
            double lon = OUEST + event.getX() / getWidth() * (EST - OUEST);
            GeoPoint p = new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(p, this)) {
                    break;
                }
            }
            performClick();
        }
        return true;
    }
}
