package com.garronia.single_theme;

/**
 * Base of the screens that hold fragments (detail pagers, gallery, search, map): the same base
 * as the single screens (AbstractActivity); the models tell the two apart for the loading HUD.
 */
public class AbstractFragmentActivity extends AbstractActivity {
}
