/*
 * Drives MainActivity under Robolectric through a Stealth connection and checks what it leaves
 * behind. openMain stores a loopback Trojan server in preferences, wires the OpenVPN binder and
 * builds the screen. connect taps the button, grants the VPN request and runs the
 * V2RayProxyOnlyService the screen queued, because Robolectric never runs started services by
 * itself. Tests read the core's configuration through V2RayServiceManager's private static
 * v2rayPoint and push service messages through MessageUtil. Static state outlives each test in
 * this JVM, so openMain begins with TestSupport.resetState and stopAll tears down whatever screen
 * and core a test left.
 */
package com.evleno.vpn

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.TestSupport.waitUntil
import com.evleno.vpn.dto.EConfigType
import com.evleno.vpn.dto.ServerConfig
import com.evleno.vpn.dto.V2rayConfig.OutboundBean.OutSettingsBean.ServersBean
import com.evleno.vpn.dto.V2rayConfig.OutboundBean.StreamSettingsBean
import com.evleno.vpn.service.TimerService
import com.evleno.vpn.service.V2RayProxyOnlyService
import com.evleno.vpn.service.V2RayServiceManager
import com.evleno.vpn.service.V2RayTestService
import com.evleno.vpn.ui.MainActivity
import com.evleno.vpn.util.MessageUtil
import com.evleno.vpn.util.MmkvManager
import com.evleno.vpn.util.Utils
import com.evleno.vpn.util.VUtils
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import libv2ray.V2RayPoint
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket

/** The main screen connects and disconnects over Stealth (V2Ray Trojan, TCP setting). */
@RunWith(RobolectricTestRunner::class)
class StealthTest {
    private lateinit var main: MainActivity
    /**
     * The core service that connect built from the screen's start intent, or null when none is
     * running. The disconnect test clears it itself so that stopAll does not destroy it a second
     * time.
     */
    private var core: ServiceController<V2RayProxyOnlyService>? = null
    private val statusView get() = main.findViewById<TextView>(R.id.tv_message_bottom_text)
    private val status get() = statusView.text.toString()
    /**
     * Reflection reaches the private field on every read; get(null) works because the field is
     * static. A renamed field fails with NoSuchFieldException instead of giving a wrong value.
     */
    private val point get() = V2RayServiceManager::class.java.getDeclaredField("v2rayPoint")
        .apply { isAccessible = true }.get(null) as V2RayPoint

    /**
     * Returns the ActivityController through run and also, so a test can cycle the screen's
     * lifecycle. The port is stored as text, and automaticEntryAsksForServerSelection passes the
     * text "null" instead of a number.
     */
    private fun openMain(port: String = "4443") = run {
        TestSupport.resetState()
        Utils.saveisTCP(app, true)
        Utils.saveStringbyKey(app, "60", Utils.ad_one_time)
        // commit writes synchronously, so the screen built a few lines below already finds the
        // city, address, port and password under connection_data.
        app.getSharedPreferences("connection_data", 0).edit().putString("city", "Germany")
            .putString("TrojanAddress", "127.0.0.1").putString("TrojanPort", port)
            .putString("TrojanPassword", "trojan-free1").putString("isfrom", "1").commit()
        // Registered before setup so that a bind by the screen to OpenVPNService's START_SERVICE
        // intent gets that service's binder.
        TestSupport.registerOpenVpnBinder()
        Robolectric.buildActivity(MainActivity::class.java).setup().also {
            main = it.get()
            waitUntil("the ready status") { status == "Ready To Connect" }
        }
    }

    /**
     * Robolectric queues every service start, and nextStartedService removes one per call. It
     * gives null on an empty queue, which ends the sequence. Starts of other services are consumed
     * on the way, and the result is null when the core was never started.
     */
    private fun coreStart() = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component?.className == V2RayProxyOnlyService::class.java.name }

    /** Taps connect, grants the VPN permission, runs the started core service; returns the texts shown. */
    private fun connect(): Set<String> {
        // The final wait only sees the last text, so every text the status view takes on the way
        // is kept here. The listener stays attached for the rest of the test.
        val seen = mutableSetOf<String>()
        statusView.doAfterTextChanged { seen += it.toString() }
        // With a prepare intent set, VpnService.prepare reports that permission is still needed,
        // so the screen must launch the request that is answered below.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        main.findViewById<View>(R.id.imgbtn_connection).performClick()
        val ask = shadowOf(main).nextStartedActivity
        assertEquals("android.net.vpn.PREPARE", ask.action)
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null)
        // The !! fails the test when the screen queued no core start; the service then runs
        // onCreate and onStartCommand with flags 0 and start id 1.
        core = Robolectric.buildService(V2RayProxyOnlyService::class.java, coreStart()!!).create().startCommand(0, 1)
        waitUntil("the connected status") { status == "Connected via Stealth" }
        return seen
    }

    @After
    fun stopAll() {
        if (::main.isInitialized) main.thread.interrupt()
        core?.destroy()
    }

    @Test
    fun connectStartsCoreWithChosenServer() {
        openMain()
        // The status ends at "Connected via Stealth", so "Please Wait..." can only be found in the
        // set that connect collected.
        assertTrue(connect().contains("Please Wait..."))
        val config = JSONObject(point.configureFileContent)
        val inbound = config.getJSONArray("inbounds").getJSONObject(0)
        assertEquals("socks 127.0.0.1 10808",
            "${inbound["protocol"]} ${inbound["listen"]} ${inbound["port"]}")
        val server = config.getJSONArray("outbounds").getJSONObject(0)
            .getJSONObject("settings").getJSONArray("servers").getJSONObject(0)
        // These are the values openMain stored. The port was saved as the text "4443", and the
        // string template lets the check pass whether the configuration holds it as a number or as
        // a string.
        assertEquals("127.0.0.1 trojan-free1 4443",
            "${server["address"]} ${server["password"]} ${server["port"]}")
    }

    @Test
    fun automaticEntryAsksForServerSelection() {
        openMain("null")
        main.findViewById<View>(R.id.imgbtn_connection).performClick()
        assertEquals("Please try again after server selection", ShadowToast.getTextOfLatestToast())
        assertNull(coreStart())
        Thread.sleep(700) // let a poll tick show the status
        // The sleep passes in real time, and only idling the main looper then runs what was posted
        // meanwhile, so the status read below reflects it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ready To Connect", status)
    }

    @Test
    fun disconnectThroughExitDialogStopsCore() {
        val screen = openMain()
        connect()
        screen.pause().stop().restart().start().resume() // onStart resets the status; message 1 -> 11
        waitUntil("the service's answer") { ICSOpenVPNApplication.connection_status == 2 }
        main.findViewById<View>(R.id.imgbtn_connection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil("message 4 to stop the service") { shadowOf(core!!.get()).isStoppedBySelf }
        // Robolectric does not destroy a service that stopped itself, so the test does it, then
        // clears core so that stopAll skips it.
        core!!.destroy()
        core = null
        assertFalse(point.isRunning)
        waitUntil("the ready status") { status == "Ready To Connect" }
    }

    @Test
    fun receiverMapsServiceMessagesToStatus() {
        openMain()
        main.thread.interrupt()
        // Each pair is a message key and the allow-to-ping flag set before it. Traced: 11 gives 2,
        // 12 gives 0, 31 with ping allowed gives 1, 32 gives 0, 31 without ping gives 2 and 41
        // gives 0, so for key 31 only the flag changes the result.
        val keys = listOf(11 to false, 12 to false, 31 to true, 32 to false, 31 to false, 41 to false)
        assertEquals(listOf(2, 0, 1, 0, 2, 0), keys.map { (key, ping) ->
            VUtils.setAllowToPing(ping)
            MessageUtil.sendMsg2UI(app, key, "")
            // The broadcast reaches the screen's receiver only when the main looper is idled, so
            // connection_status is read after each message has been handled.
            shadowOf(Looper.getMainLooper()).idle()
            ICSOpenVPNApplication.connection_status
        })
    }

    @Test
    fun storedTrojanConfigAndSelectedServer() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).get()
        screen.clearStorage()
        screen.setTROJANServer("Germany", "10.0.0.5", "pw", 443)
        val store = MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)
        val guid = store.decodeString(MmkvManager.KEY_SELECTED_SERVER)!!
        val stored = MmkvManager.decodeServerConfig(guid)!!
        assertEquals("Germany", stored.remarks)
        assertEquals("trojan", stored.outboundBean!!.protocol)
        assertEquals(ServersBean("10.0.0.5", "pw", 443), stored.outboundBean!!.settings!!.servers!![0])
        assertEquals(StreamSettingsBean("ws", "tls", StreamSettingsBean.WsSettingsBean(""),
            StreamSettingsBean.TlsSettingsBean(allowInsecure = true)), stored.outboundBean!!.streamSettings)
        // a further server gets its own guid and leaves the selection alone
        val other = MmkvManager.encodeServerConfig("", ServerConfig.create(EConfigType.TROJAN))
        assertNotEquals(guid, other)
        assertNotNull(MmkvManager.decodeServerConfig(other))
        assertEquals(guid, store.decodeString(MmkvManager.KEY_SELECTED_SERVER))
    }

    @Test
    fun testServiceAnswersDelaysAndSurvivesCancel() {
        val answers = mutableMapOf<Any?, Any?>()
        ContextCompat.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                if (i.getIntExtra("key", 0) == 71) (i.getSerializableExtra("content") as Pair<*, *>).let { answers += it }
            }
        }, IntentFilter("com.evleno.vpn.action.activity"), ContextCompat.RECEIVER_NOT_EXPORTED)
        val up = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Binding a port and closing it at once leaves a port with no listener, so a connection to
        // it is refused.
        val down = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).apply { close() }.localPort
        fun ask(key: Int, id: String = "", port: Int = 0) = Intent(app, V2RayTestService::class.java)
            .putExtra("key", key).putExtra("content", id to
                """{"outbounds":[{"settings":{"servers":[{"address":"127.0.0.1","port":$port}]}}]}""")
        // The service is built once; the later requests reuse this instance through withIntent,
        // with start ids 2 to 4.
        val test = Robolectric.buildService(V2RayTestService::class.java, ask(7, "up", up.localPort)).create().startCommand(0, 1)
        test.withIntent(ask(7, "down", down)).startCommand(0, 2)
        waitUntil("both answers") { answers.size == 2 }
        assertTrue(answers["up"] as Long >= 0)
        assertEquals(-1L, answers["down"])
        test.withIntent(ask(72)).startCommand(0, 3)
        test.withIntent(ask(7, "again", up.localPort)).startCommand(0, 4)
        waitUntil("an answer after the cancel") { "again" in answers } // 72 leaves the service usable
        up.close()
    }
}
