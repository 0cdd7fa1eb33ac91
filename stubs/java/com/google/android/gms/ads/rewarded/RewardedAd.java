// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.rewarded.RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A placeholder rewarded ad. Showing it puts nothing on screen: the callback hears that the ad
 * was shown, the listener gets the reward, then the callback hears that the ad was dismissed.
 */
public class RewardedAd {
    private final RewardItem rewardItem = new RewardItem(1, "reward");
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    /** Delivers a placeholder ad to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null)
            callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(rewardItem);
        if (callback != null)
            callback.onAdDismissedFullScreenContent();
    }
}
