package com.x32.pixel.color.number.coloring.book;

import android.app.Application;

/**
 * The application of the kids category. The category index picks this app's entry in the
 * per-category arrays (ad unit ids, product ids).
 */
public class MyApp extends Application {

    public static int getTitleName() {
        return R.string.title_name;
    }

    public static int getAppName() {
        return R.string.app_name;
    }

    public static int getCategoryResourceId() {
        return 0;
    }

    /**
     * A bitmap drawable, as BitmapFactory.decodeResource needs for the notification icon.
     */
    public static int getCategoryIcon() {
        return R.drawable.ic_category;
    }
}
