/*
 * Creates and upgrades the SQLite file database.db that backs the provider, holding one images
 * table whose columns follow ContractClass.Images. A fresh install runs onCreate with the full
 * schema including recent, while an existing database opened at version 5 goes through onUpgrade
 * to add that column.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "database.db";
    /**
     * The table-level UNIQUE(_ID) ON CONFLICT IGNORE makes an insert with an _ID already present
     * be skipped without error; draw and recent fall back to '' and 1 when a row does not supply
     * them.
     */
    private static final String DATABASE_CREATE_IMAGES_SCRIPT = "create table if not exists " +
            Images.TABLE_NAME + " ("
        + Images._ID + " integer primary key autoincrement, "
        + Images.COLUMN_DATE_TIME_CREATE + " text not null, "
        + Images.COLUMN_DATE_TIME_INSERT + " text not null, "
        + Images.COLUMN_WIDTH + " integer not null,"
        + Images.COLUMN_HEIGHT + " integer not null,"
        + Images.COLUMN_CODE + " text not null, "
        + Images.COLUMN_DRAW + " text not null default '', "
        + Images.COLUMN_PAID + " integer not null, "
        + Images.COLUMN_RECENT + " integer not null default 1, "
        + Images.COLUMN_DESC + " text, "
        + " UNIQUE(" + Images._ID + ") ON CONFLICT IGNORE);";
    private static final String DATABASE_ADD_RECENT_SCRIPT = "ALTER TABLE " + Images.TABLE_NAME +
            " ADD COLUMN " + Images.COLUMN_RECENT + " integer not null default 1";
    private static final String DATABASE_DROP_IMAGES_SCRIPT = "DROP TABLE IF EXISTS " + Images.TABLE_NAME;
    private static final int DATABASE_VERSION = 5;
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_IMAGES_SCRIPT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target is 5 runs the ALTER; the SQLiteException is swallowed so a
        // table that already has recent still opens.
        if (newVersion == 5) {
            try {
                db.execSQL(DATABASE_ADD_RECENT_SCRIPT);
            } catch (SQLiteException e) {
                // column may already exist
            }
        }
    }
}
