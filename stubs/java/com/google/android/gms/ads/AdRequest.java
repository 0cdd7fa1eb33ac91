// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
