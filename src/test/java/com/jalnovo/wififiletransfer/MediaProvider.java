/*
 * Answers content queries from static tables that tests fill with add, choosing the table from the
 * URI's second path segment and filtering on mime_type by the selection arguments alone. It
 * records the last arguments so tests can check what was asked, and can be set to refuse queries.
 * Writes change nothing.
 */
package com.jalnovo.wififiletransfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MediaStore's provider as the tests set it up: rows by table ("images", "video", "audio", "file"),
 * each a map of columns. A selection of "mime_type=? OR ..." keeps the rows whose mime_type is one
 * of the arguments.
 */
public class MediaProvider extends ContentProvider {

    /**
     * Static, so rows outlive a test; tests clear it before adding their own.
     */
    public static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    public static String[] lastSelectionArgs;
    /** Set, every query is refused as without the storage permission. */
    public static boolean refused;

    public static void add(String table, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        // Arguments alternate column name and value: add("images", "_id", 1, "_data", p) gives the
        // row {_id=1, _data=p}; an odd count reads past the end and throws.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Thrown before the arguments are recorded, so lastSelectionArgs keeps the previous
        // query's.
        if (refused) throw new SecurityException("no storage permission");
        lastSelectionArgs = selectionArgs;
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "mime_type"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : tables.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
            // The selection text is ignored; null arguments keep every row.
            if (selectionArgs == null || Arrays.asList(selectionArgs).contains(row.get("mime_type"))) {
                Object[] values = new Object[columns.length];
                // Columns the row lacks come out as null.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
