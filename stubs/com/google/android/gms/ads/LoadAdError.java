package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * why an ad load failed. Here every load fails with NO_FILL.
 */
public class LoadAdError extends AdError {

    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
