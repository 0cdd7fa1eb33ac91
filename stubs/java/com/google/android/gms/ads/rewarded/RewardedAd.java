// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.rewarded.RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderFullScreenAd;

/**
 * A placeholder rewarded ad: while it is shown the listener gets the reward.
 */
public class RewardedAd extends PlaceholderFullScreenAd {
    private final RewardItem rewardItem = new RewardItem(1, "reward");

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        // Ignores the ad unit and the request and always loads an ad; the SDK fetches one and can
        // call onAdFailedToLoad.
        deliver(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showPlaceholder(() -> rewardListener.onUserEarnedReward(rewardItem));
    }
}
