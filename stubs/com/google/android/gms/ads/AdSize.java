package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * the size of a banner. No banner is ever shown here, so it holds nothing.
 */
public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
