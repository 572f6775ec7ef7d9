/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move kept as
 * data (a target and zoom, or bounds to fit with padding), applied by the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of width x height px. */
    CameraPosition apply(int width, int height, float density) {
        if (bounds == null) return position;
        // Bounds that cross the 180th meridian are not unwrapped here, unlike in Google Maps.
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
        // the largest zoom at which the bounds fit inside the padding (2 to 21 like the real map)
        double fit = Math.min(Math.max(1, width - 2 * padding) / ((east - west) * Projection.worldSize(0, density)),
                Math.max(1, height - 2 * padding) / ((south - north) * Projection.worldSize(0, density)));
        return new CameraPosition(center, (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2))));
    }
}
