/*
 * Part of the Google Maps stand-in (see GoogleMap): the plain placeholder drawn where the map
 * would be, with a dot per marker and the open info window above its marker. Taps go to the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

final class PlaceholderMapView extends FrameLayout {
    GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker windowMarker;
    private View window;

    PlaceholderMapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E4DC);
    }

    /** Replaces the open info window (null: closes it). */
    void showInfoWindow(Marker marker, View window) {
        if (this.window != null) removeView(this.window);
        windowMarker = marker;
        this.window = window;
        if (window != null) addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (window != null) {
            Point p = map.getProjection().toScreenLocation(windowMarker.getPosition());
            int w = window.getMeasuredWidth(), h = window.getMeasuredHeight(), gap = Math.round(12 * getResources().getDisplayMetrics().density);
            window.layout(p.x - w / 2, p.y - gap - h, p.x - w / 2 + w, p.y - gap);
        }
    }

    /**
     * Real maps draw tiles and marker icons; this draws only a label and a red dot per marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFF9E9E9E);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Map", getWidth() / 2f, 24 * density, paint);
        Projection projection = map.getProjection();
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
        }
    }

    /**
     * Only a lift counts as a tap; unlike the real map, drags and pinches neither pan nor zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) map.onTap(event.getX(), event.getY());
        return true;
    }
}
