package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * why an ad load failed. Here every load fails as "no fill": there is no ad to give.
 */
public class LoadAdError extends AdError {
}
