/*
 * Converts PixelImage objects to rows of the images table and writes them through the
 * ContentResolver, so the provider's notifications reach observers. saveImages keeps only the
 * images for which CalcLab.createImage reports success and inserts them in one bulk call, stamping
 * all of them with a single insert time.
 */
package com.x32.pixel.color.number.coloring.book.provider.tables;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.model.PixelImage;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;

import java.util.ArrayList;
import java.util.List;

public class ImagesTable {

    public static final Uri URI = Images.CONTENT_URI;

    public static void saveImages(Context context, List<PixelImage> list) {
        String mCurrentDateTime = CalcLab.getCurrentDateTime();

        List<ContentValues> listValues = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Load array, create draw file
            if (CalcLab.createImage(context, list.get(i).getId(),
                    list.get(i).getWidth(), list.get(i).getHeight(), list.get(i).getCode())) {
                // An image whose createImage call returns false is left out of the batch; an empty
                // result still calls bulkInsert with a zero-length array, which inserts nothing.
                listValues.add(toContentValues(list.get(i), mCurrentDateTime));
            }
        }

        ContentValues[] bulkToInsert;
        bulkToInsert = new ContentValues[listValues.size()];

        int i = 0;
        for (ContentValues value : listValues) {
            bulkToInsert[i++] = value;
        }

        context.getContentResolver().bulkInsert(URI, bulkToInsert);
    }

    public static void save(Context context, PixelImage image) {
        ContentValues cv = toContentValues(image, CalcLab.getCurrentDateTime());
        context.getContentResolver().insert(URI, cv);
    }

    public static void clear(Context context) {
        context.getContentResolver().delete(URI, null, null);
    }

    /**
     * draw and recent are not set, so inserts take the column defaults '' and 1; paid is stored as
     * 0 or 1 because the column is an integer.
     */
    public static ContentValues toContentValues(PixelImage image, String mCurrentDateTime) {
        ContentValues cv = new ContentValues();
        cv.put(Images._ID, image.getId());
        cv.put(Images.COLUMN_DATE_TIME_CREATE, image.getDateTime());
        cv.put(Images.COLUMN_DATE_TIME_INSERT, mCurrentDateTime);
        cv.put(Images.COLUMN_WIDTH, image.getWidth());
        cv.put(Images.COLUMN_HEIGHT, image.getHeight());
        cv.put(Images.COLUMN_CODE, image.getCode());
        cv.put(Images.COLUMN_PAID, !image.getPaid() ? 0 : 1);
        cv.put(Images.COLUMN_DESC, image.getDesc());
        return cv;
    }
}
