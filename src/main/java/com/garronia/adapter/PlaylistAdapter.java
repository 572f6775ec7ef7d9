/*
 * Shows playlist entries as rows of a thumbnail and a title. The list passed to the constructor is
 * kept as the adapter's data, so addItems appends to that same list and redraws. getView inflates
 * a row only when none is recycled, caches its views in a private holder kept as the row's tag,
 * and binds the title and the large thumbnail, or a placeholder when the item has no thumbnails.
 */
package com.garronia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.model.PlaylistItem2;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {

    private Context context;
    private List<PlaylistItem2> items;
    private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
    private Typeface typeface;
    private LayoutInflater inflater;


    public PlaylistAdapter(Context context, List<PlaylistItem2> items) {
        this.context = context;
        // The caller's list is used directly, so later changes to it show after a redraw; a null
        // list makes getCount throw.
        this.items = items;
        this.typeface = Typeface.createFromAsset(context.getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
    }
    public PlaylistItem2 getPlaylistItem(int position) {
        return items.get(position);
    }
    public void addItems(List<PlaylistItem2> newItems) {
    	// Appends to the list shared with the caller, then asks the list view to redraw.
    	items.addAll(newItems);
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlaylistItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder;
        if (null == convertView) {	
        	convertView = inflater.inflate(R.layout.cell_list_playlist, parent, false);
        	holder = new PlaylistViewHolder();
        	holder.imageView = (NetworkImageView)convertView.findViewById(R.id.imgView);
        	holder.titleView = (TextView)convertView.findViewById(R.id.txtView);
        	holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
        	// Hidden once per inflated row; recycled rows keep this state.
        	holder.progressBar.setVisibility(View.GONE);
        	holder.titleView.setTypeface(typeface);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        // Runs on every call: for a new row it attaches the holder, and for a recycled row it
        // stores the same holder again.
        convertView.setTag(holder);
        PlaylistItem2 item = items.get(position);
        holder.titleView.setText(item.title);
        if(item.thumbnails !=null){
            holder.imageView.setImageUrl(item.thumbnails.largeUrl, imageLoader);
        }else{
            // Dropping the URL for the placeholder replaces whatever image a recycled cell was showing.
            holder.imageView.setDefaultImageResId(R.drawable.noimage_3column);
            holder.imageView.setImageUrl(null, imageLoader);
        }

        return convertView;
    }
    
    private static class PlaylistViewHolder {
        TextView titleView;
        NetworkImageView imageView;
        ProgressBar progressBar;
    }
}
