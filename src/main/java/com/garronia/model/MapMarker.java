/*
 * Holds the data for one map marker: message type and source codes, text, a key and uuid, a
 * timestamp, state and sent codes, three image paths with a width and height, and a latitude and
 * longitude. Markers are made with MapMarkerBuilder. Each of its setters stores one value and
 * returns the same builder, so calls can be chained before build. Because build copies every
 * builder field into a new marker, later setter calls on the builder do not change markers it has
 * already built.
 */
package com.garronia.model;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * Value object constructed only via {@link MapMarkerBuilder} and read via getters;
 * only state, enabled and selected can be changed afterwards.
 */
public class MapMarker {

    /**
     * Message type and source are plain int codes that are passed through without being checked or
     * interpreted.
     */
    private int messageType;
    private int source;
    private Bitmap bitmap;
    private String text;
    /**
     * The key is set on its own through setKey, or set to the uuid by generateUuid; nothing else
     * keeps it equal to uuid.
     */
    private String key;
    private long timestamp;
    /**
     * State stays mutable after build through setState, unlike most other fields.
     */
    private int state;
    private String uuid;
    private int sent;

    private boolean enabled;
    /**
     * The builder has no selected field, so every built marker starts with selected false until
     * setSelected is called.
     */
    private boolean selected;

    private String largeImagePath;
    private String mediumImagePath;
    private String smallImagePath;
    private int imageWidth;
    private int imageHeight;

    /**
     * The coordinates are 0.0 unless the builder's setLatitude and setLongitude were called, so an
     * unset position reads as 0,0.
     */
    private double latitude;
    private double longitude;

    /**
     * The constructor is private, so outside code must go through MapMarkerBuilder.
     */
    private MapMarker() {
    }

    public static class MapMarkerBuilder {

        private int messageType;
        private int source;
        private Bitmap bitmap;
        private String text;
        private String key;
        private long timestamp;
        private int state;
        private String uuid;
        private int sent;

        private boolean enabled;

        private String largeImagePath;
        private String mediumImagePath;
        private String smallImagePath;
        private int imageWidth;
        private int imageHeight;

        private double latitude;
        private double longitude;

        /**
         * With this constructor every field keeps its Java default until a setter is called.
         */
        public MapMarkerBuilder() {
        }

        /**
         * Shortcut for type and source; the other fields keep Java defaults (null, 0, false) until
         * set.
         */
        public MapMarkerBuilder(int messageType, int source) {
            this.messageType = messageType;
            this.source = source;
        }

        public MapMarkerBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public MapMarkerBuilder setMediumImagePath(String mediumImagePath) {
            this.mediumImagePath = mediumImagePath;
            return this;
        }

        public MapMarkerBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public MapMarkerBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /** Sets a random UUID as both uuid and key. */
        public MapMarkerBuilder generateUuid() {
            // A fresh random UUID is drawn on each call, and it also overwrites any key set
            // earlier. Calling setKey afterwards changes only key, so the two values can then
            // differ.
            this.uuid = UUID.randomUUID().toString();
            this.key = this.uuid;
            return this;
        }

        public MapMarkerBuilder setState(int state) {
            this.state = state;
            return this;
        }

        /**
         * This sets only uuid and leaves key untouched, unlike generateUuid.
         */
        public MapMarkerBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public MapMarkerBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public MapMarkerBuilder setSent(int sent) {
            this.sent = sent;
            return this;
        }

        public MapMarkerBuilder setMessageType(int messageType) {
            this.messageType = messageType;
            return this;
        }

        public MapMarkerBuilder setLargeImagePath(String largeImagePath) {
            this.largeImagePath = largeImagePath;
            return this;
        }

        public MapMarkerBuilder setSmallImagePath(String smallImagePath) {
            this.smallImagePath = smallImagePath;
            return this;
        }

        public MapMarkerBuilder setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public MapMarkerBuilder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public MapMarkerBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public MapMarkerBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MapMarkerBuilder setSource(int source) {
            this.source = source;
            return this;
        }

        /**
         * Each call returns a new marker holding the builder's current values, so one builder can
         * produce several markers. For example, build, then setText("b"), then build again gives
         * two markers whose text differs.
         */
        public MapMarker build() {
            MapMarker mapMarker = new MapMarker();
            mapMarker.messageType = this.messageType;
            mapMarker.source = this.source;
            mapMarker.bitmap = this.bitmap;
            mapMarker.text = this.text;
            mapMarker.key = this.key;
            mapMarker.timestamp = this.timestamp;
            mapMarker.state = this.state;
            mapMarker.uuid = this.uuid;
            mapMarker.sent = this.sent;
            // Only enabled is copied here; selected is not part of the builder and starts false.
            mapMarker.enabled = this.enabled;
            mapMarker.largeImagePath = this.largeImagePath;
            mapMarker.mediumImagePath = this.mediumImagePath;
            mapMarker.smallImagePath = this.smallImagePath;
            mapMarker.imageWidth = this.imageWidth;
            mapMarker.imageHeight = this.imageHeight;
            mapMarker.latitude = this.latitude;
            mapMarker.longitude = this.longitude;
            return mapMarker;
        }

    }

    public String getKey() {
        return this.key;
    }

    /**
     * This changes the marker in place, so any code holding the same instance sees the new state.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSource() {
        return this.source;
    }

    public String getText() {
        return this.text;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getState() {
        return this.state;
    }

    public int getSent() {
        return this.sent;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getLargeImagePath() {
        return this.largeImagePath;
    }

    public String getMediumImagePath() {
        return this.mediumImagePath;
    }

    public String getSmallImagePath() {
        return this.smallImagePath;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

}
