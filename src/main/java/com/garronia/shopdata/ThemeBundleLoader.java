/*
 * Assembles a SessionValidator for one shop from the theme, layout, feature and member menu
 * loaders, and treats the theme as required.
 */
package com.garronia.shopdata;

import android.content.Context;

import com.garronia.model.ScreenTheme;
import com.garronia.model.SessionValidator;

public class ThemeBundleLoader {

    public static SessionValidator loadThemeBundle(Context context, int shopId){
        ScreenTheme theme = ThemeSpecDao.loadThemeSpec(context, shopId);
        // A missing theme returns null before the other three loaders run. Once the theme is
        // found, each part is stored as returned, even when it is null.
        if(theme==null){
            return null;
        } else {
            SessionValidator bundle = new SessionValidator();
            bundle.theme = theme;
            bundle.layout = ShopLayoutLoader.loadLayout(context, shopId);
            bundle.feature = ShopFeatureLoader.loadFeature(context, shopId);
            bundle.memberMenus = MemberMenuDao.loadMemberMenus(context, shopId);
            return bundle;
        }
    }
}
