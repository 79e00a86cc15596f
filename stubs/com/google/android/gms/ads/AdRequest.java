package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * a request for an ad; it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
