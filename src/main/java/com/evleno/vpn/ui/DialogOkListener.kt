/*
 * Click handler that closes the dialog, whichever button was pressed.
 */
package com.evleno.vpn.ui

import android.content.DialogInterface

class DialogOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
