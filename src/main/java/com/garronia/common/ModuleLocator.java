/*
 * Maps a bare class name to a fully qualified one by probing a fixed list of module packages in
 * order and returning the first package in which the class loads. Each probe calls Class.forName,
 * which loads and initializes the class. The lookup is stateless, while member is a process-wide
 * static slot that this class never writes.
 */
package com.garronia.common;

import android.content.Context;

import com.garronia.model.Member;

public class ModuleLocator {

    /**
     * Shared static holder visible to any caller; nothing in this class assigns or reads it, so
     * its value depends entirely on outside code.
     */
    public static Member member;

    public static void init(Context context) {

    }

    /**
     * Returns "<package>.<className>" for the first listed package whose class loads, or "" when
     * none does; callers must check for the empty string rather than null.
     */
    public static String findModuleClass(String className) {
        // Order matters because the first hit wins: if the same simple name existed in both
        // product_feed and product_feed.bestseller, the product_feed one would be returned.
        String[] modules = new String[]{
                "com.garronia.module.coupon",
                "com.garronia.module.location_category",
                "com.garronia.module.location",
                "com.garronia.module.moremenu",
                "com.garronia.module.news_category",
                "com.garronia.module.news_feed",
                "com.garronia.module.playlist",
                "com.garronia.module.product_category",
                "com.garronia.module.product_group",
                "com.garronia.module.product_feed",
                "com.garronia.module.product_feed.bestseller",
                "com.garronia.module.product_feed.arrival",
                "com.garronia.module.product_feed.recommend",
                "com.garronia.module.information_category",
                "com.garronia.module.information_feed",
                "com.garronia.module.radio_category",
                "com.garronia.module.radio_station",
                "com.garronia.module.poster",
                "com.garronia.module.calling",
                "com.garronia.module.contactus_category",
                "com.garronia.module.contactus",
                "com.garronia.module.website",
                "com.garronia.module.livestream",
                "com.garronia.module.member",
                "com.garronia.module.info_scanner",
                "com.garronia.module.video_category",
                "com.garronia.module.video",
                "com.garronia.module.order",
                "com.garronia.module.form",
                "com.garronia.module.ebook",
                "com.garronia.module.ebook_category",
                "com.garronia.module.event",
                "com.garronia.module.event_category",
                "com.garronia.module.barcode_scanner",
                "com.garronia.module.notification",
                "com.garronia.module.gallery",
                "com.garronia.module.point",
                "com.garronia.module.point_category",
                "com.garronia.module.chat",
                "com.garronia.module.letzq"
        };
        // Example: findModuleClass("Foo") with only com.garronia.module.location.Foo present fails
        // every package before "location", then returns "com.garronia.module.location.Foo".
        for (String module : modules) {
            if (isClassAvailable(className, module)) {
                return module + "." + className;
            }
        }
        return "";
    }

    /**
     * A class counts as available when Class.forName succeeds; only ClassNotFoundException is
     * mapped to false, so any other error raised while loading or initializing propagates to the
     * caller.
     */
    private static boolean isClassAvailable(String className, String module) {
        try {
            Class.forName(module + "." + className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
