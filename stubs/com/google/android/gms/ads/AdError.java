package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * why an ad could not be loaded or shown. The app reads nothing from it.
 */
public class AdError {
}
