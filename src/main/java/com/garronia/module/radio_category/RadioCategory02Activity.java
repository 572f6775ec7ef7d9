/*
 * Shows a vertical list of categories whose ids come from the "category" entry of a JSON layout
 * parameter; each row shows an image, a name and a shortened description. onCreate reads the
 * layout code, name and parameter from the intent, builds the list and calls refresh. refresh
 * fetches the categories and appends them to the shared categories list that the adapter reads. A
 * tap opens the activity named by the first entry of the comma-separated layout code and passes
 * the rest of the code, along with the tapped category, to that activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class RadioCategory02Activity extends AbstractActivity {
    private ListView listView;
    private CategoryListAdapter adapter;

    /**
     * Backing list for CategoryListAdapter, filled only by the refresh callback.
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

        listView = (ListView) findViewById(R.id.listView);
        adapter = new CategoryListAdapter(RadioCategory02Activity.this);
        listView.setAdapter(adapter);

        // Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For a layout code "A,B,C", the screen opened is the class found for "AActivity",
                // and it receives "B,C" as its layout code; a single-entry code passes an empty
                // string.
                String[] codeArr = layoutCode.split(",");

                String newCode = "";

                // Starting at index 1 skips the entry used for the target; a comma is added only
                // once newCode already holds an entry.
                for(int i=1, n = codeArr.length;i<n;i++) {
                    if(!newCode.equals("")) newCode += ",";
                    newCode += codeArr[i];
                }

                // The target class name is looked up through ModuleLocator from the first entry
                // plus "Activity".
                Intent intent = new Intent().setClassName(view.getContext(), ModuleLocator.findModuleClass( codeArr[0] + "Activity"));
                intent.putExtra("layout_code", newCode);
                intent.putExtra("category", adapter.getCategoryItem(position));
                startActivity(intent);

            }
        });

        setTitleText(layoutName);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_list_layout);
        tag = RadioCategory02Activity.class.getSimpleName();

        // The extras are read without a null check, so this screen must be started with an intent
        // that carries them.
        layoutCode = getIntent().getExtras().getString("layout_code");
        layoutName = getIntent().getExtras().getString("layout_name");
        layoutParam = getIntent().getExtras().getString("layout_param");

        // When isRestored is set the list and the first load are skipped.
        if (isRestored) return;
        initViews();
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
        Category.fetchCategoriesByIds(RadioCategory02Activity.this, categoryIds, this.tag, new Category.CategoryListCallback() {
            @Override
            public void onResult(List<Category> categories, ApiError error) {
                if(error == null) {
                    hideLoading();

                    // The results are appended to the list the adapter reads, then
                    // notifyDataSetChanged redraws the rows.
                    RadioCategory02Activity.this.categories.addAll(categories);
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

    private class CategoryListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface boldTypeface, regularTypeface;

        private Context context;

        /**
         * Keeps the context so the inflater is built from it.
         */
        public CategoryListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            // Both fonts are loaded once per adapter from assets named after the application's
            // font name with a "-Bold.ttf" or "-Regular.ttf" suffix.
            boldTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
            regularTypeface = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and set up only when no recycled view is offered; otherwise the
            // holder comes back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_list_layout, parent, false);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.lblName);
                holder.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
                holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imgItem);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.nameView.setTypeface(boldTypeface);
                holder.detailView.setTypeface(regularTypeface);

                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // The image height is derived from the width declared in the row layout: a width
                // of 300 px gives a height of 200.
                params.height = (int) (params.width / 1.5f);
                holder.imageView.setLayoutParams(params);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Category item = categories.get(position);
            // A fitImage value of 1 shows the whole image inside the row; any other value crops
            // the image to fill it.
            if(item.fitImage == 1) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.nameView.setText(item.name);

            // A category without an image shows the placeholder drawable instead of a network
            // load.
            if(item.image != null) {
                holder.imageView.setImageUrl(item.image.url, imageLoader);
            } else {
                holder.imageView.setImageResource(R.drawable.noimage_3column);
            }

            String description = item.detail;

            // Any description of 150 characters or more is cut to its first 150 characters plus
            // "...". A 200-character detail becomes 153 characters, and one of exactly 150 also
            // gains the dots.
            if(description.length() >= 150) {
                description = String.format("%s...", description.substring(0, 150));
            }

            holder.detailView.setText(description);
            // Text colors come from the app config on every bind, so recycled rows pick up the
            // same colors.
            holder.nameView.setTextColor(config.titleColor);
            holder.detailView.setTextColor(config.secondaryTextColor);

            // The tag is set on every call, so new and recycled rows both carry their holder for
            // the next reuse.
            convertView.setTag(holder);

            return convertView;
        }

        private class ViewHolder {
            public TextView nameView;
            public TextView detailView;
            public NetworkImageView imageView;
            public ProgressBar progressBar;
        }
    }
}
