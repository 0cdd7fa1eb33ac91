// Stand-in for the Google Mobile Ads SDK (the real SDK is not available here): com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

/**
 * The stand-in has no mediation adapters, so there is nothing to report.
 */
public class InitializationStatus {
}
