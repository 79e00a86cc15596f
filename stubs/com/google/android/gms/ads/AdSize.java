package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * the size of a banner, in dp.
 */
public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked and 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
