/*
 * Holds one longitude, latitude and altitude triple with a great-circle distance. Its comma-joined
 * text form is what HttpCommunication sends for each point.
 */
package com.normetec.prismandroid.model;

import java.io.Serializable;

/**
 * A GPS position: x is the longitude, y the latitude (degrees), altitude in metres.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = 1L;

    private double x;
    private double y;
    private double altitude;

    public Position() {
    }

    public Position(double x, double y, double altitude) {
        this.x = x;
        this.y = y;
        this.altitude = altitude;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Distance in metres to another position (haversine on a spherical earth).
     */
    public double distance(Position autre) {
        // Altitude is ignored. For two points one degree of latitude apart on the same longitude,
        // a = sin²(0.008727) ≈ 7.6e-5, and the result is about 111195 m.
        double lat1 = Math.toRadians(y), lat2 = Math.toRadians(autre.y);
        double dLat = lat2 - lat1, dLon = Math.toRadians(autre.x - x);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 6371000 is the mean earth radius in metres. Math.min clamps a rounding overshoot above 1
        // that would make asin return NaN.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    @Override
    public String toString() {
        // Double.toString always uses '.', so the commas here stay the only separators, e.g.
        // "2.35,48.85,35.0".
        return x + "," + y + "," + altitude;
    }
}
