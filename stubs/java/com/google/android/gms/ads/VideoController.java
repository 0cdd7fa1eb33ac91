// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.VideoController.
package com.google.android.gms.ads;

/**
 * Placeholder ads carry no video, so the callbacks are kept but never called.
 */
public class VideoController {
    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return videoLifecycleCallbacks;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        videoLifecycleCallbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
