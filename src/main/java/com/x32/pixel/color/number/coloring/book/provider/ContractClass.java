/*
 * Defines the content provider's authority, the URIs, MIME strings, column names and sort orders
 * for the single images table, plus the separators used to pack color and pixel data into strings.
 * The provider, the database helper and the table helper all read these constants, so renaming one
 * here changes the schema, the URI matching and the queries together.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContractClass {

    public static final String AUTHORITY = "com.x32.pixel.color.number.coloring.book.kids.provider.ContractClass";
    private static final String SCHEME = "content://";

    // Data Splitter
    public static final String SEPARATOR_COLOR = ".";
    /**
     * The split forms are regex patterns for String.split: "." and "|" are regex metacharacters
     * and need the backslash, while ";" is literal, so SPLIT_DATA reuses the separator as is.
     */
    public static final String SPLIT_COLOR = "\\" + SEPARATOR_COLOR;
    public static final String SEPARATOR_PIXEL = "|";
    public static final String SPLIT_PIXEL = "\\" + SEPARATOR_PIXEL;
    public static final String SEPARATOR_DATA = ";";
    public static final String SPLIT_DATA = SEPARATOR_DATA;

    private ContractClass() {
    }

    public static final class Images implements BaseColumns {
        private Images() {
        }

        public static final String PATH = "images";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.x32.pixel.color.number.coloring.book.kids." + PATH;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.x32.pixel.color.number.coloring.book.kids." + PATH;
        public static final String TABLE_NAME = "images";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/");
        public static final String COLUMN_DATE_TIME_CREATE = "date_time_create";
        public static final String COLUMN_DATE_TIME_INSERT = "date_time_insert";
        public static final String COLUMN_WIDTH = "width";
        public static final String COLUMN_HEIGHT = "height";
        public static final String COLUMN_CODE = "code";
        public static final String COLUMN_DRAW = "draw";
        public static final String COLUMN_PAID = "paid";
        public static final String COLUMN_DESC = "desc";
        public static final String COLUMN_RECENT = "recent";
        public static final String DESC_ORDER = COLUMN_DATE_TIME_CREATE + " DESC";
        public static final String ASC_ORDER = COLUMN_DATE_TIME_CREATE + " ASC";
        public static final String[] ALL_COLUMNS_PROJECTION = {BaseColumns._ID, COLUMN_DATE_TIME_CREATE, COLUMN_DATE_TIME_INSERT, COLUMN_WIDTH, COLUMN_HEIGHT, COLUMN_CODE, COLUMN_DRAW, COLUMN_PAID, COLUMN_DESC, COLUMN_RECENT};
        public static final int ID_PATH_POSITION = 1;
    }
}
