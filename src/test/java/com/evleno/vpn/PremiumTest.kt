/*
 * Runs InAppBillingActivity and MainActivity against a local backend started for each test, with
 * ANDROID_ID fixed to the device id that trial records are stored under. Without a billing
 * connection the plan texts keep their defaults. Prices and purchases are pushed into the billing
 * connector through reflection on its private fields. The free-trial button's outcome is checked
 * in preferences (login, trial flag, chosen config and server), in the next started activity, and
 * in dialogs and toasts. nothingStored() is the common check that a refused path wrote neither the
 * login nor a config.
 */
package com.evleno.vpn

import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.evleno.vpn.TestSupport.app
import com.evleno.vpn.TestSupport.waitUntil
import com.evleno.vpn.backend.BackendServer
import com.evleno.vpn.billing.DataWrappers
import com.evleno.vpn.billing.SubscriptionServiceListener
import com.evleno.vpn.ui.InAppBillingActivity
import com.evleno.vpn.ui.MainActivity
import com.evleno.vpn.util.Utils
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The premium screen: plans, purchases (never accepted here), the free trial, and its re-check on the main screen. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private lateinit var backend: BackendServer
    private var main: MainActivity? = null
    /**
     * Four days back in milliseconds (86 400 000 ms per day). Given to trialStartedAt, it makes
     * this device's trial count as used up.
     */
    private val old = System.currentTimeMillis() - 4 * 86_400_000L

    @Before fun setUp() {
        TestSupport.resetState()
        backend = TestSupport.startBackend()
        // The same id is passed to trialStartedAt, so backend records match this device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
    }

    @After fun tearDown() {
        // main is set only by the test that builds MainActivity, so the safe call skips the
        // others.
        main?.thread?.interrupt()
        backend.stop()
    }

    private fun premium() = Robolectric.buildActivity(InAppBillingActivity::class.java).setup().get()
    private fun text(a: InAppBillingActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Reads a private field by name and throws NoSuchFieldException if no field has that name.
     */
    private fun field(o: Any, name: String): Any =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    private fun nothingStored() = !Utils.readislogin(app) &&
        app.getSharedPreferences("connection_data", 0).getString("file", null) == null

    @Test fun plansKeepTextsWithoutBillingAndTakeReportedPrices() {
        val screen = premium()
        // Waits until setup has reported a connection state of false, not just until the state is
        // set.
        waitUntil("billing setup") { screen.isBillingClientConnected().value == false }
        val plans = listOf(R.id.txtone_month, R.id.txtsix_month, R.id.txtone_year)
        assertEquals(listOf("Billed every month", "Billed every 6 months", "Billed every year"), plans.map { text(screen, it) })
        @Suppress("UNCHECKED_CAST")
        val listener = (field(field(screen, "iapConnector"), "subscriptionListeners") as List<SubscriptionServiceListener>)[0]
        val ids = listOf("usastreamingvpn_monthly", "usastreamingvpn_sixmonth", "usastreamingvpn_yearly")
        // Each price is "€" plus the product id, so every text shows which price reached it; note
        // the six-month text reads "every 6 month".
        listener.onPricesUpdated(ids.associateWith { DataWrappers.ProductDetails(null, null, "€$it", null, null) })
        assertEquals(listOf("Billed €${ids[0]} every month", "Billed €${ids[1]} every 6 month", "Billed €${ids[2]} every year"),
            plans.map { text(screen, it) })
    }

    @Test fun purchaseSignedByAnotherKeyIsNotReportedAndTapsWithoutBillingAreHarmless() {
        val screen = premium()
        // With no billing connection, tapping the plans and restore must neither crash nor start
        // anything.
        listOf(R.id.rlbtn_1, R.id.rlbtn_2, R.id.rlbtn_3, R.id.btn_restore).forEach { screen.findViewById<View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        val iap = field(screen, "iapConnector") as com.evleno.vpn.billing.IapConnector
        val heard = mutableListOf<DataWrappers.PurchaseInfo>()
        iap.addSubscriptionListener(object : SubscriptionServiceListener {
            override fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo) { heard += purchaseInfo }
            override fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo) { heard += purchaseInfo }
            override fun onPricesUpdated(iapKeyPrices: Map<String, DataWrappers.ProductDetails>) {}
        })
        val json = """{"orderId":"GPA.1","packageName":"com.evleno.vpn","productId":"usastreamingvpn_monthly",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        // Signs the purchase with a freshly generated RSA key, and the connector then reports
        // nothing for it, as asserted below.
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(KeyPairGenerator.getInstance("RSA").genKeyPair().private); update(json.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        // Play Billing's own listener is reachable only through the client's internals.
        val broadcasts = field(field(iap, "billingClient"), "zzd")
        // The method is found by its return type, the PurchasesUpdatedListener that Play Billing
        // calls back.
        val updated = broadcasts.javaClass.declaredMethods.first { it.returnType == PurchasesUpdatedListener::class.java }
            .apply { isAccessible = true }.invoke(broadcasts) as PurchasesUpdatedListener
        // Delivers the purchase as an OK update, the same path a real purchase result takes.
        updated.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            listOf(Purchase(json, signature)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(heard.isEmpty())
        assertNull(shadowOf(screen).nextStartedActivity)
        // The screen stays open and neither login nor config is stored.
        assertTrue(nothingStored() && !screen.isFinishing)
    }

    @Test fun newDeviceGetsTrialLoginAndServer() {
        val screen = premium()
        screen.findViewById<View>(R.id.btn_free).performClick()
        // peekNextStartedActivity leaves the intent recorded, so the next line can still consume
        // and check it.
        waitUntil("the main screen") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(Utils.readislogin(app) && Utils.readisFreetrial(app) && screen.isFinishing)
        val lists = Utils.readJson()
        val conn = app.getSharedPreferences("connection_data", 0)
        // The trial stores the UDP type together with the first ovpn entry's file.
        assertEquals("UDP", conn.getString("file_id", null))
        assertEquals(lists.getJSONArray("ovpn").getJSONObject(0).getString("File"), EncryptData().decrypt(conn.getString("file", null)))
        val servers = lists.getJSONArray("server")
        // single() requires exactly one server with the stored id, and the stored city must be
        // that server's Country.
        val picked = (0 until servers.length()).map { servers.getJSONObject(it) }.single { it.getString("ID") == conn.getString("id", null) }
        assertEquals(picked.getString("Country"), conn.getString("city", null))
        // isfrom holds "2" after a trial, whereas the other tests preset "1".
        assertEquals("2", conn.getString("isfrom", null))
    }

    @Test fun consumedTrialIsRefusedAndNothingStored() {
        // Marks this device's trial as started four days ago, before the screen asks the backend.
        backend.trialStartedAt("device-7", old)
        val screen = premium()
        screen.findViewById<View>(R.id.btn_free).performClick()
        // Polled until the refusal dialog is actually showing.
        waitUntil("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(message.contains("already been consumed"))
        assertTrue(nothingStored() && !Utils.readisFreetrial(app))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test fun wrongAccountShowsItsError() {
        val email = Utils.email
        // A different email makes the backend refuse the account; finally restores it so later
        // tests are unaffected.
        Utils.email = "wrong@sampleapp.example"
        try {
            premium().findViewById<View>(R.id.btn_free).performClick()
            waitUntil("the error toast") { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
            assertTrue(nothingStored())
        } finally {
            Utils.email = email
        }
    }

    @Test fun mainScreenRechecksTrialOnResumeAndEndsExpiredOne() {
        Utils.saveislogin(app, true)
        Utils.saveisFreetrial(app, true)
        TestSupport.registerOpenVpnBinder()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get().also { main = it }
        // FreeDetails is filled by the first trial check, which here still finds the trial valid.
        waitUntil("the first check") { main.FreeDetails != "" }
        assertTrue(Utils.readislogin(app) && Utils.readisFreetrial(app))
        backend.trialStartedAt("device-7", old)
        // Clearing FreeDetails and pausing and resuming makes the screen check again and find the
        // trial now four days old.
        main.FreeDetails = ""
        controller.pause().resume()
        // An expired trial clears both the login and the trial flag.
        waitUntil("the trial to end") { !Utils.readislogin(app) && !Utils.readisFreetrial(app) }
    }
}
