/*
 * Covers the app's start in two classes. StartTest runs SplashActivity against the local backend
 * and waits for it to start MainActivity. It checks the fetched lists and free minutes, then
 * builds the main screen from that same intent and waits for the ready status with the preset
 * server. StartJobsTest builds the main screen for a free user, shows the app-open ad through the
 * application, and passes a DOWNLOADED install state to the update listener to get the restart
 * snackbar.
 */
package com.evleno.vpn

import android.content.Intent
import android.widget.TextView
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.TestSupport.waitUntil
import com.evleno.vpn.ui.MainActivity
import com.evleno.vpn.ui.MainAppUpdateListener
import com.evleno.vpn.ui.SplashActivity
import com.evleno.vpn.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.InstallStatus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: the launcher fetches the lists from the backend replacement and opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherFetchesListsAndMainScreenIsReady() {
        TestSupport.resetState()
        val backend = TestSupport.startBackend()
        try {
            // Presets the selected server, so the main screen is expected to show Germany.
            app.getSharedPreferences("connection_data", 0).edit()
                .putString("city", "Germany").putString("image", "de").putString("isfrom", "1").commit()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var next: Intent? = null
            waitUntil("the launcher to open the main screen") {
                // nextStartedActivity consumes the intent, so it is kept in next for the assertion
                // and for building the main screen.
                next = shadowOf(splash).nextStartedActivity; next != null
            }
            assertEquals(MainActivity::class.java.name, next!!.component!!.className)
            // The one-time minutes come from the backend's lists, stored during the splash.
            assertEquals("60", Utils.readStringbyKey(app, Utils.ad_one_time))
            assertTrue(Utils.readJson().getJSONArray("freeserver").length() > 0)
            // The binder is registered before MainActivity is built, as every test that builds the
            // main screen does.
            TestSupport.registerOpenVpnBinder()
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val status = main.findViewById<TextView>(R.id.tv_message_bottom_text)
            waitUntil("the ready status") { status.text.toString() == "Ready To Connect" }
            val server = main.findViewById<TextView>(R.id.tv_country_home).text.toString()
            println("Main screen: status \"${status.text}\", selected server \"$server\"")
            assertEquals("Germany", server)
            // Stops the screen's polling thread before the backend goes away.
            main.thread.interrupt()
        } finally {
            // In finally, so the backend stops even when an assertion fails.
            backend.stop()
        }
    }
}

/** What the main screen does at start: the app-open ad for a free user and the downloaded-update snackbar. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Test
    fun freeUserGetsAppOpenAdAndDownloadedUpdateOffersRestart() {
        TestSupport.resetState()
        Utils.saveislogin(app, false)
        TestSupport.registerOpenVpnBinder()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var adDone = false
        (main.application as UStreamApplication).showAdIfAvailable(main) { adDone = true }
        waitUntil("the app-open ad to be shown and closed") { adDone }

        // Only installStatus matters here; the other overrides just complete the abstract
        // InstallState.
        MainAppUpdateListener(main).onStateUpdate(object : InstallState() {
            override fun installStatus() = InstallStatus.DOWNLOADED
            override fun bytesDownloaded() = 1L
            override fun totalBytesToDownload() = 1L
            override fun installErrorCode() = 0
            override fun packageName() = main.packageName
        })
        // Lets the main looper post the snackbar before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val text = main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(main.getString(R.string.appupdate_msg), text.text.toString())
        main.thread.interrupt()
    }
}
