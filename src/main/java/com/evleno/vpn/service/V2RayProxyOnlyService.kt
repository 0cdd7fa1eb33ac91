/*
 * A sticky service that registers itself with V2RayServiceManager as its ServiceControl in
 * onCreate. It starts the V2Ray point on every start command and stops it on destroy. vpnProtect
 * always returns true, startService does nothing, and stopService only calls stopSelf. The base
 * context is wrapped with the locale from VUtils.
 */
package com.evleno.vpn.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.evleno.vpn.util.MyContextWrapper
import com.evleno.vpn.util.VUtils
import java.lang.ref.SoftReference

class V2RayProxyOnlyService : Service(), ServiceControl {
    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.setServiceControl(SoftReference(this))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        V2RayServiceManager.startV2rayPoint()
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        V2RayServiceManager.stopV2rayPoint()
    }

    override fun startService() {
    }

    override fun stopService() {
        stopSelf()
    }

    override fun vpnProtect(socket: Int): Boolean {
        return true
    }


    override fun getService(): Service {
        return this
    }


    override fun attachBaseContext(newBase: Context?) {
        // If newBase is null, null is passed on unwrapped.
        val context = newBase?.let {
            MyContextWrapper.wrap(newBase, VUtils.getLocale(it))
        }
        super.attachBaseContext(context)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
