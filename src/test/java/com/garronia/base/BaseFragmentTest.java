package com.garronia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garronia.app.R;
import com.garronia.model.Gallery;
import com.garronia.model.ImageInfo;
import com.garronia.single_theme.ItemGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    private static Gallery gallery(int id) {
        Gallery gallery = new Gallery();
        gallery.id = id;
        gallery.name = "Photo " + id;
        gallery.image = new ImageInfo();
        gallery.image.url = "http://127.0.0.1:18080/images/" + id + ".png";
        return gallery;
    }

    @Test
    public void galleryPageFragmentAttaches() {
        ArrayList<Gallery> galleries = new ArrayList<>();
        galleries.add(gallery(7));
        galleries.add(gallery(9));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemGalleryActivity.class)
                .putParcelableArrayListExtra("galleries", galleries)
                .putExtra("gallery", gallery(9));
        ItemGalleryActivity activity = Robolectric.buildActivity(ItemGalleryActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof GalleryImageFullscreenItemFragment);
        assertTrue(page.isAdded());
        assertNotNull(page.getView().findViewById(R.id.imgGallery));
    }
}
