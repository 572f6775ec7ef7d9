package com.garronia.module.product_feed;

/** ProductFeed01Activity with ProductGridAdapter's rows (menu layout code ProductFeed02). */
public class ProductFeed02Activity extends ProductFeed01Activity {
    {
        // Runs at construction, after ProductFeed01Activity's field initializers, so this value
        // overrides theirs.
        gridMode = true;
    }
}
