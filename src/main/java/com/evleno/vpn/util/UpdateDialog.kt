/*
 * A dialog with no title on a transparent window, inflated from update_dialog. Its text is set in
 * code, and its single button closes the dialog and opens InAppBillingActivity with a
 * slide-in-from-the-right animation. It keeps the activity that opened it, so that it can start
 * the purchase screen from there.
 */
package com.evleno.vpn.util

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.evleno.vpn.R
import com.evleno.vpn.ui.InAppBillingActivity

/**
 * Tells a free user that Safeguard is a premium feature. The button opens the purchase screen.
 */
class UpdateDialog(private val activity: Activity) : Dialog(activity) {
    private lateinit var tvUpdateMsg: TextView
    private lateinit var btnUpgrade: Button
    init {
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.update_dialog)
        initControls()
    }

    private fun initControls() {
        tvUpdateMsg = findViewById(R.id.tv_update_msg)
        btnUpgrade = findViewById(R.id.btn_upgrade)
        tvUpdateMsg.text = "Safeguard is a premium feature. Upgrade to premium to use it."
        btnUpgrade.setOnClickListener {
            // Dismissing first keeps the dialog from still covering the activity when the user
            // comes back from the purchase screen.
            dismiss()
            activity.startActivity(Intent(activity, InAppBillingActivity::class.java))
            activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
        }
    }
}
