/*
 * Process-wide owner of the single V2Ray core. The service hands in its ServiceControl through
 * setServiceControl; startV2rayPoint and stopV2rayPoint reach it through that soft reference and
 * return silently when it is unset or cleared. Starting registers a broadcast receiver and builds
 * the config from the server MMKV stores as selected; stopping halts the core and unregisters the
 * receiver.
 */
package com.evleno.vpn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.evleno.vpn.dto.V2rayConfig
import com.evleno.vpn.util.MessageUtil
import com.evleno.vpn.util.MmkvManager
import com.evleno.vpn.util.VUtils
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import go.Seq
import libv2ray.Libv2ray
import java.lang.ref.SoftReference

/**
 * Runs the V2Ray core for V2RayProxyOnlyService: a socks inbound on 127.0.0.1:10808 in front of
 * the selected server's outbound. Answers the screens with 31/32 on start and 41 on stop.
 */
object V2RayServiceManager {
    private val v2rayPoint = Libv2ray.newV2RayPoint()
    private val mMsgReceive = ReceiveMessageHandler()
    /**
     * Soft, so the manager does not keep the service alive; every use re-reads it and may find
     * null.
     */
    private var serviceControl: SoftReference<ServiceControl>? = null

    fun setServiceControl(value: SoftReference<ServiceControl>) {
        serviceControl = value
    }

    fun startV2Ray(context: Context) {
        val intent = Intent(context.applicationContext, V2RayProxyOnlyService::class.java)
        // Only launches the service; nothing here starts the core.
        context.startService(intent)
    }

    /**
     * Does nothing while the point already runs. A missing server or a core that cannot start
     * answers 32 and stops the service.
     */
    fun startV2rayPoint() {
        val service = serviceControl?.get()?.getService() ?: return
        if (v2rayPoint.isRunning) {
            return
        }
        // The Go bindings need the app context before the first call into the core; initV2Env
        // points the core at the app's asset directory.
        Seq.setContext(service.applicationContext)
        Libv2ray.initV2Env(VUtils.userAssetPath(service))

        // Not exported, so only this app's broadcasts reach it; it stays registered until
        // stopV2rayPoint.
        ContextCompat.registerReceiver(service, mMsgReceive,
            IntentFilter("com.evleno.vpn.action.service"), ContextCompat.RECEIVER_NOT_EXPORTED)

        try {
            // Multi-process mode, so a selection saved by another process of the app is seen here.
            val guid = MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)
                .decodeString(MmkvManager.KEY_SELECTED_SERVER).orEmpty()
            val outbound = MmkvManager.decodeServerConfig(guid)?.outboundBean
                ?: throw IllegalStateException("no selected server")
            // Only one inbound and the stored outbound are written, so the core has no other
            // outbound to send traffic to.
            val config = V2rayConfig(
                inbounds = listOf(
                    V2rayConfig.InboundBean(
                        tag = "socks",
                        port = 10808,
                        protocol = "socks",
                        listen = "127.0.0.1",
                        settings = mapOf("auth" to "noauth", "udp" to true)
                    )
                ),
                outbounds = listOf(outbound)
            )
            v2rayPoint.configureFileContent = Gson().toJson(config)
            v2rayPoint.runLoop(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Checked after the try, so both a thrown error and a core that did not come up end in the
        // failure branch.
        if (v2rayPoint.isRunning) {
            MessageUtil.sendMsg2UI(service, 31, "")
        } else {
            MessageUtil.sendMsg2UI(service, 32, "")
            serviceControl?.get()?.stopService()
        }
    }

    fun stopV2rayPoint() {
        val service = serviceControl?.get()?.getService() ?: return
        // Stopping is skipped when the core is idle, but the stop message is still sent.
        if (v2rayPoint.isRunning) {
            try {
                v2rayPoint.stopLoop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        MessageUtil.sendMsg2UI(service, 41, "")
        try {
            service.unregisterReceiver(mMsgReceive)
        } catch (e: Exception) {
            // not registered: the point never started
        }
    }

    private class ReceiveMessageHandler : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val context = ctx ?: return
            // A null intent, or one without key, gives null or 0, which no branch handles.
            when (intent?.getIntExtra("key", 0)) {
                // register: tell the screen whether the core runs
                1 -> {
                    if (v2rayPoint.isRunning) {
                        MessageUtil.sendMsg2UI(context, 11, "")
                    } else {
                        MessageUtil.sendMsg2UI(context, 12, "")
                    }
                }
                // stop
                4 -> {
                    serviceControl?.get()?.stopService()
                }
            }
        }
    }
}
