/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model; play-services-maps needs
 * Google Play services on the device, which no machine here has): a point in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; the real LatLng clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
