/*
 * Shows one image full screen: the URL from the "image_url" extra is given to a NetworkImageView
 * with the application's shared image loader, which fetches it. When isRestored is set the layout
 * is shown but no image is requested.
 */
package com.garronia.single_theme;

import android.os.Bundle;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app.R;
import com.garronia.application.MyApplication;

public class FullScreenImageActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_image);

        if (isRestored)
            return;

        String imageUrl = getIntent().getExtras().getString("image_url");

        MyApplication application = MyApplication.getInstance();

        NetworkImageView imgView = (NetworkImageView) findViewById(R.id.img);
        imgView.setImageUrl(imageUrl, application.getImageLoader());
    }

}
