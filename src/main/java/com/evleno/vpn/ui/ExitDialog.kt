/*
 * Asks the user to confirm a disconnect and shows a native ad in the dialog's placeholder, with
 * the message chosen by isMain. On confirm with isMain, it only raises
 * ICSOpenVPNApplication.abortConnection and closes. Otherwise it stores the chosen server in the
 * connection_data preferences, raises the same flag and finishes the host activity. Each refreshAd
 * call starts a new ad load. Its callback destroys the ad being replaced and keeps the new one in
 * currentNativeAd, which destroyNative releases.
 */
package com.evleno.vpn.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.evleno.vpn.R
import com.evleno.vpn.models.Server
import com.evleno.vpn.util.Utils
import de.blinkt.openvpn.core.ICSOpenVPNApplication

/**
 * isMain picks both the message and what confirming does; from is stored verbatim under the isfrom
 * key when a new server is set.
 */
class ExitDialog(private val activity: Activity, private val isMain: Boolean, private val objServer: Server, private val from: String) : Dialog(activity) {
    private lateinit var btnyes: Button
    private lateinit var btnno: Button
    private lateinit var confirmBody: TextView
    /**
     * The ad now shown in the placeholder, or null; it is owned here and must be destroyed when
     * replaced or when the dialog is no longer used.
     */
    private var currentNativeAd: NativeAd? = null
    init {
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.exit_dialog)
        initControls()
        setCancelable(false)
    }

    /**
     * A second call does nothing, because the field is cleared after the first destroy.
     */
    fun destroyNative() {
        if (currentNativeAd != null) {
            currentNativeAd!!.destroy();
            currentNativeAd = null
        }
    }

    private fun initControls() {
        btnyes = findViewById(R.id.btn_yes)
        btnno = findViewById(R.id.btn_no)
        confirmBody = findViewById(R.id.confirmBody)

        if (isMain) {
            confirmBody.text = activity.getString(R.string.disconnect_current_connection)
        } else {
            confirmBody.text = activity.getString(R.string.disconnect_current_connection_set_new)
        }

        //ads
        refreshAd()

        btnyes.setOnClickListener {
            if (isMain) {
                ICSOpenVPNApplication.abortConnection = true
                dismiss()
            } else {
                dismiss()
                // dismiss() runs first so the dialog is off screen before setServer finishes the
                // host activity.
                setServer()
            }
        }

        btnno.setOnClickListener {
            dismiss()
            // Starts a fresh load after closing, so the next show of this same dialog instance
            // displays a new ad.
            refreshAd()
        }
    }

    /**
     * Saves the chosen server, raises the abort flag and closes the activity with a slide
     * animation; overridePendingTransition must follow finish() directly to affect this exit.
     */
    private fun setServer() {
        // apply() writes to disk in the background, but the new values are readable in memory at
        // once. These keys must match the reader's keys and those in ExitDialogPrem.
        activity.getSharedPreferences("connection_data", Context.MODE_PRIVATE).edit().apply {
            putString("id", objServer.GetID())
            putString("city", objServer.GetCountry())
            putString("country", objServer.GetCountry())
            putString("image", objServer.GetImage())
            putString("Username", objServer.username)
            putString("Password", objServer.password)

            putString("TrojanAddress", objServer.trojanAddress)
            putString("TrojanPort", objServer.trojanPort)
            putString("TrojanPassword", objServer.trojanPassword)

            putString("isfrom", from)
        }.apply()
        ICSOpenVPNApplication.abortConnection = true
        activity.finish();
        activity.overridePendingTransition(
            R.anim.anim_slide_in_left,
            R.anim.anim_slide_out_right
        );
    }

    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {

        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline
        // Both !! operators here throw if the ad has no media content, so this layout requires
        // every ad to carry media.
        adView.mediaView!!.setMediaContent(nativeAd.mediaContent!!)

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAd.icon == null) {
            // GONE removes the icon's space, whereas the rating and advertiser below use INVISIBLE
            // and keep theirs, so the layout does not shift.
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // Registers the ad with the view only after all asset views are assigned, so the SDK can
        // handle clicks and impressions on them.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad.
        val vc = nativeAd.mediaContent!!.videoController

        if (vc.hasVideoContent()) {

            // Pass a VideoLifecycleCallbacks object to the VideoController.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }
    }

    private fun refreshAd() {

        val builder = AdLoader.Builder(activity, Utils.ad_Native)

        builder.forNativeAd {

            // An ad that arrives after the activity is gone or being recreated is destroyed at
            // once instead of being attached to a dead window.
            if (activity.isDestroyed || activity.isFinishing || activity.isChangingConfigurations) {
                it.destroy()
                return@forNativeAd
            }
            // Destroy the previous ad before replacing it.
            if (currentNativeAd != null) {
                currentNativeAd!!.destroy()
            }
            currentNativeAd = it
            val frameLayout =
                findViewById<FrameLayout>(R.id.fl_adplaceholder)
            // Inflated without a parent; after removeAllViews, addView attaches it, so the
            // placeholder holds only the newest ad view.
            val adView = layoutInflater
                .inflate(R.layout.ad_unified, null) as NativeAdView
            populateNativeAdView(it, adView)
            frameLayout.removeAllViews()
            frameLayout.addView(adView)

        }

        // Video ads start with sound on.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(false)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        builder.withNativeAdOptions(adOptions)

        // Load failures are ignored, which leaves any ad already in the placeholder as it is.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }).build()

        // Each call issues one request, and the result arrives asynchronously in the forNativeAd
        // callback above.
        adLoader.loadAd(AdRequest.Builder().build())
    }
}
