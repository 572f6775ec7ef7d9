package com.garronia.model;

import java.util.List;

/** A shop's screen bundle as ThemeBundleLoader loads it: theme, menu items, shop row, member menu. */
public class SessionValidator {
    /**
     * A plain holder with no parsing. Fields stay null until the loader assigns them.
     */
    public ScreenTheme theme;
    public List<TabItem> layout;
    public Shop feature;
    public List<TabItem> memberMenus;
}
