/*
 * Checks that the image cache maps a URL to a local file path and answers for that URL only while
 * the file exists on disk.
 */
package com.garronia.shopdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheStoreTest {

    @Test
    public void cachesWhileTheFileExistsAndDropsStaleRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1/images/a.png";
        File file = new File(context.getCacheDir(), "a.png");
        // createNewFile returns false if the file is already there, so this also asserts that the
        // cache directory starts without a.png.
        assertTrue(file.createNewFile());
        assertFalse(ImageCacheStore.isImageCached(context, url));
        assertNull(ImageCacheStore.getCachedPath(context, url));

        ImageCacheStore.cacheImage(context, url, file.getAbsolutePath());
        assertTrue(ImageCacheStore.isImageCached(context, url));
        assertEquals(file.getAbsolutePath(), ImageCacheStore.getCachedPath(context, url));

        // the file is gone: the row goes, and a new path can be cached
        assertTrue(file.delete());
        assertNull(ImageCacheStore.getCachedPath(context, url));
        File other = new File(context.getCacheDir(), "b.png");
        assertTrue(other.createNewFile());
        ImageCacheStore.cacheImage(context, url, other.getAbsolutePath());
        assertEquals(other.getAbsolutePath(), ImageCacheStore.getCachedPath(context, url));

        // b.png still exists at this point, so isImageCached turning false shows that removal
        // drops the row itself, not only a stale one.
        ImageCacheStore.removeCachedImage(context, url);
        assertFalse(ImageCacheStore.isImageCached(context, url));
    }
}
