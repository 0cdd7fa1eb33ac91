/*
 * Dialog button handler that opens this app's store listing. The market scheme is tried first, so
 * an installed store app handles it; with none, ActivityNotFoundException switches to the web
 * listing for the same package, taken at run time from the activity.
 */
package com.evleno.vpn.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of this app, falling back to the web page when no app handles the market
 * scheme.
 */
class RateUsListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
            ))
        } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }
}
