/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker added to the
 * stand-in GoogleMap, keeping its options as data.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable showInfoWindow;

    /** Made by GoogleMap.addMarker; showInfoWindow asks the map to open this marker's window. */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.options = options;
        this.showInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
