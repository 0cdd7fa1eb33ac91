// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.interstitial.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderFullScreenAd;

/**
 * A placeholder interstitial.
 */
public class InterstitialAd extends PlaceholderFullScreenAd {

    private InterstitialAd() {
    }

    /**
     * Unlike the SDK, this load never fails and ignores the context, ad unit id and request.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        deliver(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        showPlaceholder(null);
    }
}
