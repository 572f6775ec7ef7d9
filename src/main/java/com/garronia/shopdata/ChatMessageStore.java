/*
 * Reads and writes chat messages as MapMarker objects in the chat_message table of a database
 * reached through AssetDatabaseHelper. Every method builds its own helper, calls prepareDatabase,
 * opens a readable or writable database, and closes both the database and the helper in a finally
 * block, so no connection outlives a call. The query methods read cursor columns by position into
 * a MapMarkerBuilder and return lists oldest-first, while the write methods put the same fields
 * under named columns. saveMessage and updateMessage first call hasMessage, which opens and closes
 * its own connection before the write opens another. An IOException from preparation ends the call
 * early, and SQL errors are printed and swallowed.
 */
package com.garronia.shopdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garronia.helper.AssetDatabaseHelper;
import com.garronia.model.MapMarker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageStore {

    /**
     * Returns up to limit of the newest rows: the query sorts by created descending, and the list
     * is then reversed so the oldest of them comes first. For example, rows created at 10, 20 and
     * 30 with limit 2 are read as 30, 20 and returned as [20, 30]. The method returns null when
     * prepareDatabase throws an IOException. It returns an empty list when the table is empty, and
     * when a SQLException occurs it returns whatever rows had already been added.
     */
    public static List<MapMarker> getRecentMessages(Context context, int limit) {

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<MapMarker> messages = new ArrayList<>();

        try {

            // FIRST, QUERY THE LATEST MESSAGES...
            final String RECENT_MESSAGES_QUERY_STMT =
                    "SELECT * FROM chat_message ORDER BY created DESC LIMIT " + limit;

            Cursor res = database.rawQuery(RECENT_MESSAGES_QUERY_STMT, null);
            // The count check keeps moveToFirst and the do-while from reading column values on an
            // empty cursor, because the loop body runs once before moveToNext is tested.
            if (res.getCount() > 0) {
                res.moveToFirst();
                do {
                    MapMarker.MapMarkerBuilder builder = new MapMarker.MapMarkerBuilder();
                    // Columns are read by position from SELECT *: the key comes from index 7 and
                    // the timestamp from index 1, and index 0 is never read. Reordering or adding
                    // table columns therefore changes what each setter receives.
                    builder.setKey(res.getString(7));
                    builder.setTimestamp(res.getLong(1));
                    builder.setMessageType(res.getInt(2));
                    builder.setText(res.getString(3));
                    builder.setSource(res.getInt(4));
                    builder.setState(res.getInt(5));
                    builder.setSent(res.getInt(6));
                    // Enabled has no stored column, so every message loaded here comes back
                    // enabled whatever its row holds.
                    builder.setEnabled(true);

                    builder.setLargeImagePath(res.getString(8));
                    builder.setMediumImagePath(res.getString(9));
                    builder.setSmallImagePath(res.getString(10));
                    builder.setImageWidth(res.getInt(11));
                    builder.setImageHeight(res.getInt(12));
                    builder.setLatitude(res.getDouble(13));
                    builder.setLongitude(res.getDouble(14));

                    messages.add(builder.build());

                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }
        // Reversing turns the newest-first query order into chronological order, so the last
        // element is the newest message.
        Collections.reverse(messages);
        return messages;
    }

    /**
     * Pages backwards from timestamp, selecting up to limit rows with created strictly below it,
     * newest first, and then reversing them. For example, rows at 10, 20, 30 and 40 with timestamp
     * 35 and limit 2 query as 30, 20 and return [20, 30]. A row whose created equals timestamp is
     * excluded, so passing the oldest loaded message's timestamp does not return that message
     * again. Null, empty and error results follow getRecentMessages.
     */
    public static List<MapMarker> getMessagesBefore(Context context, long timestamp, int limit) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<MapMarker> messages = new ArrayList<>();

        try {

            // QUERY THE LATEST MESSAGES OLDER THAN THE TIMESTAMP...
            final String MESSAGES_BEFORE_QUERY_STMT =
                    "SELECT * FROM chat_message WHERE created < " + timestamp + " ORDER BY created DESC LIMIT " + limit;

            Cursor res = database.rawQuery(MESSAGES_BEFORE_QUERY_STMT, null);
            if (res.getCount() > 0) {
                res.moveToFirst();
                do {
                    MapMarker.MapMarkerBuilder builder = new MapMarker.MapMarkerBuilder();
                    // This positional mapping duplicates getRecentMessages and must stay identical
                    // to it, or pages loaded through the two methods will disagree field by field.
                    builder.setKey(res.getString(7));
                    builder.setTimestamp(res.getLong(1));
                    builder.setMessageType(res.getInt(2));
                    builder.setText(res.getString(3));
                    builder.setSource(res.getInt(4));
                    builder.setState(res.getInt(5));
                    builder.setSent(res.getInt(6));
                    builder.setEnabled(true);

                    builder.setLargeImagePath(res.getString(8));
                    builder.setMediumImagePath(res.getString(9));
                    builder.setSmallImagePath(res.getString(10));
                    builder.setImageWidth(res.getInt(11));
                    builder.setImageHeight(res.getInt(12));
                    builder.setLatitude(res.getDouble(13));
                    builder.setLongitude(res.getDouble(14));

                    messages.add(builder.build());

                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }

        Collections.reverse(messages);
        return messages;
    }

    /**
     * Deletes every row of chat_message, since the where clause is null. If preparation fails, it
     * returns without deleting anything.
     */
    public static void clearMessages(Context context) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            database.delete("chat_message", null, null);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }
    }

    /**
     * Inserts only when hasMessage finds no row with the message's key, so saving the same key
     * twice leaves a single row. The existence check and the insert run on two separate
     * connections, one after the other.
     */
    public static void saveMessage(Context context, MapMarker message) {

        if (hasMessage(context, message.getKey())) {
            return;
        }

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // Each field written here under a column name is read back by position in the query
            // methods, so adding or renaming a column means updating both sides.
            values.put("msg_id", message.getKey());
            values.put("created", message.getTimestamp());
            values.put("message_type", message.getMessageType());
            values.put("message", message.getText());

            values.put("source", message.getSource());
            // The message state is stored in is_read, the same column that markAllAsRead sets to
            // 1.
            values.put("is_read", message.getState());

            values.put("is_sent", message.getSent());

            values.put("large_image_path", message.getLargeImagePath());
            values.put("medium_image_path", message.getMediumImagePath());
            values.put("small_image_path", message.getSmallImagePath());

            values.put("image_width", message.getImageWidth());
            values.put("image_height", message.getImageHeight());

            values.put("latitude", message.getLatitude());
            values.put("longitude", message.getLongitude());

            database.insert("chat_message", null, values);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }
    }

    /**
     * Removes the rows whose msg_id equals key, passed as a bound argument. A key that matches no
     * row deletes nothing and raises no error.
     */
    public static void deleteMessage(Context context, String key) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            database.delete("chat_message", "msg_id = ?", new String[] {key});
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }

    }

    /**
     * Acts as an upsert keyed on key. When no row has that key, the message is handed to
     * saveMessage, which runs its own check against updateMessage.getKey(). Otherwise every stored
     * column of the matching row is overwritten, msg_id included, so if updateMessage carries a
     * different key the row ends up under that new key.
     */
    public static void updateMessage(Context context, String key, MapMarker updateMessage) {

        Log.i("TAG_DEBUG", "UPDATE BY MESSAGE ID: " + key);

        if (!hasMessage(context, key)) {
            saveMessage(context, updateMessage);
            return;
        }

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("msg_id", updateMessage.getKey());
            values.put("created", updateMessage.getTimestamp());
            values.put("message_type", updateMessage.getMessageType());
            values.put("message", updateMessage.getText());

            values.put("source", updateMessage.getSource());
            values.put("is_read", updateMessage.getState());

            values.put("is_sent", updateMessage.getSent());

            values.put("large_image_path", updateMessage.getLargeImagePath());
            values.put("medium_image_path", updateMessage.getMediumImagePath());
            values.put("small_image_path", updateMessage.getSmallImagePath());

            values.put("image_width", updateMessage.getImageWidth());
            values.put("image_height", updateMessage.getImageHeight());

            values.put("latitude", updateMessage.getLatitude());
            values.put("longitude", updateMessage.getLongitude());

            // The row is matched by the key parameter, not by updateMessage.getKey(), which
            // matters whenever the two differ.
            database.update("chat_message", values, "msg_id = ?", new String[] {key});
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }
    }

    /**
     * Inserts a batch inside one transaction on one connection, skipping any message whose lookup
     * finds an existing row. An empty list commits an empty transaction.
     */
    public static void saveMessages(Context context, List<MapMarker> messages) {

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Because all inserts share this transaction, a SQLException skips
        // setTransactionSuccessful, and endTransaction then rolls back every insert made during
        // this call, not only the failing one.
        database.beginTransaction();

        try {
            for (int i = 0; i < messages.size(); i++) {
                MapMarker message = messages.get(i);
                Cursor cursor = database.rawQuery("SELECT * FROM chat_message WHERE msg_id = ?",
                        new String[] {String.valueOf(message.getUuid())});
                boolean hasMessage = cursor.getCount() > 0;
                // The cursor is closed before the next message is checked, so at most one lookup
                // cursor is open inside the transaction.
                cursor.close();

                if (!hasMessage) {
                    ContentValues values = new ContentValues();
                    values.put("msg_id", message.getKey());
                    values.put("created", message.getTimestamp());
                    values.put("message_type", message.getMessageType());
                    values.put("message", message.getText());

                    values.put("source", message.getSource());
                    values.put("is_read", message.getState());

                    values.put("is_sent", message.getSent());

                    values.put("large_image_path", message.getLargeImagePath());
                    values.put("medium_image_path", message.getMediumImagePath());
                    values.put("small_image_path", message.getSmallImagePath());

                    values.put("image_width", message.getImageWidth());
                    values.put("image_height", message.getImageHeight());

                    values.put("latitude", message.getLatitude());
                    values.put("longitude", message.getLongitude());

                    database.insert("chat_message", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            sqle.printStackTrace();

        } finally {
            // endTransaction commits or rolls back, so it has to run before the database is
            // closed.
            database.endTransaction();
            database.close();
            dbHelper.close();
        }
    }

    /**
     * Returns the created value of the newest row. The result is 0 when the table is empty, when
     * preparation fails, and when the query throws, so 0 cannot tell an empty table from a
     * failure.
     */
    public static long getLatestCreatedTime(Context context) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        long latestCreatedTime = 0;

        try {
            final String stmt = "SELECT created FROM chat_message ORDER BY created DESC LIMIT 1";
            Cursor res = database.rawQuery(stmt, null);
            if (res.getCount() > 0) {
                res.moveToFirst();
                latestCreatedTime = res.getLong(0);
            }
            res.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }

        return latestCreatedTime;
    }

    /**
     * Reports whether any row has msg_id equal to key. String.valueOf turns a null key into the
     * text "null", so a null key matches only a row stored under that literal. When preparation
     * fails the result is false, and saveMessage and updateMessage then go on to attempt a write.
     */
    public static boolean hasMessage(Context context, String key) {
        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);
        boolean hasMessage = false;

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return hasMessage;
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM chat_message WHERE msg_id = ?",
                    new String[] {String.valueOf(key)});
            hasMessage = cursor.getCount() > 0;
            cursor.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }

        return hasMessage;
    }

    /**
     * Sets is_read to 1 on every row because there is no where clause. The other columns are left
     * unchanged.
     */
    public static void markAllAsRead(Context context) {

        AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(context);

        try {
            dbHelper.prepareDatabase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            database.update("chat_message", values, null, null);

        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            database.close();
            dbHelper.close();
        }


    }
}
