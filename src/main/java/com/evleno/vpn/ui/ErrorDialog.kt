/*
 * Shows a modal error dialog with a transparent background and no title, which closes only through
 * its OK button.
 */
package com.evleno.vpn.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import com.evleno.vpn.R

class ErrorDialog(private val activity: Activity) : Dialog(activity) {
    private lateinit var btnok: Button

    init {
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.error_dialog)
        initControls()
        // Back press and outside taps are ignored, so the OK button is the only way to close the
        // dialog.
        setCancelable(false)
    }

    private fun initControls() {
        btnok = findViewById(R.id.btn_ok)

        btnok.setOnClickListener {
            dismiss()

        }
    }
}
