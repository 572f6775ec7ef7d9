/*
 * Runs a keyword search over feed items and shows the results in a list that loads more pages as
 * the user scrolls. searchAction checks the search box, resets the page counter and the list, and
 * calls loadNextPage; after that, onScroll calls loadNextPage again whenever the last row is on
 * screen and no load is running. The callback appends each page to items and moves currentPage
 * forward only when a full page came back. Tapping a row opens either a single detail screen or
 * the paging detail screen, which gets id-only copies of the items and the paging state so it can
 * continue the same search.
 */
package com.garronia.module.information_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ApiError;
import com.garronia.model.FeedItem;
import com.garronia.module.information_feed.fragment.DetailPagingActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class InformationSearchActivity extends AbstractFragmentActivity implements AbsListView.OnScrollListener {
    /**
     * Zero-based index of the next page to request; it moves forward only after a full page
     * arrives.
     */
    private int currentPage = 0;
    /**
     * Starts true so onScroll cannot start a load before searchAction has set searchText; only a
     * successful callback sets it to false.
     */
    private boolean loading = true;
    /**
     * Set when a page comes back with fewer than MyApplication.pageSize items; onScroll then stops
     * requesting pages.
     */
    private boolean allLoaded = false;
    private EditText searchBox;
    private ListView listView;
    /**
     * Each search assigns a new list rather than clearing this one, so a callback can compare list
     * identity to spot answers from an earlier search.
     */
    private List<FeedItem> items = new ArrayList<>();
    private SearchAdapter adapter;
    private String searchText;
    /**
     * Requests page currentPage for searchText and appends the results; onScroll, refresh and
     * searchAction are its only callers.
     */
    private void loadNextPage() {
        loading = true;
        final List<FeedItem> searchItems = items;
        // tag is set to this class's simple name in onCreate and goes with the request.
        FeedItem.searchInformations(this,searchText,currentPage,tag, new FeedItem.InformationListCallback() {
            @Override
            public void onComplete(List<FeedItem> results, ApiError error) {
                // A later search has replaced the list: this answer belongs to an earlier one.
                if( searchItems != items ) {
                    return;
                }
                // On error, loading stays true, so onScroll starts no further load; refresh is the
                // path that calls loadNextPage again.
                if( error != null ) {
                    if( error.code.equals(config.sessionErrorCode)) {
                        handleSessionError( error.message );
                    }
                    else {
                        showError( error.message );
                    }
                }
                else {
                    hideLoading();
                    // With a pageSize of 20, a page of 20 results moves currentPage from 0 to 1
                    // because more may exist, while a page of 7 sets allLoaded and leaves
                    // currentPage where it is.
                    if(results.size() < MyApplication.pageSize ) {
                        allLoaded = true;
                    }
                    else {
                        allLoaded = false;
                        currentPage++;
                    }
                    items.addAll( results );
                    adapter.notifyDataSetChanged();
                    // Cleared only after the adapter has been told about the new rows, so the next
                    // scroll check sees the longer list.
                    loading = false;
                }
            }
        });
    }
    @Override
    protected void initViews() {
        super.initViews();
        searchBox = (EditText) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.listView);
        // The font is read from assets by the configured font name plus "-Regular.ttf", the same
        // file the adapter uses for detail text.
        Typeface font = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        searchBox.setTypeface(font);
        // networkFailedLayout is a field of the base activity.
        networkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        adapter = new SearchAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {

                // A single result, or paging mode 0, opens the one-item detail screen with the
                // full item; any other case opens the swipeable pager.
                if(items.size() == 1 || config.detailPagingMode == 0 ) {
                    FeedItem selectedItem = adapter.getInformation(i);

                    Intent intent = new Intent(InformationSearchActivity.this,InformationDetail01Activity.class);
                    intent.putExtra("information", selectedItem );
                    startActivity(intent);
                }
                else {
                    // Only the identifiers are passed; each page loads its own details
                    List<FeedItem> tempItems = new ArrayList<>();
                    for(int j = 0;j < items.size();j++ ) {
                        FeedItem simpleItem = new FeedItem();
                        simpleItem.uuid = items.get(j).uuid;
                        simpleItem.id = items.get(j).id;
                        tempItems.add( simpleItem );
                    }
                    Intent intent = new Intent(InformationSearchActivity.this,DetailPagingActivity.class);

                    // The cast holds because tempItems was created as an ArrayList just above.
                    intent.putParcelableArrayListExtra("informations", (ArrayList<? extends Parcelable>) tempItems );
                    intent.putExtra("current_index", i );
                    // Passing the page counter and allLoaded lets the pager keep requesting the
                    // same search from the first page not yet fetched, or not at all once it is
                    // exhausted.
                    intent.putExtra("current_page",currentPage);
                    intent.putExtra("loaded_all_data",allLoaded);
                    // These two extras make the pager load more items by search text instead of by
                    // category.
                    intent.putExtra("is_search",true);
                    intent.putExtra("search_message",searchText);

                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        // tag is assigned before the restore check, so it is set even when the method returns
        // early.
        tag = InformationSearchActivity.class.getSimpleName();
        // When the base activity reports a restored state, the method returns before views are
        // bound and the title is set.
        if(isRestored) {
            return;
        }
        initViews();
        setTitleText( getString(R.string.information_search) );
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("Information Search");

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible row: with row 10 first and 5 rows visible this is 15, and when
        // the list also holds 15 rows the bottom has been reached.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // lastInScreen is 0 when no row is visible, so an empty list never triggers a load.
        if( lastInScreen != 0 && !allLoaded ) {
            // refreshing is a flag of the base activity; a load is skipped while it is set.
            if( lastInScreen == totalItemCount && !loading && !refreshing ) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void refresh(View view) {
        // Retries with the current searchText and currentPage, which a failed load left unchanged.
        loadNextPage();
    }
    public void searchAction(View view) {
        // Empty input shows a message and keeps the previous results on screen.
        if( TextUtils.isEmpty(searchBox.getText()) ) {
            showMessage( getString(R.string.error_search_text_required_desc)  );
            return;
        }
        searchText = searchBox.getText().toString();

        trackEvent( "ui_action","search_info_keyword",searchText );

        // The new list makes any pending callback from the earlier search fail its identity check,
        // and the notify clears the old rows at once.
        currentPage = 0;
        items = new ArrayList<>();
        adapter.notifyDataSetChanged();

        loadNextPage();
    }
    /**
     * Reads the activity's items field directly, so a list swapped in by searchAction shows up on
     * the next notify.
     */
    private class SearchAdapter extends BaseAdapter {
        private Context context ;
        private LayoutInflater inflater;
        private Typeface boldFont,regularFont;
        private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        public SearchAdapter( Context context ) {
            this.context = context;
            inflater = LayoutInflater.from( this.context );
            // Both fonts are created once for the adapter and reused for every row.
            boldFont = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
            regularFont = Typeface.createFromAsset(getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        }
        public FeedItem getInformation(int index) {
            return items.get(index);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getInformation(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when no recycled view is given; its ViewHolder is stored
            // in the view's tag and read back on reuse.
            if( convertView == null ) {
                convertView = inflater.inflate(R.layout.cell_list_layout,viewGroup,false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.lblName);
                viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.imgItem);
                viewHolder.detailView = (TextView) convertView.findViewById(R.id.lblDetail);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                viewHolder.nameView.setTypeface(boldFont);
                viewHolder.detailView.setTypeface(regularFont);

                ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
                // The image keeps a 3:2 shape, so a width of 300 gives a height of 200.
                layoutParams.height = (int) ( layoutParams.width / 1.5f );
                viewHolder.imageView.setLayoutParams(layoutParams);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FeedItem item = items.get(position);
            // The scale type is set on every bind because a recycled view keeps the one from its
            // previous item; scaleMode 1 fits the whole image and any other value crops it.
            if( item.scaleMode == 1 ) {
                viewHolder.imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
            }
            else {
                viewHolder.imageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
            }
            viewHolder.nameView.setText( item.name );
           String detailString = item.detail;
            // After the HTML is stripped, text of 150 characters or more is cut to its first 150
            // and gets "..." added, so a text of exactly 150 characters shows as 153.
            detailString = HtmlUtils.stripHtml( detailString );
            if( detailString.length() >= 150) {
                detailString = String.format( "%s...",detailString.substring(0,150));
            }
            viewHolder.detailView.setText( detailString );
            viewHolder.nameView.setTextColor( config.titleColor );
            viewHolder.detailView.setTextColor( config.secondaryTextColor );

            viewHolder.progressBar.setVisibility( View.GONE );
            // A missing image shows the local placeholder, which also replaces whatever the
            // recycled view showed before.
            if( item.image != null ) {
                viewHolder.imageView.setImageUrl(item.image.url, imageLoader);
            }
            else {
                viewHolder.imageView.setImageResource( R.drawable.noimage_3column );
            }
            convertView.setTag( viewHolder );
            return convertView;
        }
        private class ViewHolder {
            public TextView nameView,detailView;
            public NetworkImageView imageView;
            public ProgressBar progressBar;
        }
    }
}
