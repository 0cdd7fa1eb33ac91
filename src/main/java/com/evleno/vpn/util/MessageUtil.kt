/*
 * Sends a broadcast Intent with one of two fixed actions, one for the screens and one for the
 * service, carrying a message number and a Serializable payload. The two public methods differ
 * only in the action, so a receiver chooses its side by the action it registers for.
 */
package com.evleno.vpn.util

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * Broadcasts between the screens and the V2Ray service, kept inside this package. The extras are
 * "key" (the message number) and "content".
 */
object MessageUtil {

    fun sendMsg2UI(ctx: Context, what: Int, content: Serializable) {
        sendMsg(ctx, "com.evleno.vpn.action.activity", what, content)
    }

    fun sendMsg2Service(ctx: Context, what: Int, content: Serializable) {
        sendMsg(ctx, "com.evleno.vpn.action.service", what, content)
    }

    private fun sendMsg(ctx: Context, action: String, what: Int, content: Serializable) {
        val intent = Intent()
        intent.action = action
        // Setting the package limits delivery to this app's own receivers; without it, any app
        // registered for the action would also receive the payload.
        intent.setPackage(ctx.packageName)
        intent.putExtra("key", what)
        intent.putExtra("content", content)
        ctx.sendBroadcast(intent)
    }
}
