/*
 * Shows the locations of one category as markers on a Google map and opens a location's detail
 * when its info window is tapped. onCreate resolves the category from the intent extras or from
 * the JSON in "layout_param", then calls setupMap. setupMap waits for the map, and configureMap
 * wires the listeners and calls checkCategoryAndLoad. That method decides whether the category
 * name must be fetched first. loadLocations hands the fetched list to showMarkers, which rebuilds
 * the markers and fills markerLocations, the marker-to-item map that both the info window adapter
 * and the click listener read.
 */
package com.garronia.module.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.app.util.common.HtmlUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category3;
import com.garronia.model.LocationItem;
import com.garronia.module.location.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Location02Activity extends AbstractFragmentActivity implements GoogleMap.OnMarkerClickListener {

    private List<LocationItem> locations;
    private Category3 category;

    private GoogleMap map;
    private SupportMapFragment mapFragment;
    /**
     * Set after the first camera fit, so later reloads keep whatever view the user has panned to.
     */
    private boolean initialBoundsApplied = false;

    /**
     * Values are the LocationItem behind each marker; a marker with no entry is rendered as the
     * current location rather than as a place.
     */
    private HashMap<Marker, Object> markerLocations;

    /**
     * Renders marker info windows from R.layout.map_info_window using the app's bold and regular
     * fonts, which are loaded once when configureMap builds the adapter.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        Typeface mTfBold = Typeface.createFromAsset(Location02Activity.this.getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        Typeface mTfRegular = Typeface.createFromAsset(Location02Activity.this.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");

        /**
         * Returning a non-null view here makes the Maps API use it as the entire window, so
         * getInfoContents is only reached if this returns null.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            renderInfoWindow(marker, windowView);
            return windowView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            renderInfoWindow(marker, altWindowView);
            return altWindowView;
        }

        /**
         * Each callback fills its own inflated view, so the two never overwrite each other's
         * content.
         */
        private final View windowView = getLayoutInflater().inflate(R.layout.map_info_window, null);
        private final View altWindowView = getLayoutInflater().inflate(R.layout.map_info_window, null);

        private void renderInfoWindow(Marker marker, View v) {
            // Markers without an item hide the image and snippet and show only the
            // current-location string.
            if (markerLocations.get(marker) == null) {
                TextView txtTitle = (TextView) v.findViewById(R.id.title);
                TextView txtSnippet = (TextView) v.findViewById(R.id.snippet);
                ImageView imgCover = (ImageView) v.findViewById(R.id.imgCover);

                txtTitle.setTypeface(mTfBold);
                txtSnippet.setTypeface(mTfRegular);
                
                imgCover.setVisibility(View.GONE);
                txtSnippet.setVisibility(View.GONE);
                txtTitle.setText(R.string.current_location);
                return;
            }

            String title = marker.getTitle();

            ImageView coverPhoto = v.findViewById(R.id.imgCover);
            TextView titleUi = v.findViewById(R.id.title);

            TextView txtSnippet = v.findViewById(R.id.snippet);
            txtSnippet.setVisibility(View.VISIBLE);
            coverPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cover image is hidden for place markers as well; only the title and the snippet
            // are shown.
            coverPhoto.setVisibility(View.GONE);

            titleUi.setText(title);
            txtSnippet.setText(marker.getSnippet());
        }
    }

    /**
     * Camera target used before any locations arrive; showMarkers later fits the camera to the
     * bounds of all markers instead.
     */
    private static final LatLng defaultLocation = new LatLng(13.756726, 100.523529);

    /**
     * Fetches the full category by id; on success it replaces the field and tracks the screen with
     * the name when one is present. Only then does it load the locations, so they are requested
     * with the fetched category. An error shows a message and stops the chain.
     */
    private void loadCategory() {

        Category3.fetch(this, category.id, tag, new Category3.Callback() {
            @Override
            public void onResult(Category3 category, ApiError error) {
                if (error == null) {
                    Location02Activity.this.category = category;
                    if (Location02Activity.this.category != null && Location02Activity.this.category.name != null &&
                            !Location02Activity.this.category.name.equals("")) {
                        trackScreen("Location Category - " + Location02Activity.this.category.name);
                    }

                    loadLocations();
                } else {
                    showMessage(error.message);
                }
            }
        });
    }

    /**
     * With apiVersion 10 or higher, a category lacking a name is fetched first, a missing category
     * closes the activity, and a named one loads directly. Older API versions always load
     * locations without a category.
     */
    private void checkCategoryAndLoad(){
        if (config.apiVersion >= 10) {
            if (category != null &&  (category.name == null || category.name.equals("")) && config.apiVersion >= 8) {
                loadCategory();
                return;
            } else if (category == null) {
                finish();
                return;
            }
        }

        loadLocations();
    }

    /**
     * The category id "0" is sent unless apiVersion is 10 or higher and a category exists. An
     * error whose code equals config.noDataCode shows the no-data view; any other error shows the
     * error view.
     */
    private void loadLocations() {

        String catId = "0";
        if (config.apiVersion >= 10) {
            if (category != null) {
                catId = category.id;
            }
        }

        LocationItem.fetchList(this, catId, tag, new LocationItem.ListCallback() {
            @Override
            public void onResult(List<LocationItem> locations, ApiError error) {
                if (error == null) {
                    hideLoading();
                    Location02Activity.this.locations = locations;
                    showMarkers();
                } else {
                    if (error.code.equals(config.noDataCode)) {
                        showNoDataMessage(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    /**
     * The map is obtained asynchronously on the first call, and later calls reuse it and go
     * straight to loading. For a newly ready map, loading starts inside configureMap.
     */
    private void setupMap() {

        if (map == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map != null) {
                        configureMap();
                    } else {
                        checkCategoryAndLoad();
                    }
                }
            });
        } else {
            checkCategoryAndLoad();
        }
    }


    /**
     * Sets up UI settings, the info window adapter and both click listeners, then moves the camera
     * to the default location at zoom 13. Loading is started here before the adapter is set; its
     * results arrive later through a callback.
     */
    private void configureMap() {

        map.getUiSettings().setMapToolbarEnabled(false);

        View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView != null &&
                mapView.getViewTreeObserver().isAlive()) {
            // The listener only unregisters itself on the first layout pass, using the older
            // method name below Jelly Bean.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi") // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        checkCategoryAndLoad();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 13));

        map.setInfoWindowAdapter(new MarkerInfoAdapter());

        // Opens the detail of the location behind the marker
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                Object obj = markerLocations.get(marker);
                if (obj == null) return;

                Intent intent;
                // A single location, or paging mode 0, opens the plain detail screen with just
                // that item. Otherwise the whole list goes to the paging screen together with the
                // tapped item's position and the category.
                if (locations.size() == 1 || config.detailPagingMode == 0) {
                    intent = new Intent(Location02Activity.this, LocationDetailActivity.class);
                    intent.putExtra("location", (LocationItem)obj);
                } else {
                    intent = new Intent(Location02Activity.this, DetailPagingActivity.class);
                    // The cast requires fetchList to return an ArrayList; any other List type
                    // throws ClassCastException here.
                    intent.putParcelableArrayListExtra("locations", (ArrayList<LocationItem>) locations);

                    int current_index = 0;
                    LocationItem selectedItem = (LocationItem)obj;
                    // Items are matched by id; when no id matches, no "current_index" extra is
                    // added at all.
                    for (int i=0; i<locations.size(); i++) {
                        if(locations.get(i).id == selectedItem.id) {
                            current_index = i;
                            intent.putExtra("current_index", current_index);
                        }
                    }

                    intent.putExtra("category", category);
                }

                startActivity(intent);
            }
        });

        map.setOnMarkerClickListener(this);
    }

    private void showMarkers() {

        // An empty list returns before clearing, so markers from an earlier load stay on the map.
        int count = locations.size();
        if (count <= 0) return;

        // A reload replaces the markers of the previous load.
        map.clear();
        markerLocations.clear();

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < count; i++) {
            LocationItem item = locations.get(i);
            // latitude and longitude are strings; parseDouble throws on null or non-numeric
            // values.
            LatLng latLng = new LatLng(Double.parseDouble(item.latitude), Double.parseDouble(item.longitude));
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(item.name)
                    .snippet(HtmlUtils.stripHtml(item.description)));
            boundsBuilder.include(latLng);
            markerLocations.put(marker, item);
        }
        LatLngBounds bounds = boundsBuilder.build();
        if (!initialBoundsApplied) {
            // Fits all markers in view with 40 pixels of padding; with a single marker the bounds
            // collapse to one point.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
            initialBoundsApplied = true;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the Maps API default of centering on the marker and opening its
        // info window.
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must exist before showMarkers or the info window adapter first reads it.
        markerLocations = new HashMap<Marker, Object>();

        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_02);

        tag = Location02Activity.class.getSimpleName();
        Bundle extras = getIntent().getExtras();

        // onResume uses layoutName for screen tracking when apiVersion is below 10.
        layoutName = extras.getString("layout_name");

        // When isRestored is set, only the layout name is read; no views or map are set up.
        if (isRestored) return;

        extras = getIntent().getExtras();
        initViews();

        if (config.apiVersion >= 10) {
            // A parcelable category takes precedence. Without one, the title comes from
            // layout_name and the id from the "category" key of the layout_param JSON; for
            // example, {"category":"12"} gives id "12".
            category = extras.getParcelable("category");
            if (category == null) {
                String layout_name = extras.getString("layout_name");
                setTitleText(layout_name);

                String params = extras.getString("layout_param");
                category = new Category3();

                JSONObject object = null;
                try {
                    object = new JSONObject(params);
                    if (config.apiVersion < 6) {
                        category.numericId = object.getInt("category");
                    } else {
                        category.id = object.getString("category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setTitleText(category.name);
            }

        } else {
            setTitleText(layoutName);
        }

        setupMap();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen names use the category name when one exists; on older API versions they use the
        // menu layout name.
        if (config.apiVersion >= 10) {
            if (category != null && category.name!= null && !category.name.equals("")) {
                trackScreen("Location Category - " + category.name);
            }
        } else {
            trackScreen("Menu - " + layoutName);
        }
    }

    @Override
    public void refresh(View view) {
        setupMap();
        checkCategoryAndLoad();
    }
}
