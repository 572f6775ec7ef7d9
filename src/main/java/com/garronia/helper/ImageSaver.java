package com.garronia.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds a bitmap to the device's pictures through the MediaStore, as a JPEG.
 */
public class ImageSaver {

    /**
     * The bitmap an image view shows once its image has loaded; null before that, after a failed
     * load, or when the view was emptied for an item without an image.
     */
    public static Bitmap loadedBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any other drawable, such as a placeholder or a vector, gives null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Returns the new picture's content URI, or null when it could not be written. */
    public static String saveImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, as these MediaStore columns
        // expect.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // RELATIVE_PATH exists only from Android 10 (Q), so earlier versions get no folder set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }

        // The insert reserves the entry before any bytes are written. A null URI means the
        // provider refused it.
        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            return null;
        }
        try {
            OutputStream out = cr.openOutputStream(url);
            try {
                // JPEG at quality 90. The stream is closed even if compress throws.
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write deletes the reserved entry, so no empty picture is left behind.
            cr.delete(url, null, null);
            return null;
        }
        return url.toString();
    }
}
