/*
 * Maps image source URLs to local file paths in the image_cache table, and counts an entry as
 * valid only while its path still names an existing regular file. When a lookup finds a row whose
 * file is missing, it closes its own connection and then deletes that row through
 * removeCachedImage. cacheImage relies on isImageCached both to avoid a second row for a URL and
 * to clear a stale row before its replacement is written. Unlike the chat store, an IOException
 * from prepareDatabase is only printed, and the method still goes on to open the database.
 */
package com.garronia.shopdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.AssetDatabaseHelper;

import java.io.File;
import java.io.IOException;

public class ImageCacheStore {
    public static String SIZE_SMALL = "s";
    public static String SIZE_MEDIUM = "m";
    public static String SIZE_LARGE = "l";
    public static String SIZE_ORIGINAL = "o";

    /**
     * Records sourceUrl against localPath only when isImageCached returns false. Because that
     * check also deletes a row whose file has gone, re-caching an image after its file was deleted
     * replaces the old record rather than duplicating it. The file at localPath is not checked
     * here.
     */
    public static void cacheImage(Context context, String sourceUrl, String localPath) {
        if (isImageCached(context, sourceUrl)) {
            // ALREADY CACHED ...
            return;
        }

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("url", sourceUrl);
            values.put("local_path", localPath);
            database.insert("image_cache", null, values);

        } catch (SQLException sqle) {
            sqle.printStackTrace();

        } finally {
            database.close();
            dbHelper.close();
        }

    }

    /**
     * Returns true only when a row exists and its local_path is an existing regular file, checked
     * on the first matching row. A row pointing at a deleted file or at a directory yields false
     * and is then removed.
     */
    public static boolean isImageCached(Context context, String sourceUrl) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean isCached = false;
        boolean dirtyCache = false;
        try {
            Cursor res = database.rawQuery("SELECT local_path FROM image_cache WHERE url = ?",
                    new String[] {String.valueOf(sourceUrl)});
            if (res.getCount() > 0) {
                res.moveToFirst();
                String localPath = res.getString(0);

                File file = new File(localPath);
                if (file.exists() && file.isFile()) {
                    isCached = true;
                } else {
                    // THE FILE IS GONE, REMOVE THE STALE ENTRY ...
                    dirtyCache = true;
                }
            }
            res.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();

        } finally {
            database.close();
            dbHelper.close();
        }

        // Removal runs after the finally block, so the delete opens a fresh writable connection
        // only after this read connection has closed.
        if (dirtyCache) {
            removeCachedImage(context, sourceUrl);
        }

        return isCached;
    }

    /**
     * Returns the stored path only if that file still exists as a regular file. The result is null
     * when there is no row, when the file is missing (and the row is then removed), or when the
     * query throws.
     */
    public static String getCachedPath(Context context, String sourceUrl) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean dirtyCache = false;
        String localPath = null;
        try {


            Cursor res = database.rawQuery("SELECT local_path FROM image_cache WHERE url = ?",
                    new String[] {String.valueOf(sourceUrl)});
            if (res.getCount() > 0) {
                res.moveToFirst();
                localPath = res.getString(0);

                File file = new File(localPath);
                if (!file.exists() || !file.isFile()) {
                    // THE FILE IS GONE, REMOVE THE STALE ENTRY ...
                    localPath = null;
                    dirtyCache = true;
                }
            }
            res.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();

        } finally {
            database.close();
            dbHelper.close();
        }

        if (dirtyCache) {
            removeCachedImage(context, sourceUrl);
        }

        return localPath;
    }

    /**
     * Deletes every row for sourceUrl. The image file on disk is left in place.
     */
    public static void removeCachedImage(Context context, String sourceUrl) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {

            database.delete("image_cache", "url = ?", new String[] {sourceUrl});
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }
    }
}
