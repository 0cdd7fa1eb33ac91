// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.appopen.AppOpenAd.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlaceholderFullScreenAd;

/**
 * A placeholder app open ad.
 */
public class AppOpenAd extends PlaceholderFullScreenAd {

    private AppOpenAd() {
    }

    /**
     * Unlike the SDK, loading never fails: onAdFailedToLoad is never called and all arguments are
     * ignored.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final AppOpenAdLoadCallback loadCallback) {
        deliver(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void show(Activity activity) {
        showPlaceholder(null);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
