/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map's UI flags, kept as
 * data (the placeholder map has no toolbar to show).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
