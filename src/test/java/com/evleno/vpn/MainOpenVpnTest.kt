/*
 * Drives the main screen through Robolectric activity and service lifecycles, with a local
 * ServerSocket acting as the VPN remote, and checks status texts, dialogs, timers and the free
 * user's limit banner. open() resets shared state and stores login, protocol, the one-time and
 * reward minutes and an encrypted UDP config aimed at the socket. It then registers the OpenVPN
 * binder and builds MainActivity. tapConnect() replays what Android would do by starting LaunchVPN
 * and handing the recorded start intent to OpenVPNService. Tests that stop the engine accept its
 * connection on the socket and expect end of stream. The last tests call ConfigParser,
 * DynamicCountdownTimer and TimerService directly.
 */
package com.evleno.vpn

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.TestSupport.waitUntil
import com.evleno.vpn.service.TimerService
import com.evleno.vpn.ui.*
import com.evleno.vpn.util.DynamicCountdownTimer
import com.evleno.vpn.util.Utils
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.*
import java.io.StringReader
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** The main screen's OpenVPN path (UDP setting) with the engine stand-in, its timers and the free user's banner. */
@RunWith(RobolectricTestRunner::class)
class MainOpenVpnTest {
    /**
     * Port 0 lets the system pick a free port. Only the disconnect tests accept a connection on
     * it, and tearDown closes it.
     */
    private val remote = ServerSocket(0)
    private lateinit var vpn: OpenVPNService
    /**
     * Nullable so closeMain can run before any screen exists and again after one is gone; main
     * throws until open() has set it.
     */
    private var ctl: ActivityController<MainActivity>? = null
    private val main get() = ctl!!.get()
    /**
     * Read anew on every call because waitUntil polls it; the format is HH:MM:SS, as the
     * assertions below show.
     */
    private val timerText get() = main.findViewById<TextView>(R.id.tv_timer).text.toString()

    private fun closeMain() {
        // Interrupting the screen's status-polling thread before pause and stop keeps an old
        // screen's loop from running into the next screen that open() builds.
        ctl?.run { get().thread.interrupt(); pause().stop() }
        ctl = null
    }

    @After fun tearDown() {
        closeMain()
        remote.close()
    }

    /** The main screen with a server chosen and a UDP config whose remote is 127.0.0.1:[port]. */
    private fun open(login: Boolean, port: Int = remote.localPort) {
        // yesInExitDialogStopsEngine calls open twice in one test, so the earlier screen must be
        // closed first.
        closeMain()
        TestSupport.resetState()
        Utils.rewardgranted = false
        Utils.saveislogin(app, login)
        Utils.saveisTCP(app, false)
        // These are minutes. 60 shows as 01:00:00 in the limit test, and one watched ad adds the
        // 30 reward minutes: 60 + 30 = 90.
        Utils.saveStringbyKey(app, "60", Utils.ad_one_time)
        Utils.saveStringbyKey(app, "30", Utils.ad_reward_time)
        app.getSharedPreferences("connection_data", 0).edit().putString("city", "Germany").putString("isfrom", "1")
            .putString("file", EncryptData().encrypt("client\nproto udp\nremote 127.0.0.1 $port\n")).commit()
        ShadowVpnService.setPrepareResult(null) // the VPN permission was granted before
        // The returned service is the instance tapConnect drives with onStartCommand, so it must
        // be registered again for every new screen.
        vpn = TestSupport.registerOpenVpnBinder()
        // setup() runs create, start and resume, so the screen is ready for clicks.
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    /** The next start of [cls] (bindService is recorded as a start too: skipped). */
    private fun started(cls: Class<*>): Intent = generateSequence { shadowOf(app).nextStartedService }
        .first { it.component?.className == cls.name && it.action != OpenVPNService.START_SERVICE }

    /**
     * The first argument only labels the wait; the condition compares the bottom status text
     * exactly.
     */
    private fun waitFor(status: String) = waitUntil(status) {
        main.findViewById<TextView>(R.id.tv_message_bottom_text).text.toString() == status
    }

    /** Taps connect and runs LaunchVPN and OpenVPNService as Android would; gives the profile's UUID. */
    private fun tapConnect(): String {
        // The click only records an intent for LaunchVPN; Robolectric does not run it, so the next
        // line builds the activity from that intent.
        click(R.id.imgbtn_connection)
        val launch = shadowOf(main).nextStartedActivity
        Robolectric.buildActivity(LaunchVPN::class.java, launch).setup()
        // started() skips the records that bindService leaves, so the intent is the real start of
        // the engine.
        vpn.onStartCommand(started(OpenVPNService::class.java), 0, 1)
        // EXTRA_KEY carries the profile UUID; a missing extra fails here through !!.
        return launch.getStringExtra(LaunchVPN.EXTRA_KEY)!!
    }

    private fun connect() {
        tapConnect()
        waitFor("Connected via OpenVPN")
    }

    /**
     * Builds TimerService from the intent the main screen sent after connecting. Clearing the
     * other recorded starts lets a later started() call find only starts made after this point.
     */
    private fun startTimer() = Robolectric.buildService(TimerService::class.java, started(TimerService::class.java))
        .create().startCommand(0, 1).also { shadowOf(app).clearStartedServices() }

    @Test fun connectShowsConnectedViaOpenVpn() {
        open(login = true)
        val uuid = tapConnect()
        // The port comes from the config's remote line, which shows that the stored config reached
        // the profile.
        assertEquals("${remote.localPort}", ProfileManager.get(app, uuid).mServerPort)
        waitFor("Connected via OpenVPN")
        val button = main.findViewById<View>(R.id.imgbtn_connection).background
        // Once connected, the button's background is the disconnect drawable.
        assertEquals(R.drawable.button_disconnect, shadowOf(button).createdFromResId)
    }

    @Test fun destroyEndsStatusPolling() {
        open(login = true)
        // Captured before destroy, because ctl is set to null right after.
        val poll = main.thread
        ctl!!.pause().stop().destroy()
        ctl = null
        // The 5 s bound makes a thread that keeps running fail the assertion instead of hanging
        // the run.
        poll.join(5000)
        assertFalse(poll.isAlive)
    }

    @Test fun silentRemoteShowsErrorAndReady() {
        // The port of a socket that is closed at once has no listener, so the connect attempt gets
        // no answer.
        open(login = true, port = ServerSocket(0).run { close(); localPort })
        tapConnect()
        waitUntil("the error dialog") { ShadowDialog.getLatestDialog() is ErrorDialog }
        waitFor("Ready To Connect")
    }

    @Test fun yesInExitDialogStopsEngine() {
        // Runs once logged in, expecting ExitDialogPrem, and once as a free user, expecting
        // ExitDialog.
        for ((login, dialog) in listOf(true to ExitDialogPrem::class.java, false to ExitDialog::class.java)) {
            open(login)
            connect()
            // accept blocks until the engine opens its connection to the local socket.
            val peer = remote.accept()
            // While connected, the connection button opens the exit dialog instead of connecting.
            click(R.id.imgbtn_connection)
            val shown = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isInstance(shown))
            shown.findViewById<View>(R.id.btn_yes).performClick()
            waitFor("Ready To Connect")
            // read returns -1 only when the engine has closed its end. A connection that stays
            // open times out after 5 s and fails the test.
            peer.soTimeout = 5000
            assertEquals(-1, peer.getInputStream().read())
        }
    }

    @Test fun protocolButtonsStoreMatchingConfig() {
        open(login = false)
        // The JSON has one ovpn entry per type, and each protocol button picks the entry whose
        // type matches.
        Utils.writejson(app, """{"ovpn":[{"type":"UDP","File":"udp-conf"},{"type":"TCP","File":"tcp-conf"}]}""")
        val prefs = app.getSharedPreferences("connection_data", 0)
        for ((id, type) in listOf(R.id.btn_tcp to "TCP", R.id.btn_udp to "UDP")) {
            click(id)
            assertEquals(type, prefs.getString("file_id", ""))
            // For example "TCP" gives "tcp-conf", the File of the TCP entry, after decryption.
            assertEquals(type.lowercase() + "-conf", EncryptData().decrypt(prefs.getString("file", "")))
            assertEquals(type == "TCP", Utils.readisTCP(app))
        }
    }

    @Test fun loggedInTimerCountsUp() {
        open(login = true)
        connect()
        val timer = startTimer()
        // A logged-in user's timer counts up from zero, so two seconds show as 00:00:02.
        waitUntil("two seconds counted") { timerText == "00:00:02" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_timer).visibility)
        timer.destroy()
    }

    @Test fun freeTimeCountsDownAndStopsConnection() {
        open(login = false)
        // Replaces the 60 minutes stored by open() with 1, so the countdown starts at 00:01:00.
        Utils.saveStringbyKey(app, "1", Utils.ad_one_time)
        connect()
        val peer = remote.accept()
        // get() gives the service instance, used below to check that it stopped itself.
        val timer = startTimer().get()
        waitUntil("a minute left") { timerText == "00:01:00" }
        // idleFor moves the main looper's clock on by 10 s, so 00:01:00 becomes 00:00:50; the next
        // 50 s end the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil("50 s left") { timerText == "00:00:50" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        waitFor("Ready To Connect")
        // On reaching zero the service stops itself, and the engine is disconnected as well.
        assertTrue(shadowOf(timer).isStoppedBySelf)
        peer.soTimeout = 5000
        assertEquals(-1, peer.getInputStream().read())
    }

    @Test fun limitBannerAndWatchedAdAddTime() {
        open(login = false)
        connect()
        val timer = startTimer().get()
        // btn_premium exists only while the limit banner is inflated; after ll_close, findViewById
        // gives null.
        waitUntil("the limit banner") { main.findViewById<View>(R.id.btn_premium) != null }
        click(R.id.btn_premium)
        assertEquals(InAppBillingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(R.id.ll_close)
        assertNull(main.findViewById<View>(R.id.btn_premium))
        waitUntil("the plus button") { main.findViewById<View>(R.id.btn_plus).visibility == View.VISIBLE }
        // The free minutes are still the 60 stored by open().
        assertEquals("01:00:00", timerText)
        click(R.id.btn_plus)
        // The pause and resume round trip is what makes the screen send the next TimerService
        // start, which is read right after.
        ctl!!.pause().resume()
        timer.onStartCommand(started(TimerService::class.java), 0, 2)
        // 60 stored minutes plus the 30 reward minutes gives 90.
        assertEquals("90", Utils.readStringbyKey(app, Utils.ad_one_time))
        // A string comparison: any text from "01:29:00" upward is greater than "01:29", which
        // allows for the seconds already spent.
        waitUntil("90 min less the time spent") { timerText > "01:29" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.animation_view).visibility)
    }

    @Test fun configParserReadsRemoteAndInlineBlocks() {
        // parseConfig reads the text, and convertProfile builds the VpnProfile from it.
        fun parse(text: String) = ConfigParser().apply { parseConfig(StringReader(text)) }
        val p = parse("port 443\nproto tcp\nremote vpn.test 1195 udp\n<ca>\nCA1\nCA2\n</ca>\n<key>\nK\n</key>\n").convertProfile()
        // The remote line's own port 1195 and udp override the earlier port 443 and proto tcp.
        assertEquals(listOf("vpn.test", "1195", true), listOf(p.mServerName, p.mServerPort, p.mUseUdp))
        // Inline blocks are stored as their contents in the filename fields, with each line ending
        // in a newline.
        assertEquals("CA1\nCA2\n" to "K\n", p.mCaFilename to p.mClientKeyFilename)
        val q = parse("port 443\nproto tcp\nremote vpn.test\n").convertProfile()
        // With no port on the remote line, the port directive's 443 is used, and proto tcp leaves
        // mUseUdp false.
        assertEquals("443" to false, q.mServerPort to q.mUseUdp)
        // A config without a remote parses but fails at convertProfile, while an unclosed <ca>
        // block already fails in parseConfig.
        assertThrows(ConfigParser.ConfigParseError::class.java) { parse("client\n<ca>\nx\n</ca>\n").convertProfile() }
        assertThrows(ConfigParser.ConfigParseError::class.java) { parse("remote a\n<ca>\nx\n") }
    }

    @Test fun updateMinutesKeepsTimeSpent() {
        var left = -1L
        var finished = false
        // Starts from 10 minutes. After 4 minutes pass, updateMinutes(5) leaves 5 − 4 = 1 minute,
        // which is the 60000 ms asserted below.
        val t = DynamicCountdownTimer(10, 1000)
        t.setDynamicCountdownCallback(object : DynamicCountdownTimer.DynamicCountdownCallback {
            override fun onTick(millisUntilFinished: Long) { left = millisUntilFinished }
            override fun onFinish() { finished = true }
        })
        t.Start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        t.updateMinutes(5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60000L, left)
        // 61 s runs past the remaining minute, so onFinish must have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(finished)
    }

    @Test fun timerServiceStartAndUpdateBranches() {
        TestSupport.registerOpenVpnBinder()
        // The static flag is cleared because earlier tests in the same process may have left it
        // set.
        TimerService.isCountRunning = false
        fun free(state: String, minutes: Int) = Intent().putExtra(TimerService.ACCOUNT_TYPE, "FREE")
            .putExtra(TimerService.SERVICE_STATE, state).putExtra(TimerService.LIKE_TIME, minutes)
        // Broadcasts without a time string are recorded as "anim", so the order of number and
        // animation updates can be compared.
        fun shown() = shadowOf(app).broadcastIntents.filter { it.action == TimerService.TIMER_UPDATED }
            .map { it.getStringExtra(TimerService.TIME_EXTRA_STR) ?: "anim" }
        // An UPDATE before any START broadcasts nothing.
        val c = Robolectric.buildService(TimerService::class.java, free("UPDATE", 5)).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), shown())
        // START with 2 minutes stores 2 as the current tick.
        c.get().onStartCommand(free("START", 2), 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, Utils.readCurrentTick(app))
        c.get().onStartCommand(free("UPDATE", 3), 0, 3)
        shadowOf(Looper.getMainLooper()).idle()
        // START shows 00:02:00; the UPDATE to 3 minutes first sends the animation broadcast and
        // then 00:03:00.
        assertEquals(listOf("00:02:00", "anim", "00:03:00"), shown())
        // A sticky restart after process death hands in no intent.
        val restarted: Service = c.get()
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 4))
        // Destroying the service clears isServiceRunning.
        c.destroy()
        assertFalse(TimerService.isServiceRunning)
    }
}
