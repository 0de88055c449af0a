/*
 * Stand-in for Google Mobile Ads' AdView (an ad service that is not served here): an empty view
 * that takes the banner's place in the layout, as high as its AdSize. It shows no ad and opens
 * no connection, so the ad unit and the request go nowhere.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = mAdSize == null || mAdSize.width < 0
                ? MeasureSpec.getSize(widthMeasureSpec) : (int) (mAdSize.width * density);
        int height = mAdSize == null ? 0 : (int) (mAdSize.height * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
