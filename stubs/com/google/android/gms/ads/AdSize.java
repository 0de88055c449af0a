/*
 * Stand-in for Google Mobile Ads' AdSize (an ad service that is not served here): the banner
 * sizes the app asks for, in dp. A width of -1 means the full width of the parent.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
