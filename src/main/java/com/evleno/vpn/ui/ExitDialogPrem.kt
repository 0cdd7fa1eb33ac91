/*
 * Asks the user to confirm a disconnect using caller-supplied text and shows no ad. Confirming
 * with isMain raises ICSOpenVPNApplication.abortConnection and closes. Otherwise it writes the
 * given server into the connection_data preferences and finishes the host activity.
 */
package com.evleno.vpn.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.evleno.vpn.R
import com.evleno.vpn.models.Server
import de.blinkt.openvpn.core.ICSOpenVPNApplication

/**
 * body is shown exactly as given; from is saved verbatim under the isfrom key.
 */
class ExitDialogPrem(private val activity: Activity, private val body: String, private val isMain: Boolean, private val objServer: Server, private val from: String) : Dialog(activity) {
    private lateinit var btnyes: Button
    private lateinit var btnno: Button
    private lateinit var confirmBody: TextView
    init {
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.exit_dialog_prem)
        initControls()
        setCancelable(false)
    }

    private fun initControls() {
        btnyes = findViewById(R.id.btn_yes)
        btnno = findViewById(R.id.btn_no)
        confirmBody = findViewById(R.id.confirmBody)

        confirmBody.text = body

        btnyes.setOnClickListener {
            if (isMain) {
                ICSOpenVPNApplication.abortConnection = true
                dismiss()
            } else {
                // Closing first keeps the dialog from staying attached to the activity that
                // setServer is about to finish.
                dismiss()
                setServer()
            }
        }

        // Declining only closes the dialog; unlike ExitDialog, nothing is reloaded.
        btnno.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Writes the same keys as ExitDialog.setServer, then raises the abort flag, finishes the
     * activity and sets the slide animation, which must follow finish() to apply to this exit.
     */
    private fun setServer() {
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
}
