/*
 * Robolectric tests that drive MainActivity and LocationActivity against server lists stored by
 * TestSupport, then check what the tabs show and what a tap writes to the connection_data prefs.
 * Before each test the state is reset, the sample lists are stored and an OpenVPN binder is
 * registered. The helpers switch the ViewPager tab, idle the main looper so the page's fragment
 * exists, and read rows by their country text or their lock icon. Tests that build MainActivity
 * end by interrupting main.thread.
 */
package com.evleno.vpn

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.ui.*
import com.evleno.vpn.util.Utils
import com.google.android.material.tabs.TabLayout
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The location screen's three lists, and choosing a server from them. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * This is the prefs file that SplashActivity writes the config into; mode 0 is MODE_PRIVATE.
     */
    private val prefs get() = app.getSharedPreferences("connection_data", 0)

    @Before fun reset() {
        // The state is cleared before the lists are stored, and both happen before any test builds
        // an activity.
        TestSupport.resetState()
        TestSupport.storeServerLists()
        TestSupport.registerOpenVpnBinder()
    }

    private fun openLocation(main: MainActivity): LocationActivity {
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and used to build LocationActivity by hand.
        main.findViewById<View>(R.id.ll_location).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LocationActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
    }

    /** Shows tab [tab] and returns its list. */
    private fun tab(loc: LocationActivity, tab: Int): RecyclerView {
        loc.findViewById<ViewPager>(R.id.view_pager).currentItem = tab
        // Idling runs the pending fragment work, so the page for the new tab exists before it is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle()
        // Pages are found by their section_number argument rather than by their place in the
        // fragment list, because the pager can hold neighbouring pages too.
        return loc.supportFragmentManager.fragments
            .first { it.requireArguments().getInt("section_number") == tab }.requireView() as RecyclerView
    }

    /**
     * Only rows already laid out as children are read, so a list longer than the screen would give
     * just the visible names.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_country).text.toString() }

    /**
     * Compares the resource the lock's background was created from, so R.drawable.lock and
     * R.drawable.unlock tell a locked row from an open one.
     */
    private fun lockIcon(list: RecyclerView, row: Int) =
        shadowOf(list.getChildAt(row).findViewById<View>(R.id.imglock).background).createdFromResId

    @Test fun mainOpensThreeTabsOnTheStoredOne() {
        // isfrom "3" is the streaming key, so LocationActivity should open on tab index 2.
        prefs.edit().putString("isfrom", "3").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val loc = openLocation(main)
        val tabs = loc.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Free", "Premium", "Streaming"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(2, tabs.selectedTabPosition)
        assertEquals(listOf("Sample Sports", "Sample News", "Sample Movies"), names(tab(loc, 2)))
        val premium = tab(loc, 1)
        // Row 1 shows the lock because this test never logs in; the next test logs in and expects
        // the unlocked icon.
        assertEquals(listOf("Automatic", "Canada", "France", "Netherlands"), names(premium))
        assertEquals(R.drawable.lock, lockIcon(premium, 1))
        assertEquals(listOf("Automatic", "Germany", "Japan", "United States"), names(tab(loc, 0)))
        main.thread.interrupt()
    }

    @Test fun listsSortWithAutomaticFirstAndSafeguardUsesServerProtect() {
        // Case-sensitive ordering would put lower-case "austria" after "Japan"; the expected list
        // puts it second, so the sort has to ignore case.
        TestSupport.storeServerLists { it.getJSONArray("freeserver").getJSONObject(1).put("Country", "austria") }
        Utils.saveislogin(app, true)
        // With login and safeguard both on, premium rows should be unlocked and show the protect
        // icon.
        Utils.saveissafeguard(app, true)
        prefs.edit().putString("isfrom", "2").commit()
        val loc = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        // isfrom "2" should open the premium tab, index 1.
        assertEquals(1, loc.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val premium = tab(loc, 1)
        // With safeguard on, the premium tab lists different servers from the ones in the first
        // test.
        assertEquals(listOf("Automatic", "Sweden", "Switzerland"), names(premium))
        assertEquals(R.drawable.unlock, lockIcon(premium, 1))
        assertEquals(View.VISIBLE, premium.getChildAt(1).findViewById<View>(R.id.imgprotect).visibility)
        assertEquals(listOf("Automatic", "austria", "Germany", "Japan"), names(tab(loc, 0)))
    }

    @Test fun tappedServerIsStoredAndShownOnMain() {
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get()
        // Each pair is a tab and the country tapped on it; the last pick, Japan on the free tab,
        // is what main must show at the end.
        for ((t, name) in listOf(1 to "Canada", 2 to "Sample News", 0 to "Japan")) {
            val loc = openLocation(main)
            val list = tab(loc, t)
            // Rows are found by name rather than by a fixed index, because the sorting decides
            // where each name lands.
            list.getChildAt(names(list).indexOf(name)).performClick()
            // Tab t saves t + 1 as isfrom, matching the keys ServerListFragment passes; tapping on
            // tab 1 saves "2".
            assertEquals(listOf(name, "${t + 1}"), listOf(prefs.getString("city", ""), prefs.getString("isfrom", "")))
            // With no connection, the choice is applied at once and the screen closes.
            assertTrue(loc.isFinishing)
        }
        // Pausing and resuming main makes it show the stored choice in its header.
        ctl.pause().resume()
        assertEquals("Japan", main.findViewById<TextView>(R.id.tv_country_home).text.toString())
        assertEquals(R.drawable.jp, shadowOf(main.findViewById<ImageView>(R.id.iv_flag_home).drawable).createdFromResId)
        main.thread.interrupt()
    }

    @Test fun tapWhileConnectedAsksFirst() {
        prefs.edit().putString("city", "Germany").commit()
        // With connection_status at 2, a tap should open a confirmation dialog instead of
        // switching servers.
        ICSOpenVPNApplication.connection_status = 2
        val loc = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        // Row 2 of the sorted free list is Japan, which the later check of "city" confirms.
        tab(loc, 0).getChildAt(2).performClick()
        val free = ShadowDialog.getLatestDialog()
        assertTrue(free is ExitDialog)
        // Answering no keeps Germany, leaves the screen open and does not set abortConnection.
        free.findViewById<View>(R.id.btn_no).performClick()
        assertEquals("Germany", prefs.getString("city", ""))
        assertFalse(loc.isFinishing || ICSOpenVPNApplication.abortConnection)
        // After login the same tap opens ExitDialogPrem instead of ExitDialog, so the dialog class
        // follows the login flag.
        Utils.saveislogin(app, true)
        tab(loc, 0).getChildAt(2).performClick()
        val premium = ShadowDialog.getLatestDialog()
        assertTrue(premium is ExitDialogPrem)
        // Answering yes saves the tapped server, closes the screen and sets abortConnection.
        premium.findViewById<View>(R.id.btn_yes).performClick()
        assertEquals("Japan", prefs.getString("city", ""))
        assertTrue(loc.isFinishing && ICSOpenVPNApplication.abortConnection)
    }

    @Test fun freeUserWithPremiumServerGetsExpiredDialog() {
        // Without a login, isfrom "2" points at a premium server.
        prefs.edit().putString("isfrom", "2").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imgbtn_connection).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("subscription has expired"))
        // The dialog stops the connection: no activity is started and the status stays at 0.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(0, ICSOpenVPNApplication.connection_status)
        // The negative button leads to the app's store page instead of the purchase screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling lets the work posted by the click run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.evleno.vpn", shadowOf(main).nextStartedActivity.dataString)
        main.thread.interrupt()
    }
}
