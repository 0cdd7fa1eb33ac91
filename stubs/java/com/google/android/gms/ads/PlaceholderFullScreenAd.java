// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): what its placeholder full-screen ads share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A placeholder full-screen ad. Showing it puts nothing on screen: the callback hears that the ad
 * was shown and then dismissed.
 */
public abstract class PlaceholderFullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Delivers a loaded placeholder ad on the main thread. */
    protected static void deliver(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Reports shown, runs whileShown (may be null), then reports dismissed. */
    protected void showPlaceholder(Runnable whileShown) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null)
            callback.onAdShowedFullScreenContent();
        if (whileShown != null)
            whileShown.run();
        // In the SDK, dismissal comes only once the user closes the ad; here it arrives before
        // show returns.
        if (callback != null)
            callback.onAdDismissedFullScreenContent();
    }
}
