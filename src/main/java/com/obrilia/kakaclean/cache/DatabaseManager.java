/*
 * Provides read-only SQLite databases that ship as assets. getInstance keeps one manager per
 * application context. getDatabase returns a cached handle by name; on a miss it copies the asset
 * to the database path if no file exists there yet, opens it read-only, and caches the handle.
 * Both methods are synchronized, so callers on one manager never copy or open the same name twice
 * at once.
 */
package com.obrilia.kakaclean.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Opens the databases that ship in assets, copied to the app's database folder on first use. One
 * open instance is kept per name.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final Context context;
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        // Keeping only the application context stops the static instance from holding on to an
        // activity that was passed in.
        Context appContext = context.getApplicationContext();
        // a new application (a restarted process) gets its own manager
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseManager(appContext);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) throws IOException {
        SQLiteDatabase database = databases.get(name);
        if (database == null) {
            File file = context.getDatabasePath(name);
            // A file already on disk is reused as it is, so a changed asset is never copied over
            // an existing file.
            if (!file.exists()) {
                copyAsset(name, file);
            }
            // Handles stay open in the map for the manager's lifetime, and no method here closes
            // them.
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            databases.put(name, database);
        }
        return database;
    }

    private void copyAsset(String name, File file) throws IOException {
        // The databases folder may not exist before the app's first database is created there.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
