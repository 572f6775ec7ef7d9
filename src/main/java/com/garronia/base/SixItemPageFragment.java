/*
 * Lays out one page of the shop menu as a grid of tiles from menu items held in the fragment
 * arguments, and opens a module screen when a tile is tapped. newInstance packs the items through
 * pageArguments, and onCreateView inflates the page and runs initViews, which reads them back.
 * Subclasses change the grid by overriding getRowCount and getColumnCount.
 */
package com.garronia.base;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.model.ScreenTheme;
import com.garronia.model.TabItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the shop's menu: a tile per menu item (icon from the image directory, name in the
 * theme's colours), three rows of two. A tile opens the item's module screen.
 */
public class SixItemPageFragment extends BaseFragment {

    public static SixItemPageFragment newInstance(List items, int position) {
        SixItemPageFragment fragment = new SixItemPageFragment();
        fragment.setArguments(pageArguments(items));
        return fragment;
    }

    /**
     * Copies the items into a new list stored under "menu_items", the key initViews reads them
     * back from.
     */
    static Bundle pageArguments(List items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("menu_items", new ArrayList<TabItem>(items));
        return args;
    }

    protected int getRowCount() {
        return 3;
    }

    protected int getColumnCount() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews runs, since initViews adds the rows to it.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu_page, container, false);
        initViews();
        return rootView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        List<TabItem> items = getArguments().getParcelableArrayList("menu_items");
        ScreenTheme theme = config.theme;
        MyApplication app = MyApplication.getInstance();
        // Loaded from assets as the configured font name plus "-Regular.ttf", once per page and
        // shared by every tile on it.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), app.getFontName() + "-Regular.ttf");
        LinearLayout row = null;
        // Empty cells keep the tiles of a short last page the size of the full pages' tiles.
        for (int i = 0; i < getRowCount() * getColumnCount(); i++) {
            // A new row starts every getColumnCount cells: with three rows of two, cells 0, 2 and
            // 4 open rows. Zero height with weight 1 gives each row an equal share of the page
            // height.
            if (i % getColumnCount() == 0) {
                row = new LinearLayout(getActivity());
                rootView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            View tile = getLayoutInflater().inflate(R.layout.cell_menu_item, row, false);
            row.addView(tile);
            if (i >= items.size()) {
                // INVISIBLE, unlike GONE, keeps the tile's space: with 4 items on a six-cell page,
                // cells 4 and 5 stay blank but keep their size.
                tile.setVisibility(View.INVISIBLE);
                continue;
            }
            final TabItem item = items.get(i);
            TextView name = (TextView) tile.findViewById(R.id.menuName);
            name.setText(item.tabName);
            name.setTextColor(config.titleColor);
            name.setTypeface(font);
            ((ImageView) tile.findViewById(R.id.menuIcon)).setImageBitmap(
                    BitmapFactory.decodeFile(app.imageDirectory + File.separator + item.inactiveIcon));
            if (theme.menuBackgroundActive == 1) {
                int color = Color.parseColor("#" + theme.menuBackgroundColor);
                // Replaces the parsed colour's alpha with the theme's: colour "FF0000" and alpha
                // 0.5 give 0.5 * 255 = 127.5, cut to 127 (0x7F), so the tile gets 0x7FFF0000.
                tile.setBackgroundColor((color & 0xFFFFFF) | ((int) (theme.menuBackgroundAlpha * 255) << 24));
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openModule(item);
                }
            });
        }
    }

    /**
     * As RadioCategory01Activity reads a layout code: "A,B" opens AActivity with layout_code "B".
     */
    private void openModule(TabItem item) {
        // Example: layoutCode "A,B,C" splits into A, B and C; newCode becomes "B,C" and the screen
        // opened is the class found for "AActivity". A code without a comma sends an empty
        // layout_code.
        String[] codeArr = item.layoutCode.split(",");
        String newCode = "";
        for (int i = 1; i < codeArr.length; i++) {
            if (!newCode.equals("")) newCode += ",";
            newCode += codeArr[i];
        }
        Intent intent = new Intent().setClassName(getActivity(), ModuleLocator.findModuleClass(codeArr[0] + "Activity"));
        intent.putExtra("layout_code", newCode);
        intent.putExtra("layout_name", item.tabName);
        intent.putExtra("layout_param", item.tabParameter);
        startActivity(intent);
    }
}
