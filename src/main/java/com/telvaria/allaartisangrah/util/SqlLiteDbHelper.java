/*
 * Copies the aarti database from the assets into the app's database path, opens it read-write and
 * returns whole tables as JSON array text. The calls must come in order: CopyDataBaseFromAsset
 * before openDataBase, because opening a missing file fails. openDataBase must also come before
 * getAllValuesFromTable or close, since both use the database field it sets. DecryptData always
 * throws, so its callers must catch it.
 */
package com.telvaria.allaartisangrah.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the aarti database that ships in the assets, copied once to the app's database path, and
 * reads its tables as JSON.
 */
public class SqlLiteDbHelper {

    /**
     * One name serves as both the asset file and the database file, so the copy and the open meet
     * at the same path.
     */
    private static final String DATABASE_NAME = "aarti.db";

    public String FinalString;

    private final Context context;
    private SQLiteDatabase database;

    public SqlLiteDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the packaged database unless an earlier start already has.
     */
    public void CopyDataBaseFromAsset() {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) {
            return;
        }
        // On a first run the databases directory may not exist yet, and FileOutputStream would
        // then fail.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DATABASE_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // read gives -1 at the end of the stream, which ends the loop, and each pass writes
            // only the bytes just read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy " + DATABASE_NAME, e);
        }
    }

    public void openDataBase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        database.close();
    }

    /**
     * Every row of the table as a JSON array, one object a row keyed by column name.
     */
    public String getAllValuesFromTable(String table) {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = database.query(table, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every cell comes back as text, so a stored 2 becomes "2"; a NULL cell gives
                    // null, which JSONObject.put takes as removing the key, so that column is left
                    // out of the row.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows.toString();
    }

    /**
     * The stored titles and texts are encoded, and this project ships no decoder: nothing is
     * decoded, FinalString is left as it is, and the callers' catch keeps their layout text.
     */
    public void DecryptData(String key, String data) {
        throw new UnsupportedOperationException("No decoder ships: the stored text stays encoded");
    }
}
