/*
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): answered by the
 * stand-in SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
