/*
 * Shows a two-column grid of categories whose ids come from the "category" entry of a JSON layout
 * parameter, and opens the next configured screen for the category that is tapped. onCreate reads
 * the layout code, name and parameter from the intent, builds the views and calls refresh. refresh
 * fetches the categories and appends them to the shared categories list that the grid adapter
 * reads. A tap splits the comma-separated layout code: the first entry names the activity to open,
 * and the remaining entries become that activity's layout code, so each screen uses up one level
 * of the chain.
 */
package com.garronia.module.radio_category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.app.util.common.DisplayUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.Category;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.common.ModuleLocator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioCategory01Activity extends AbstractActivity {

    private GridView gridView;
    private CategoryGridAdapter adapter;

    /**
     * Shared with CategoryGridAdapter. The adapter's constructor assigns a new empty list here, so
     * the grid starts empty until refresh returns.
     */
    private List<Category> categories = new ArrayList<>();

    /**
     * JSON text whose "category" key holds a comma-separated list of ids, read in refresh.
     */
    private String layoutParam;

    @Override
    protected void initViews() {
        super.initViews();

        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new CategoryGridAdapter(RadioCategory01Activity.this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For a layout code "A,B,C", the screen opened is the class found for "AActivity",
                // and it receives "B,C" as its layout code.
                String[] codeArr = layoutCode.split(",");

                String newCode = "";

                // Starting at index 1 skips the entry used for the target; a comma is added only
                // once newCode already holds an entry. A single-entry code leaves newCode empty.
                for(int i=1, n = codeArr.length;i<n;i++) {
                    if(!newCode.equals("")) newCode += ",";
                    newCode += codeArr[i];
                }

                // The target class name is looked up through ModuleLocator from the first entry
                // plus "Activity".
                Intent intent = new Intent().setClassName(view.getContext(), ModuleLocator.findModuleClass( codeArr[0] + "Activity" ));
                intent.putExtra("layout_code", newCode);
                // The tapped category is passed on under the "category" extra, selected by its
                // grid position.
                intent.putExtra("category", adapter.getCategoryItem(position));
                startActivity(intent);
            }
        });

        setTitleText(layoutName);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_radio_category_01);
        tag = RadioCategory01Activity.class.getSimpleName();

        // The extras are read without a null check, so this screen must be started with an intent
        // that carries them.
        layoutCode = getIntent().getExtras().getString("layout_code");
        layoutName = getIntent().getExtras().getString("layout_name");
        layoutParam = getIntent().getExtras().getString("layout_param");

        // When the base class sets isRestored, views and the first load are skipped and the grid
        // stays unset.
        if (isRestored) return;
        initViews();
        setTitleText(layoutName);

        // refresh ignores its view argument, so null is passed for the first load.
        refresh(null);
    }

    @Override
    public void onDestroy() {
        if(adapter!=null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is tracked under its layout name with a "Menu - " prefix each time it
        // resumes.
        trackScreen("Menu - " + layoutName);
    }

    @Override
    public void refresh(View view) {
        String[] categoryIds;
        try {
            // For example, {"category":"3,7"} gives the ids ["3","7"]. Malformed JSON or a missing
            // key throws JSONException, which leaves an empty id array, and the request is still
            // sent.
            JSONObject obj = new JSONObject(layoutParam);
            categoryIds = obj.getString("category").split(",");
        } catch (JSONException e) {
            categoryIds = new String[0];
            e.printStackTrace();
        }

        Category.fetchCategoriesByIds(RadioCategory01Activity.this, categoryIds, this.tag, new Category.CategoryListCallback() {
            @Override
            public void onResult(List<Category> categories, ApiError error) {
                if(error == null) {
                    hideLoading();

                    // The results are appended to the list the adapter reads, then
                    // notifyDataSetChanged redraws the grid.
                    RadioCategory01Activity.this.categories.addAll(categories);
                    adapter.notifyDataSetChanged();

                } else {

                    // Errors whose code equals config.alertErrorCode are shown through
                    // showMessage; all others go to showError.
                    if(error.code.equals(config.alertErrorCode)) {
                        showMessage(error.message);
                    } else {
                        showError(error.message);
                    }
                }
            }
        });
    }

    private class CategoryGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Uses the application's shared Volley ImageLoader for the NetworkImageView cells.
         */
        private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface boldTypeface;

        public CategoryGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            categories = new ArrayList<Category>();

            // The bold font comes from an asset named after the application's font name plus
            // "-Bold.ttf".
            boldTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        }

        public Category getCategoryItem(int index) {
            return categories.get(index);
        }

        public void release() {

        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategoryItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new cell is inflated and measured only when no recycled view is offered; a
            // recycled view brings its holder back through its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.element_item_grid, viewGroup, false);
                holder = new ViewHolder();

                holder.imageView = (NetworkImageView) view.findViewById(R.id.imgItem);
                holder.titleView = (TextView) view.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.titleView.setTypeface(boldTypeface);

                // The image height follows the screen width. With a 1080 px screen, columnWidth is
                // 1080 / 2 − 20 × 1 = 520, so the height becomes 520 / 1.5 = 346.
                int columnCount = 2;
                float padding = 20.0f;
                float columnWidth = DisplayUtils.getScreenWidth(RadioCategory01Activity.this) / (float) columnCount - padding * (columnCount-1);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                params.height = (int) (columnWidth / 1.5f);
                holder.imageView.setLayoutParams(params);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Category item = getCategoryItem(position);

            // A fitImage value of 1 shows the whole image inside the cell; any other value crops
            // the image to fill the cell.
            if(item.fitImage == 1) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.titleView.setText(item.name);
            holder.titleView.setTextColor(config.titleColor);
            // A category without an image shows the placeholder drawable instead of a network
            // load.
            if(item.image != null) {
                holder.imageView.setImageUrl(item.image.url, imageLoader);
            } else {
                holder.imageView.setImageResource(R.drawable.noimage_3column);
            }

            return view;
        }


        private class ViewHolder {
            NetworkImageView imageView;
            TextView titleView;
            ProgressBar progressBar;
        }
    }
}
