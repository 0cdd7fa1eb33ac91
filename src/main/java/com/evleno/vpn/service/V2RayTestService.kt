/*
 * Runs real-ping measurements in the background for configs sent in start intents. onCreate sets
 * the Go context and initialises libv2ray with the user asset path before any test can run. With
 * key 7, the second element of the "content" pair is measured on a pool of 10 threads, and the
 * result is sent to the UI paired with the first element. With key 72, every running measurement
 * is cancelled.
 */
package com.evleno.vpn.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.evleno.vpn.util.MessageUtil
import com.evleno.vpn.util.SpeedtestUtil
import com.evleno.vpn.util.VUtils
import go.Seq
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import libv2ray.Libv2ray

class V2RayTestService : Service() {
    /**
     * The pool is created on first use. The scope gets its own Job, so cancelChildren stops the
     * running measurements but leaves the scope usable for later ones.
     */
    private val realTestScope by lazy { CoroutineScope(Executors.newFixedThreadPool(10).asCoroutineDispatcher()) }

    override fun onCreate() {
        super.onCreate()
        Seq.setContext(this)
        Libv2ray.initV2Env(VUtils.userAssetPath(this))
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getIntExtra("key", 0)) {
            // measure the real ping of the given config
            7 -> {
                val content = intent.getSerializableExtra("content") as Pair<String, String>
                realTestScope.launch {
                val result = SpeedtestUtil.realPing(content.second)

                    // 71: measurement result for the UI
                    MessageUtil.sendMsg2UI(this@V2RayTestService, 71,
                        Pair(content.first, result))
                }
            }

            // cancel all running measurements
            72 -> {
                realTestScope.coroutineContext[Job]?.cancelChildren()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }
}
