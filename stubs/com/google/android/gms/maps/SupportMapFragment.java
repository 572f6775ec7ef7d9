/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): its view is the
 * stand-in's placeholder map, and getMapAsync answers (posted, like the real one) with the
 * stand-in GoogleMap (see GoogleMap).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map().view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map()));
    }

    private GoogleMap map() {
        if (map == null) map = new GoogleMap(new PlaceholderMapView(requireContext()));
        return map;
    }
}
