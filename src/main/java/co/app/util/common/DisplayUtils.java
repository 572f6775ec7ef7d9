package co.app.util.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers. Sizes are in pixels.
 */
public class DisplayUtils {

    /**
     * Pixels, not dp: divide by metrics.density to get dp.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * True when the shortest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change on rotation, so a device counts as a tablet in
        // both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
