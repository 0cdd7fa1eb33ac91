// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.MediaContent.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
