/*
 * Blocking check: the connect waits up to 3000 ms, and Android forbids this network call on the
 * main thread, so it belongs on a worker. Any failure, timeout included, counts as down; use
 * closes the socket either way.
 */
package com.evleno.vpn.ui

import android.content.Context
import com.evleno.vpn.util.MessageUtil
import com.evleno.vpn.util.VUtils
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Checks that the local inbound of the V2Ray service answers. Success sends 31, which the screen
 * shows as connected since the ping flag is already cleared; failure stops the service and sends 32.
 */
fun pingTask(context: Context, port: Int) {
    try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 3000) }
        MessageUtil.sendMsg2UI(context, 31, "")
    } catch (e: Exception) {
        VUtils.stopVService(context)
        MessageUtil.sendMsg2UI(context, 32, "")
    }
}
