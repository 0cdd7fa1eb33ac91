/*
 * Application that builds on the OpenVPN application base, prepares MMKV storage and Utils when
 * the process starts, and on request loads and shows one app-open ad, keeping no ad between calls.
 */
package com.evleno.vpn

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.tencent.mmkv.MMKV
import com.evleno.vpn.util.Utils
import de.blinkt.openvpn.core.ICSOpenVPNApplication

class UStreamApplication : ICSOpenVPNApplication() {

    override fun onCreate() {
        // The base class's own setup runs first; MMKV must be initialized before any MMKV instance
        // is opened, such as the multi-process one V2RayServiceManager reads.
        super.onCreate()
        MMKV.initialize(this)
        Utils.init(this)
    }

    /**
     * Loads an app-open ad and shows it on activity. The listener is called once the ad is
     * dismissed, or when it fails to load or to show.
     */
    fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        // Each call requests a new ad; load failure, dismissal and show failure each end in one
        // listener call, so the caller resumes whether or not an ad appears.
        AppOpenAd.load(this, Utils.ad_AppOpen, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        onShowAdCompleteListener.onShowAdComplete()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        onShowAdCompleteListener.onShowAdComplete()
                    }
                })
                ad.show(activity)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                onShowAdCompleteListener.onShowAdComplete()
            }
        })
    }

    fun interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }
}
