package com.x32.pixel.color.number.coloring.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.x32.pixel.color.number.coloring.book.helper.CalcLab;
import com.x32.pixel.color.number.coloring.book.provider.ContractClass.Images;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Steps several tests share. */
public final class Fixtures {

    private Fixtures() {
    }

    /** MainPreferences keeps the preferences of the first context it saw; each test has its own. */
    public static void freshPreferences() {
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
    }

    /** Loaders work on a background thread and post to the main looper: run it until done. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Stores an unpaid 2 x 2 picture as ImagesTable.saveImages stores one from the image server. */
    public static void storePicture(Context context, int id, String code, String draw) {
        assertTrue(CalcLab.createImage(context, id, 2, 2, code));
        ContentValues values = new ContentValues();
        values.put(Images._ID, id);
        values.put(Images.COLUMN_DATE_TIME_CREATE, "2024-01-01 10:00:00");
        values.put(Images.COLUMN_DATE_TIME_INSERT, CalcLab.getCurrentDateTime());
        values.put(Images.COLUMN_WIDTH, 2);
        values.put(Images.COLUMN_HEIGHT, 2);
        values.put(Images.COLUMN_CODE, code);
        values.put(Images.COLUMN_PAID, 0);
        values.put(Images.COLUMN_DRAW, draw);
        context.getContentResolver().insert(Images.CONTENT_URI, values);
    }

    /** The device has lost its connection. */
    public static void goOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
