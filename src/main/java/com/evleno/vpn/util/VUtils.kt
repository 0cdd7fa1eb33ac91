/*
 * Small helpers for the V2Ray side: a volatile ping flag, a stop request sent as a broadcast
 * through MessageUtil, the device's first locale, and the private directory for the core's data
 * files.
 */
package com.evleno.vpn.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object VUtils {

    // Set by MainActivity just before the V2Ray service starts; the first poll that sees it clears
    // it and launches one pingTask.
    @Volatile
    private var allowToPing = false

    /**
     * The flag is volatile, so a value set on another thread is seen here without locking.
     */
    fun isAllowToPing(): Boolean = allowToPing

    fun setAllowToPing(value: Boolean) {
        allowToPing = value
    }

    /**
     * Asks the running V2Ray service to stop (message 4). Nothing happens when it is not running.
     */
    fun stopVService(context: Context) {
        MessageUtil.sendMsg2Service(context, 4, "")
    }

    fun getLocale(context: Context): Locale {
        // Takes the first of the configured locales; the !! requires that list to have at least
        // one entry.
        return ConfigurationCompat.getLocales(context.resources.configuration)[0]!!
    }

    /**
     * Directory the core reads its data files from; created on first use.
     */
    fun userAssetPath(context: Context): String {
        return context.getDir("assets", Context.MODE_PRIVATE).absolutePath
    }
}
