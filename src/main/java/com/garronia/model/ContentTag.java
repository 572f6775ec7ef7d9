package com.garronia.model;

/** What a detail web view shows: its title and image, set as the view's tag. */
public class ContentTag {
    /**
     * Both fields stay null until the caller assigns them.
     */
    public String title;
    public ImageInfo image;
}
