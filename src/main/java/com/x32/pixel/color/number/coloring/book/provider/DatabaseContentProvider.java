/*
 * Exposes the images table through the ContentResolver: each operation matches the URI against the
 * collection path or a numeric item path, opens the database through DatabaseHelper, runs the SQL,
 * and then notifies observers of the URI so cursors registered by query reload. Every method
 * resolves its table through getType, so an unmatched URI throws IllegalArgumentException before
 * any database access. Selection, projection and sort order go to SQLite unchanged, and an item
 * URI's id is not added to the where clause.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;

import java.util.HashMap;

public class DatabaseContentProvider extends ContentProvider {

    private DatabaseHelper dbHelper;
    private static final UriMatcher sUriMatcher;
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static String UNKNOWN_URI = "Unknown URI: ";

    /**
     * Projection map: the key is the column name in the query returned by the content provider.
     * The value is the same column name.
     */
    private static HashMap<String, String> sImagesProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(ContractClass.AUTHORITY, Images.PATH, IMAGES);
        sUriMatcher.addURI(ContractClass.AUTHORITY, Images.PATH + "/#", IMAGE_ID);

        sImagesProjectionMap = new HashMap<>();
        for (int i = 0; i < ContractClass.Images.ALL_COLUMNS_PROJECTION.length; i++) {
            sImagesProjectionMap.put(ContractClass.Images.ALL_COLUMNS_PROJECTION[i], ContractClass.Images.ALL_COLUMNS_PROJECTION[i]);
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Both codes return "images", and the other methods use that string as the SQL table name,
        // so item and collection URIs reach the same table.
        switch (sUriMatcher.match(uri)) {
            case IMAGE_ID:
                return Images.TABLE_NAME;
            case IMAGES:
                return Images.TABLE_NAME;
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        String table = getType(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // All inserts run in one transaction, committed only by setTransactionSuccessful and
        // closed in finally, so an exception rolls back the whole batch.
        sqlDB.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // With CONFLICT_IGNORE, a row whose _ID already exists returns -1 instead of
                // aborting, so only new rows are counted; three values with one duplicate id
                // return 2.
                long newID = sqlDB.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                if (newID > 0) {
                    numInserted++;
                }
            }
            sqlDB.setTransactionSuccessful();
        } finally {
            sqlDB.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table = getType(uri);
        ContentValues values = new ContentValues(initialValues);
        Uri contentUri = Uri.EMPTY;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);

        // A failed insert returns -1, so the caller gets Uri.EMPTY and no notification; on success
        // the id is appended, so row 12 gives .../images/12.
        if (rowId > 0) {
            contentUri = ContentUris.withAppendedId(Images.CONTENT_ID_URI_BASE, rowId);
            getContext().getContentResolver().notifyChange(contentUri, null);
        }

        return contentUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = getType(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the cursor on the request URI lets the notifyChange calls in the write
        // methods tell it to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table = getType(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        String table = getType(url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where deletes every row; observers are notified even when the count is 0.
        int count = db.delete(table, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);

        return count;
    }
}
