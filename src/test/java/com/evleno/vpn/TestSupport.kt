/*
 * Helpers the Robolectric tests share. resetState comes first, clearing static fields and
 * VpnStatus listeners that earlier tests leave in this JVM. registerOpenVpnBinder follows before a
 * screen is built, so that a bind to OpenVPNService gets a binder. waitUntil is how tests wait,
 * because posted main-thread work only runs when the main looper is idled.
 */
package com.evleno.vpn

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.evleno.vpn.backend.BackendServer
import com.evleno.vpn.util.Utils
import com.evleno.vpn.service.TimerService
import com.evleno.vpn.util.VUtils
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: the backend replacement, Android's service binding, waiting on the main looper. */
object TestSupport {
    /**
     * Fetched on every access rather than cached, since Robolectric gives each test a new
     * application.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Clears the static state that earlier tests' screens and services leave in this JVM. */
    fun resetState() {
        ICSOpenVPNApplication.connection_status = 0
        ICSOpenVPNApplication.abortConnection = false
        LaunchVPN.isOpenCreate = false
        // Screens that earlier tests left open are still listening; Android would have stopped them.
        (VpnStatus::class.java.getDeclaredField("stateListeners").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        // Runs after the listeners are cleared, so no screen from an earlier test hears this
        // reset.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
        TimerService.isServiceRunning = false
        TimerService.isCountRunning = false
        VUtils.setAllowToPing(false)
    }

    /** Starts the backend replacement on a free port and points Utils' URLs at it. */
    fun startBackend(): BackendServer {
        // Port 0 lets the OS pick a free port; baseUrl then reads the port that was actually
        // bound.
        val backend = BackendServer(0)
        backend.start()
        Utils.LoginUrl = backend.baseUrl + "/login"
        Utils.FreeTrialUrl = backend.baseUrl + "/freetrial"
        return backend
    }

    /** Stores the backend's server lists (servers.json "login", changed by [edit]) as the launcher does. */
    fun storeServerLists(edit: (JSONObject) -> Unit = {}) {
        val json = JSONObject(javaClass.getResource("/com/evleno/vpn/backend/servers.json")!!.readText())
        Utils.writejson(app, json.getJSONObject("login").also(edit).toString())
    }

    /** Hands out OpenVPNService's binder for its START_SERVICE intent, as Android does. */
    fun registerOpenVpnBinder(): OpenVPNService {
        val service = Robolectric.buildService(OpenVPNService::class.java).create().get()
        val intent = Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        // Only an intent equal to this one receives the binder, so the action must match what the
        // app binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, OpenVPNService::class.java), service.onBind(intent))
        return service
    }

    /** Runs the main looper until [done] holds, failing after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        // Idling comes before each check, so work that was already posted runs first. The 50 ms
        // sleeps let background threads post; with the default 10000 ms that is about 200 rounds
        // before fail throws.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(50)
        }
    }
}
