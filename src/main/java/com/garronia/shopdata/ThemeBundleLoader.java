package com.garronia.shopdata;

import android.content.Context;

import com.garronia.model.ScreenTheme;
import com.garronia.model.SessionValidator;

public class ThemeBundleLoader {

    /**
     * Returns null only when no theme_spec row exists for the shop. The other three parts are
     * loaded independently and may each be null.
     */
    public static SessionValidator loadThemeBundle(Context context, int shopId){
        ScreenTheme theme = ThemeSpecDao.loadThemeSpec(context, shopId);
        if(theme==null){
            return null;
        } else {
            SessionValidator screenMenu = new SessionValidator();
            screenMenu.theme = theme;
            // Each loader opens and closes its own database connection in turn.
            screenMenu.layout = ShopLayoutLoader.loadLayout(context, shopId);
            screenMenu.feature = ShopFeatureLoader.loadFeature(context, shopId);
            screenMenu.memberMenus = MemberMenuDao.loadMemberMenus(context, shopId);
            return screenMenu;
        }
    }
}
