/*
 * Stand-in for Google Maps' Projection (com.google.android.gms.maps): where a point is on the
 * stand-in's placeholder map, in Web Mercator at the camera's zoom (256 dp world at zoom 0).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = worldSize(camera.zoom, density);
        return new Point((int) Math.round((x(point.longitude) - x(camera.target.longitude)) * scale + width / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * scale + height / 2.0));
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /** Mercator x and y of the world as 0..1. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(2 * Math.PI * (0.5 - y))));
    }
}
