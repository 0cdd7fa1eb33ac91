/*
 * Runs the subscription screen. It shows plan prices, starts subscriptions, and offers a free
 * trial that the server checks. On success it logs the user in and stores connection data before
 * it opens MainActivity. onCreate binds the views, builds an IapConnector and wires the click
 * handlers, and prices arrive through the subscription listener to fill the three plan labels. A
 * finished purchase, a restore or an unexpired trial all lead to getFileDetails, and
 * parseLoginResponse saves that login reply to storage. Replies are kept in FreeDetails and
 * FileDetails and read back in Volley request-finished listeners.
 */
package com.evleno.vpn.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.airbnb.lottie.LottieAnimationView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.evleno.vpn.EncryptData
import com.evleno.vpn.R
import com.evleno.vpn.billing.BillingClientConnectionListener
import com.evleno.vpn.billing.DataWrappers
import com.evleno.vpn.billing.IapConnector
import com.evleno.vpn.billing.SubscriptionServiceListener
import com.evleno.vpn.util.Utils

import de.blinkt.openvpn.core.ICSOpenVPNApplication

import java.util.HashMap
import java.util.Random

import org.json.JSONObject

class InAppBillingActivity : AppCompatActivity() {

    companion object{
        const val TAG = "MainActivity"
    }
    /**
     * Set by initBilling during onCreate, before any click handler that calls subscribe can run.
     */
    private lateinit var iapConnector: IapConnector
    /**
     * Written from the billing connection listener with the status it reports, and exposed through
     * isBillingClientConnected().
     */
    private val isBillingClientConnected = MutableLiveData<Boolean>()
    var ll_close: LinearLayout? =null
    var la_animation: LottieAnimationView?=null
    var llActivityHome : LinearLayout? = null
    private var btn_free : Button? = null
    private var btn_restore : Button? = null
    private var rlbtn1 : RelativeLayout? = null
    private var rlbtn2 : RelativeLayout? = null
    private var rlbtn3 : RelativeLayout? = null
    private var txtonemonth : TextView? = null
   private var  txtsixmonth : TextView? = null
    private var txtoneyear :TextView? = null

    fun isBillingClientConnected() = isBillingClientConnected
    /**
     * Raw body of the free-trial reply. It stays empty until a reply arrives, and the finished
     * listener skips parsing while it is empty.
     */
    var FreeDetails="";
    /**
     * Raw body of the login reply, read by the finished listener in getFileDetails in the same
     * way.
     */
    var FileDetails="";
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_billing)
        initView()
        // false makes this first connector update the price labels and ignore restored
        // subscriptions. The restore button later builds another connector with true.
        initBilling(false)
        initEvent()
    }

    private fun initView() {
        llActivityHome = findViewById<LinearLayout>(R.id.llActivityHome);
        // The background is chosen once, for the orientation at creation time. A rotation
        // recreates the activity by default, so the other drawable is picked then.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome!!.background = this.resources.getDrawable(R.drawable.appmainport)
        } else {
            llActivityHome!!.background = this.resources.getDrawable(R.drawable.appmainland)
        }

        ll_close = findViewById(R.id.ll_close)
        btn_free = findViewById(R.id.btn_free)
        btn_restore = findViewById(R.id.btn_restore)
        la_animation = findViewById(R.id.animation_view)
        // The loading animation starts hidden and is made visible by both network calls.
        la_animation!!.setVisibility(View.INVISIBLE)
        txtonemonth = findViewById(R.id.txtone_month)
        txtsixmonth = findViewById(R.id.txtsix_month)
        txtoneyear = findViewById(R.id.txtone_year)
    }

    /**
     * Each call builds a new IapConnector and replaces the field, so the plan buttons subscribe
     * through the connector from the latest call. isrestore picks its role: false fills the price
     * labels, and true turns restored subscriptions into a login through getFileDetails.
     */
    private fun initBilling(isrestore : Boolean) {
        val nonconsumableList = listOf<String>("")
        val consumableList = listOf<String>("usastreamingvpn_monthly_fixed")
        val subsList = listOf("usastreamingvpn_monthly", "usastreamingvpn_sixmonth", "usastreamingvpn_yearly")
        val iapKey ="YOUR_PLAY_LICENSE_KEY"
        iapConnector = IapConnector(
            this,
            nonconsumableList,
            consumableList,
            subsList,
            iapKey,
            true
        )

        iapConnector.addBillingClientConnectionListener(object : BillingClientConnectionListener {
            override fun onConnected(status: Boolean, billingResponseCode: Int) {
                // setValue is used, so this callback must come on the main thread, as LiveData
                // requires.
                isBillingClientConnected().value = status
            }
        })

        // To get real-time billing updates
        iapConnector.addSubscriptionListener(object: SubscriptionServiceListener {
            // A restored subscription leads to login only on a connector built by the restore
            // button. The first connector does not log in from an existing subscription.
            override fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo) {
               if(isrestore){
                   getFileDetails()
               }
            }

            // A new purchase always goes on to login, whichever connector reports it.
            override fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo) {
                getFileDetails()
            }

            // Only the first connector rewrites the labels, so a restore leaves the shown prices
            // as they were.
            override fun onPricesUpdated(iapKeyPrices: Map<String, DataWrappers.ProductDetails>) {
                if(!isrestore){
                    updateUITexts(iapKeyPrices)
                }
            }
        })


    }

    private fun initEvent() {
        ll_close!!.setOnClickListener {
            finish()
        }
        btn_free!!.setOnClickListener {
            getFreetrialRequest()
        }
        // Restore builds a fresh connector instead of reusing the current one. The earlier
        // connector and its listeners are not removed here.
        btn_restore!!.setOnClickListener {
            initBilling(true)
        }
        // The plan buttons are looked up here rather than in initView. Each one subscribes with
        // one of the three IDs listed in subsList in initBilling.
        rlbtn1 =findViewById(R.id.rlbtn_1)
        rlbtn1!!.setOnClickListener {
            iapConnector.subscribe(this, "usastreamingvpn_monthly")
        }
        rlbtn2 =findViewById(R.id.rlbtn_2)
        rlbtn2!!.setOnClickListener {
            iapConnector.subscribe(this, "usastreamingvpn_sixmonth")
        }
        rlbtn3 =findViewById(R.id.rlbtn_3)
        rlbtn3!!.setOnClickListener {
            iapConnector.subscribe(this, "usastreamingvpn_yearly")
        }
    }



    /**
     * Keys are product IDs, and each of the three subscription IDs fills its own label with the
     * price text from the store. For example, "$4.99" for the monthly ID gives "Billed $4.99 every
     * month". Any other key leaves the labels unchanged.
     */
    fun updateUITexts(iapKeyPrices: Map<String, DataWrappers.ProductDetails>) {
        // Update UI with the prices fetched from Google Play Billing
        for ((key, value) in iapKeyPrices) {
                if(key.equals("usastreamingvpn_monthly")){
                    txtonemonth!!.setText("Billed "+value.price + " every month")
                }
            if(key.equals("usastreamingvpn_sixmonth")){
                txtsixmonth!!.setText("Billed "+value.price + " every 6 month")
            }
            if(key.equals("usastreamingvpn_yearly")){
                txtoneyear!!.setText("Billed "+value.price + " every year")
            }
        }
    }

    /**
     * Asks the server whether this device's trial is still open, sending the ID from
     * Utils.getUUID. An unexpired trial is saved as true and goes on to login. An expired one is
     * saved as false and shows a dialog that offers a store rating. An empty body or a reply with
     * "error": true ends with no further change.
     */
    private fun getFreetrialRequest() {
        la_animation!!.setVisibility(View.VISIBLE)
        // A new request queue is created on every tap.
        val queue = Volley.newRequestQueue(this)

// Request a string response from the provided URL.
        val postRequest: StringRequest = object : StringRequest(
            Method.POST, Utils.FreeTrialUrl,
            Response.Listener { res ->
               FreeDetails=res;
            },
            Response.ErrorListener {
                // Errors are ignored
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val androidId = Utils.getUUID(applicationContext)
                params["udid"] = androidId
                return params
            }
        }

        queue.add(postRequest)

        // Volley calls finished listeners after success and failure alike. On success the response
        // listener has already stored the body, so this listener decides from FreeDetails rather
        // than from the outcome.
        queue.addRequestFinishedListener<String> {
            if(!FreeDetails.equals("", ignoreCase = true)){
                try {

                    val jRoot = JSONObject(FreeDetails)
                    val error = jRoot.getBoolean("error")

                    if (!error) {
                            // Read only when "error" is false. A missing key throws a
                            // JSONException, which the catch below prints.
                            val iSTrialExpired = jRoot.getBoolean("isexpired")

                            if (!iSTrialExpired) {

                                Utils.saveisFreetrial(applicationContext, true)
                                getFileDetails();
                            } else {
                                // The saved flag, the hidden animation and the dialog are all
                                // posted to the UI thread together.
                                runOnUiThread(Runnable {
                                    Utils.saveisFreetrial(applicationContext, false)

                                    la_animation!!.setVisibility(View.INVISIBLE)
                                    val builder1 = AlertDialog.Builder(this)
                                    builder1.setTitle("How was your experience with us?")
                                    builder1.setMessage(
                                        "Your 3 days trial have already been consumed and that it must be subscribed" )
                                    builder1.setCancelable(true)
                                    builder1.setPositiveButton(
                                        "OK"
                                    ) { dialog, id -> dialog.cancel() }
                                    builder1.setNegativeButton(
                                        "Rate Us"
                                    ) { dialog, id ->
                                        dialog.cancel()
                                        val appPackageName = packageName
                                        // Tries the store app through the market scheme first, and
                                        // falls back to the web page when no activity handles that
                                        // scheme.
                                        try {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=$appPackageName")
                                                )
                                            )
                                        } catch (anfe: ActivityNotFoundException) {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                                                )
                                            )
                                        }
                                    }
                                    val alert = builder1.create()
                                    alert.show()
                                });
                            }


                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Posts Utils.email and Utils.password to the login URL. An "error": false reply hands the
     * whole JSON to parseLoginResponse, and "error": true shows the server's error_msg as a toast.
     * It is reached from a purchase, a restore or an unexpired trial.
     */
    fun getFileDetails() {
        la_animation!!.setVisibility(View.VISIBLE)
        val queue = Volley.newRequestQueue(this)

// Request a string response from the provided URL.
        val postRequest: StringRequest = object : StringRequest(
            Method.POST, Utils.LoginUrl,
            Response.Listener { res ->
                FileDetails = res;
                // Set as soon as any reply body arrives, before its JSON is checked.
                Utils.isConnectionDetails = true;
            },
            Response.ErrorListener {
                // Errors are ignored
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["email"] = Utils.email
                params["password"] = Utils.password
                return params
            }
        }

        queue.add(postRequest)

        // Runs after the response listener, like the one in getFileDetails' trial counterpart, so
        // FileDetails already holds this reply when it succeeded.
        queue.addRequestFinishedListener<String> {
            if(!FileDetails.equals("", ignoreCase = true)){
                try {

                    val jRoot = JSONObject(FileDetails)
       val error = jRoot.getBoolean("error")

                    if (!error) {
                        parseLoginResponse(jRoot)

                    } else {
                        val errormsg = jRoot.getString("error_msg")
                        Toast.makeText(applicationContext, errormsg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Replaces the cached JSON with this response and marks the user as logged in. It then stores
     * the UDP config and one chosen server in the connection_data preferences and restarts
     * MainActivity. Inside the try block, a missing key or array stops the rest, including the
     * navigation, and only prints the stack trace.
     */
    private fun parseLoginResponse(response: JSONObject) {
        // The old cache is removed before the new response is written.
        Utils.deletejson()

        Utils.writejson(this, response.toString())

        try {
            Utils.saveislogin(applicationContext, true)
            val jFiles = response.getJSONArray("ovpn")
            for (i in 0 until jFiles.length()) {
                val fileObject = jFiles.getJSONObject(i)
                val type = fileObject.getString("type")
                // Only UDP entries are stored. Each one overwrites file_id and file, so the last
                // UDP entry is the one kept. The file text is saved after going through
                // EncryptData.encrypt.
                if (type.equals("UDP", ignoreCase = true)) {
                    val file = fileObject.getString("File")
                    val encryptData = EncryptData()
                    val sharedPref = getSharedPreferences("connection_data", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()

                    editor.putString("file_id", type)
                    editor.putString("file", encryptData.encrypt(file))
                    editor.apply()
                    ICSOpenVPNApplication.abortConnection = true
                }
            }
            val jServer = response.getJSONArray("server")
            // nextInt(n - 1) + 1 yields 1 to n - 1, so with 5 servers it picks 1 to 4. The number
            // is matched against each entry's ID string, not its position, so if no ID equals it,
            // no server is saved.
            val randomId = Random().nextInt(jServer.length() - 1) + 1
            for (i in 0 until jServer.length()) {
                val serverObject = jServer.getJSONObject(i)
                val id = serverObject.getString("ID")
                if (id.equals(randomId.toString(), ignoreCase = true)) {
                    val country = serverObject.getString("Country")
                    val flag = serverObject.getString("Flag")
                    val username = serverObject.getString("Username")
                    val password = serverObject.getString("Password")
                    val trojanAddress = serverObject.getString("TrojanAddress")
                    val trojanPort = serverObject.getString("TrojanPort")
                    val trojanPassword = serverObject.getString("TrojanPassword")
                    val sharedPref = getSharedPreferences("connection_data", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    editor.putString("id", id)
                    // The city key receives the country value as well.
                    editor.putString("city", country)
                    editor.putString("country", country)
                    editor.putString("image", flag)
                    editor.putString("Username", username)
                    editor.putString("Password", password)
                    editor.putString("TrojanAddress", trojanAddress)
                    editor.putString("TrojanPort", trojanPort)
                    editor.putString("TrojanPassword", trojanPassword)
                    editor.putString("isfrom", "2")
                    editor.apply()
                }
            }
            runOnUiThread {
                val myIntent = Intent(this@InAppBillingActivity, MainActivity::class.java)
                // Clearing the task removes this screen and everything under it, so MainActivity
                // becomes the only activity. The slide animation then applies to the switch.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(myIntent)
                finish()
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
