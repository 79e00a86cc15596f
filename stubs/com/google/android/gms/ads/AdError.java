package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served here and
 * with no ad network to reach:
 * why an ad could not be loaded or shown.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
