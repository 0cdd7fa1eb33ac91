/*
 * Checks that each drawer and options-menu item of the main screen leads where it should, by
 * triggering the item and inspecting the next recorded activity start, dialog or snackbar. start()
 * resets state, stores the server lists, registers the OpenVPN binder and builds the screen.
 * open<T>() asserts which class was started and builds it from the same intent, so the tests can
 * tap its own controls. Settings made there are checked in preferences and, through connect(), in
 * the VpnProfile handed to LaunchVPN. stop() interrupts the screen's polling thread after every
 * test.
 */
package com.evleno.vpn

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.TestSupport.waitUntil
import com.evleno.vpn.ui.*
import com.evleno.vpn.util.UpdateDialog
import com.evleno.vpn.util.Utils
import com.google.android.material.R.id.snackbar_text
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import de.blinkt.openvpn.core.ProfileManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Every drawer and options menu item of the main screen opens what it names. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private lateinit var ctl: ActivityController<MainActivity>
    private val main get() = ctl.get()

    @Before fun start() {
        TestSupport.resetState()
        TestSupport.storeServerLists()
        TestSupport.registerOpenVpnBinder()
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After fun stop() = main.thread.interrupt()

    /**
     * performIdentifierAction runs the item's handler as a tap would, without drawing the drawer.
     */
    private fun nav(id: Int) = main.navigationView!!.menu.performIdentifierAction(id, 0)
    /**
     * Each call consumes one recorded start and gives null when none is left, which the
     * refused-while-connected checks rely on.
     */
    private fun next() = shadowOf(main).nextStartedActivity

    private inline fun <reified T : Activity> open(id: Int): T {
        nav(id)
        val intent = next()
        assertEquals(T::class.java.name, intent.component!!.className)
        // The activity is set up fully so its views exist before the caller taps them.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Taps connect with the UDP config and returns the OpenVPN profile handed to LaunchVPN. */
    private fun connect(): VpnProfile {
        // Picks the UDP config first, so connecting has a profile; the UUID in LaunchVPN's extra
        // then finds it in ProfileManager.
        main.findViewById<View>(R.id.btn_udp).performClick()
        main.findViewById<View>(R.id.imgbtn_connection).performClick()
        return ProfileManager.get(app, next().getStringExtra(LaunchVPN.EXTRA_KEY))
    }

    @Test fun protocolChoiceIsStoredAndMainFollows() {
        val protocol = open<ProtocolActivity>(R.id.nav_protocol)
        for ((id, tcp, msg) in listOf(Triple(R.id.acrb_tcp, true, R.string.msg_tcp), Triple(R.id.acrb_udp, false, R.string.msg_udp))) {
            // The main screen is paused while the protocol screen acts and resumed after, so its
            // resume path refreshes the protocol message checked below.
            ctl.pause()
            protocol.findViewById<View>(id).performClick()
            ctl.resume()
            assertEquals(tcp, Utils.readisTCP(app))
            assertEquals(app.getString(msg), main.findViewById<TextView>(R.id.tv_protocol_msg).text.toString())
        }
    }

    @Test fun safeguardIsPremiumAndSwitchesThePremiumList() {
        // Without login, the safeguard item shows UpdateDialog instead of opening its screen.
        nav(R.id.nav_safe)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UpdateDialog)
        dialog.findViewById<View>(R.id.btn_upgrade).performClick()
        assertEquals(InAppBillingActivity::class.java.name, next().component!!.className)
        // Once logged in, the same item opens SafeguardActivity, where the switch turns safeguard
        // on.
        Utils.saveislogin(app, true)
        open<SafeguardActivity>(R.id.nav_safe).findViewById<View>(R.id.sw_safe).performClick()
        assertTrue(Utils.readissafeguard(app))
        // With safeguard on, the premium list that LocationActivity builds has Sweden at index 1.
        Robolectric.buildActivity(LocationActivity::class.java).setup()
        assertEquals("Sweden", LocationActivity.premservermodel[1].GetCountry())
    }

    @Test fun splitTunnellingListsFiltersStoresAndFeedsTheProfile() {
        // One label is styled text, as a resource label may be.
        for ((pkg, label) in listOf("com.example.maps" to "Maps", "com.example.mail" to SpannableString("Mail"))) {
            // Registers two launcher apps so AppManager has something to list; one label is a
            // SpannableString.
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply { nonLocalizedLabel = label; activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })
        }
        val apps = open<AppManager>(R.id.nav_split)
        val list = apps.findViewById<RecyclerView>(R.id.list)
        // The adapter is set later than setup, so the check is polled.
        waitUntil("the app list") { list.adapter != null }
        fun shown() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.itemname).text.toString() }
        // The list is ordered by label, which puts Mail before Maps.
        assertEquals(listOf("Mail", "Maps"), shown())
        // Each mode sets exactly one of three flags, read in the order all, allow, disallow; for
        // example rb_disallow gives "001".
        for ((id, mode) in listOf(R.id.rb_disallow to "001", R.id.rb_all to "100", R.id.rb_allow to "010")) {
            apps.findViewById<View>(id).performClick()
            assertEquals(mode, listOf(Utils.readvpnall(app), Utils.readvpnallow(app), Utils.readvpndisallow(app)).joinToString("") { if (it) "1" else "0" })
        }
        // The search ignores case, so "MAP" matches only Maps; the idle below lets the filter
        // apply.
        apps.findViewById<EditText>(R.id.etSearch).setText("MAP")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Maps"), shown())
        // With allow mode last selected, checking Maps puts it in the profile's allowed apps, not
        // marked as disallowed.
        list.getChildAt(0).findViewById<View>(R.id.itemcheck).performClick()
        val profile = connect()
        assertEquals(setOf("com.example.maps"), profile.mAllowedAppsVpn)
        assertFalse(profile.mAllowedAppsVpnAreDisallowed)
    }

    @Test fun localNetworkSettingGoesIntoTheProfile() {
        open<SettingActivity>(R.id.nav_setting).findViewById<View>(R.id.sw_local).performClick()
        assertTrue(Utils.readlocalnetwork(app))
        // The local-network switch sets mAllowLocalLAN in the profile built at connect.
        assertTrue(connect().mAllowLocalLAN)
    }

    @Test fun protocolSafeguardAndSplitAreRefusedWhileConnected() {
        Utils.saveislogin(app, true)
        // With connection_status at 2, each of these three items only shows a snackbar.
        ICSOpenVPNApplication.connection_status = 2
        for ((id, text) in listOf(R.id.nav_protocol to "Protocol can't", R.id.nav_safe to "Safeguard can't", R.id.nav_split to "tunneling")) {
            nav(id)
            // The snackbar appears once the main looper has run 2 s on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(main.findViewById<TextView>(snackbar_text).text.contains(text))
            // None of the refused items starts an activity.
            assertNull(next())
        }
    }

    @Test fun linksPremiumAndBack() {
        val links = mapOf(R.id.nav_visit to "https://sampleapp.example/", R.id.nav_vote to "https://vote.sampleapp.example/",
            R.id.nav_follow to "https://www.instagram.com/sampleapp/?r=nametag", R.id.nav_rate to "market://details?id=com.evleno.vpn")
        // Each link item starts a view intent whose data is exactly the mapped address.
        for ((id, url) in links) {
            nav(id)
            assertEquals(url, next().dataString)
        }
        nav(R.id.nav_contact)
        // Contact wraps a mailto intent in a chooser; schemeSpecificPart of its data is the bare
        // address.
        assertEquals("support@sampleapp.example", next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        nav(R.id.nav_share)
        val share = next()
        // Share sends ACTION_SEND with the share_text string.
        assertEquals(listOf(Intent.ACTION_SEND, app.getString(R.string.share_text)), listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT)))
        // With nothing to open market links, rate falls back to the web page.
        val web = "http://play.google.com/store/apps/details?id=com.evleno.vpn"
        // checkActivities(true) makes starting an intent that nothing handles fail, so the market
        // link fails and rate falls back to the web address registered here.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" } })
        nav(R.id.nav_rate)
        assertEquals(web, next().dataString)
        // The options menu's premium item opens the billing screen.
        shadowOf(main).clickMenuItem(R.id.actionPremium)
        assertEquals(InAppBillingActivity::class.java.name, next().component!!.className)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer opens without animation; back then closes it instead of leaving the screen.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // Robolectric draws no frames: run the drawer's slide (computeScroll) as frames would.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll() }
        // After the slide frames have run, the drawer reports closed.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }
}
