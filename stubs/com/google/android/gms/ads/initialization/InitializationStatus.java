package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * the state of the ad adapters after MobileAds.initialize; there are none.
 */
public interface InitializationStatus {
}
