/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). The served play-services-maps
 * needs Google Play services on the device at run time, which no machine here has.
 * This one keeps markers, camera and listeners as data and draws a plain placeholder (the
 * SupportMapFragment's view): tapping a marker there calls the app's marker-click listener and,
 * unless it returns true, centres the marker and shows its info window made by the app's
 * InfoWindowAdapter; tapping the info window calls the app's info-window-click listener.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final PlaceholderMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(PlaceholderMapView view) {
        this.view = view;
        view.map = this;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> showInfoWindow(marker[0]));
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        markers.clear();
        view.showInfoWindow(null, null);
        view.invalidate();
    }

    /** The markers added so far (the stand-in's data; the real map has no such getter). */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void moveCamera(CameraUpdate update) {
        // Before layout, a bounds update fits a 256 dp square here, where Google Maps throws
        // IllegalStateException.
        camera = update.apply(size(view.getWidth()), size(view.getHeight()), density());
        view.requestLayout();
        view.invalidate();
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, size(view.getWidth()), size(view.getHeight()), density());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the placeholder at (x, y) px: the nearest marker within 24 dp, else closes the info window. */
    void onTap(float x, float y) {
        Marker nearest = null;
        double best = 24 * density();
        Projection projection = getProjection();
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - x, p.y - y);
            if (distance <= best) {
                best = distance;
                nearest = marker;
            }
        }
        if (nearest == null) {
            view.showInfoWindow(null, null);
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(nearest)) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(nearest.getPosition(), camera.zoom));
            nearest.showInfoWindow();
        }
    }

    private void showInfoWindow(final Marker marker) {
        View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (content == null) {
            // the default frame around the adapter's contents, or around title and snippet
            View inner = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (inner == null) {
                TextView text = new TextView(view.getContext());
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                inner = text;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * density());
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(detach(inner));
            content = frame;
        }
        FrameLayout window = new FrameLayout(view.getContext());
        // The info window stays a live view here, so its children take touches and later changes,
        // where Google Maps draws it once as an image.
        window.addView(detach(content), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        view.showInfoWindow(marker, window);
    }

    /** The adapter may hand back the same view each time: take it off its last window. */
    private static View detach(View v) {
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        return v;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Before the first layout the map counts as 256 dp square. */
    private int size(int px) {
        return px > 0 ? px : Math.round(256 * density());
    }
}
