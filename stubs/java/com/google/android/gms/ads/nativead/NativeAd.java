// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.nativead.NativeAd.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * A placeholder native ad: a headline and media without video; no icon, rating or advertiser.
 */
public class NativeAd {
    private final MediaContent mediaContent = new MediaContent();

    /**
     * A fixed headline for every ad, where the SDK returns the one the loaded ad carries.
     */
    public String getHeadline() {
        return "Sponsored";
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    /** The placeholder holds no resources to release. */
    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
