/*
 * Drives the app's content provider through the ContentResolver on one Images URI. Rows built by
 * image are inserted one at a time and in bulk, listed as ids in the contract's descending order,
 * then updated, read back and deleted. The first test counts on starting with no rows. A second
 * test shows that a path the provider does not know is refused with IllegalArgumentException for
 * both query and insert.
 */
package com.x32.pixel.color.number.coloring.book.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseContentProvider through the content resolver, on ContractClass.Images.CONTENT_URI. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a full row in which only the id and create time vary; the insert time, the 2 x 1
     * size, the two-cell code and the unpaid flag are fixed.
     */
    private static ContentValues image(int id, String dateTime) {
        ContentValues values = new ContentValues();
        values.put(Images._ID, id);
        values.put(Images.COLUMN_DATE_TIME_CREATE, dateTime);
        values.put(Images.COLUMN_DATE_TIME_INSERT, "2024-02-01 09:00:00");
        values.put(Images.COLUMN_WIDTH, 2);
        values.put(Images.COLUMN_HEIGHT, 1);
        values.put(Images.COLUMN_CODE, "0;200.0.0|1;0.0.200");
        values.put(Images.COLUMN_PAID, 0);
        return values;
    }

    /**
     * Returns every row's id in DESC_ORDER order, sized from the cursor count.
     */
    private int[] ids() {
        // Try-with-resources closes the cursor even when a read throws.
        try (Cursor cursor = resolver.query(Images.CONTENT_URI, Images.ALL_COLUMNS_PROJECTION, null, null, Images.DESC_ORDER)) {
            int[] ids = new int[cursor.getCount()];
            // A fresh cursor sits before its first row, so the first moveToNext lands on row one,
            // and the loop ends when it returns false.
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getInt(cursor.getColumnIndexOrThrow(Images._ID));
            }
            return ids;
        }
    }

    @Test
    public void insertBulkInsertQueryUpdateAndDelete() {
        // The returned URI is the content URI with the new id appended, here ".../7".
        assertEquals(Uri.parse(Images.CONTENT_URI + "/7"), resolver.insert(Images.CONTENT_URI, image(7, "2024-01-07 10:00:00")));

        // Id 7 is stored already and is skipped
        int inserted = resolver.bulkInsert(Images.CONTENT_URI, new ContentValues[]{
                image(7, "2024-01-07 10:00:00"), image(8, "2024-01-08 10:00:00"), image(5, "2024-01-05 10:00:00")});
        // Three rows are given and one is a duplicate, so the count is 2, and the duplicate raises
        // no exception.
        assertEquals(2, inserted);
        // 8, 7, 5 is descending by id and by create time alike, so this holds whichever column
        // DESC_ORDER sorts on.
        assertArrayEquals(new int[]{8, 7, 5}, ids());

        ContentValues draw = new ContentValues();
        draw.put(Images.COLUMN_DRAW, "0;200.0.0");
        // The ? placeholder is bound to "8", and exactly one row matches, so the count is 1.
        assertEquals(1, resolver.update(Images.CONTENT_URI, draw, Images._ID + " = ?", new String[]{"8"}));
        try (Cursor cursor = resolver.query(Images.CONTENT_URI, new String[]{Images.COLUMN_DRAW, Images.COLUMN_RECENT},
                Images._ID + " = ?", new String[]{"8"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0;200.0.0", cursor.getString(0));
            // Row 8 was inserted without COLUMN_RECENT, yet it reads 1 after the draw update.
            assertEquals(1, cursor.getInt(1));
        }

        assertEquals(1, resolver.delete(Images.CONTENT_URI, Images._ID + " = ?", new String[]{"5"}));
        // Only id 5 is gone; the other two rows remain in the same order.
        assertArrayEquals(new int[]{8, 7}, ids());
    }

    @Test
    public void anUnknownUriIsRefused() {
        // The authority is the provider's own, but the path "colors" is not one it matches.
        Uri unknown = Uri.parse("content://" + ContractClass.AUTHORITY + "/colors");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, image(9, "2024-01-09 10:00:00")));
    }
}
