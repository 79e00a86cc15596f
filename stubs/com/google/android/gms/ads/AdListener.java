package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * hears what happens to an AdView's banner; each method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
