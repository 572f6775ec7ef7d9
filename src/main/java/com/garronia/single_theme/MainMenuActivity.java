/*
 * Shows the menu tiles held in the app config as a swipeable pager with a page indicator. The
 * pager adapter is picked from the theme, and the action bar and content backgrounds are set from
 * image files in the app's image directory.
 */
package com.garronia.single_theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ScreenTheme;
import com.garronia.pager.SixItemAltPagerAdapter;
import com.garronia.pager.SixItemPagerAdapter;
import com.garronia.pager.ThreeItemPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.io.File;

/**
 * The shop's menu (config.menuItems, loaded by SplashActivity): pages of tiles, three or six a
 * page as the theme says, on the theme's background.
 */
public class MainMenuActivity extends AbstractFragmentActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        if (isRestored) return;
        initViews();
        trackScreen("Menu");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // layoutName comes from the layout_name extra, which the start screen fills with the shop
        // name.
        setTitleText(layoutName);
        ScreenTheme theme = config.theme;
        String images = MyApplication.getInstance().imageDirectory + File.separator;
        getSupportActionBar().setBackgroundDrawable(Drawable.createFromPath(images + theme.topBackground));
        findViewById(R.id.menuRoot).setBackground(Drawable.createFromPath(images + theme.contentBackground));

        FragmentStatePagerAdapter adapter;
        // menuCount is checked before type, so a menuCount of 3 gets three tiles a page; only
        // otherwise does type 2 pick the alternate six-tile adapter.
        if (theme.menuCount == 3) {
            adapter = new ThreeItemPagerAdapter(getSupportFragmentManager(), this);
        } else if (theme.type == 2) {
            adapter = new SixItemAltPagerAdapter(getSupportFragmentManager(), this);
        } else {
            adapter = new SixItemPagerAdapter(getSupportFragmentManager(), this);
        }
        pager = (ViewPager) findViewById(R.id.menuPager);
        // The adapter is set before the indicator is bound on the next line, because the indicator
        // reads the pager's adapter when it is bound.
        pager.setAdapter(adapter);
        ((PageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }
}
