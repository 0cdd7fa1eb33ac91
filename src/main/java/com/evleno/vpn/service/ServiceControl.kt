/*
 * Lets a service hand itself out, start or stop, and answer a per-socket protect request with a
 * Boolean.
 */
package com.evleno.vpn.service

import android.app.Service
import android.content.pm.PackageManager

interface ServiceControl {
    fun getService(): Service
    @Throws(PackageManager.NameNotFoundException::class)
    fun startService()
    fun stopService()
    fun vpnProtect(socket: Int): Boolean
}
