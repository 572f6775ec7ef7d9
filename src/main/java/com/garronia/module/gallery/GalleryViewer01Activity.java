package com.garronia.module.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.garronia.model.ApiError;
import com.garronia.model.Gallery;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.ItemGalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery named by "ref_id" (its uuid, from a notification): loads its images and shows them
 * in the gallery screen (ItemGalleryActivity's pager), which takes this screen's place.
 */
public class GalleryViewer01Activity extends AbstractActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRestored) {
            return;
        }
        Gallery.fetchGallery(this, getIntent().getStringExtra("ref_id"), tag, new Gallery.GalleryCallback() {
            @Override
            public void onResult(List<Gallery> images, ApiError error) {
                if (error != null) {
                    // On an error this screen stays open with the message, and nothing is started.
                    showError(error.message);
                    return;
                }
                Intent intent = new Intent(GalleryViewer01Activity.this, ItemGalleryActivity.class);
                // The list is copied into an ArrayList, the type putParcelableArrayListExtra
                // takes.
                intent.putParcelableArrayListExtra("galleries", new ArrayList<Gallery>(images));
                startActivity(intent);
                // Finishing after the start leaves the gallery screen in this one's place, so
                // going back does not return to this empty loader.
                finish();
            }
        });
    }
}
