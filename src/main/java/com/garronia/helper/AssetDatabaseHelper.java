package com.garronia.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's local database (shop, theme, menus, chat messages, image cache). Its schema ships as
 * SQL in the assets and is run by {@link #prepareDatabase()} when the database does not exist yet.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "garronia.db";
    private static final String SCHEMA_ASSET = "database.sql";

    private final Context context;
    private String schema;

    public AssetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /** Creates the database from the shipped schema unless it exists already. */
    public void prepareDatabase() throws IOException {
        // Only the file's existence is checked, so a database file from any earlier run skips the
        // schema.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            return;
        }
        InputStream in = context.getAssets().open(SCHEMA_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole asset is read before decoding, so a UTF-8 character split across two
            // buffers still decodes correctly.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            schema = out.toString("UTF-8");
        } finally {
            in.close();
        }
        // onCreate runs the schema
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // schema is set only by prepareDatabase, so a database first opened any other way is
        // created with no tables.
        if (schema == null) {
            return;
        }
        // Statements are split on every semicolon, so the schema must not contain one inside a
        // string literal or a trigger body.
        for (String statement : schema.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
