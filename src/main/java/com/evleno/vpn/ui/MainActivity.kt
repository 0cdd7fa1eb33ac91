/*
 * Runs the app's main VPN screen. The user picks UDP or TCP, taps the connect button, and the
 * activity starts either an OpenVPN profile parsed from a stored config or a V2Ray Trojan server.
 * It also shows status, a session timer and ads to users who are not logged in. The status is
 * shared through the static ICSOpenVPNApplication.connection_status, where 0 is shown as ready, 1
 * as waiting and 2 as connected. The OpenVPN state callback and the V2Ray broadcast receiver write
 * that status, and a thread started in onCreate reads it every 500 ms to redraw the screen.
 * onResume reloads the chosen server, registers receivers, binds OpenVPNService and calls loadApp,
 * and onPause and onStop undo this. TimerService is driven through serviceIntent, a lateinit that
 * onStart assigns, so every timer call relies on onStart having run.
 */
package com.evleno.vpn.ui

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData

import com.airbnb.lottie.LottieAnimationView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.tencent.mmkv.MMKV
import com.evleno.vpn.EncryptData
import com.evleno.vpn.R
import com.evleno.vpn.UStreamApplication
import com.evleno.vpn.appupdate.AppUpdateInstallerManager
import com.evleno.vpn.appupdate.InAppUpdateInstallerManager
import com.evleno.vpn.dto.EConfigType
import com.evleno.vpn.dto.ServerConfig
import com.evleno.vpn.dto.V2rayConfig
import com.evleno.vpn.models.Server
import com.evleno.vpn.service.TimerService
import com.evleno.vpn.service.V2RayServiceManager
import com.evleno.vpn.util.AppProxyManager
import com.evleno.vpn.util.MessageUtil
import com.evleno.vpn.util.MmkvManager
import com.evleno.vpn.util.UpdateDialog
import com.evleno.vpn.util.Utils
import com.evleno.vpn.util.VUtils

import de.blinkt.openvpn.Data
import de.blinkt.openvpn.LaunchVPN
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The two VpnStatus listener roles are registered in onResume and removed in onStop, so OpenVPN
 * state reaches updateState only while the screen is resumed or paused. The navigation listener is
 * attached to the drawer's NavigationView in initControl.
 */
class MainActivity : AppCompatActivity(), VpnStatus.ByteCountListener, VpnStatus.StateListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * These parser fields are set again by startOpenvpn and addProfile on each OpenVPN connect.
     * Only those two methods use them.
     */
    var inputStream: InputStream? = null //OpenVPN

    var bufferedReader: BufferedReader? = null  //OpenVPN
    var cp: ConfigParser? = null   //OpenVPN
    var pm: ProfileManager? = null //OpenVPN
    /**
     * Assigned by updateUI during onCreate and interrupted in onDestroy. It is lateinit, so
     * onDestroy depends on onCreate having reached updateUI.
     */
    lateinit var thread: Thread
    var tv_message_bottom_text: TextView? = null
    var tv_protocol_msg: TextView? = null
    var imgbtn_connection: ImageView? = null
    var isClosedByUser = false
    /**
     * Besides the close tap, the polling loop also clears this flag when the status returns to 0,
     * detaching addView from rl_bottom at the same time.
     */
    var isWarningshow = false
    /**
     * These "NULL" defaults hold only until the first onResume, which replaces each of them with
     * the stored value or "NA".
     */
    var FileID: String? = "NULL"
    /**
     * Holds the decrypted OpenVPN config text that onConnectOpenVPN passes to startOpenvpn.
     * changeProtocolState also replaces it when the protocol changes.
     */
    var File = "NULL"
    var City: String? = "NULL"
    var TrojanAddress: String? = "NULL"
    var TrojanPort: String? = "NULL"
    var TrojanPassword: String? = "NULL"
    var Image: String? = "NULL"
    var Username: String? = "NULL"
    var Password: String? = "NULL"
    var FileType = "NULL"
    /**
     * A value of "2" or "3" makes the connect button check the subscription and free-trial state
     * before connecting.
     */
    var isFrom: String? = "NULL"
    var ll_location: LinearLayout? = null
    var iv_flag: ImageView? = null
    var tv_country: TextView? = null
    /**
     * Inflated without a parent in initControl, so it is not on screen until the polling loop adds
     * it to rl_bottom. Its close and premium buttons are wired in initEvents.
     */
    var addView: View? = null
    var rl_bottom: RelativeLayout? = null
    var imgClose: LinearLayout? = null
    var btnPremium: Button? = null
    var btn_udp: Button? = null
    var btn_tcp: Button? = null
    /**
     * Null means no ad is cached, either because none has loaded yet or because the last one was
     * shown, failed or was dropped for a logged-in user.
     */
    private var rewardVideoAds: RewardedAd? =null
    private var mInterstitialAd: InterstitialAd? =null
    var btn_plus: Button? = null
    var sw_safe: Switch? = null
    var navigationView: NavigationView? = null
    /**
     * Each onStart builds a fresh Intent here. Within one start, extras put by the timer methods
     * accumulate on the same object, so earlier keys stay in later startService calls.
     */
    private lateinit var serviceIntent: Intent
    /**
     * Holds the seconds last received on the timerUpdated broadcast. It is sent as the premium
     * timer's start value, and stopTimer resets it to 0.0.
     */
    private var time = 0.0
    var tv_timer: TextView? = null
    var llActivityHome: LinearLayout? = null
    /**
     * Created in initControl and passed unchanged to every ExitDialog and ExitDialogPrem built
     * here.
     */
    lateinit var server: Server
    var exitDialog: ExitDialog?=null
    var exitDialogprem:ExitDialogPrem?=null
    var errorDialog:ErrorDialog?=null
    lateinit var animationView: LottieAnimationView
    private lateinit var manager: ReviewManager
    private var reviewInfo: ReviewInfo? = null

    /**
     * Asks Play Core asynchronously for a review flow. Only when that request succeeds is
     * reviewInfo stored and the flow launched from the completion listener.
     */
    fun activateReviewInfo() {
        manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                reviewInfo = task.result
                startReviewFlow()
            }
        }
    }
    /**
     * Does nothing while reviewInfo is null, that is, until activateReviewInfo's completion
     * listener has stored a result. The completion of the launched flow is ignored.
     */
    fun startReviewFlow() {
        if (reviewInfo != null) {
            val flow = manager.launchReviewFlow(this, reviewInfo!!)
            flow.addOnCompleteListener { task: Task<Void?>? -> }
        }
    }

    /**
     * Built lazily on first use, which is onCreate. Its results come back through the
     * onActivityResult forwarding below, and loadApp resumes its check on each resume.
     */
    private val appUpdateInstallerManager: AppUpdateInstallerManager by lazy {
        InAppUpdateInstallerManager(this)
    }
    private val appUpdateInstallerListener by lazy { MainAppUpdateListener(this) }

    /**
     * The snackbar is indefinite, so it stays until the user acts. Its action asks the update
     * manager to complete the update.
     */
    internal fun popupSnackBarForCompleteUpdate() {
        val snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                R.string.appupdate_msg,
                Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.appupdate_btn) { appUpdateInstallerManager.completeUpdate() }
        snackbar.setActionTextColor(Color.GREEN)
        snackbar.show()
    }

    /**
     * Uses a safe cast, so nothing happens if the application object is not a UStreamApplication.
     * The completion listener is empty.
     */
    private fun loadOpenAd(){
        (application as? UStreamApplication)?.showAdIfAvailable(this, UStreamApplication.OnShowAdCompleteListener { })
    }

    /**
     * Loads only when no rewarded ad is cached. The result arrives later on the callback, and a
     * failure leaves the field null so the next call tries again.
     */
    private fun loadrewardVideoAds() {
        if (rewardVideoAds == null) {
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(this, Utils.ad_Rewarded, adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            rewardVideoAds = null
                        }

                        override fun onAdLoaded(ad: RewardedAd) {
                            rewardVideoAds = ad
                        }
                    })
        }
    }

    /**
     * Loads without checking the cache, so a new ad replaces any cached one when it arrives.
     * Callers check for null first.
     */
    private fun loadInterstitialAd(){
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, Utils.ad_Interstitial, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    /**
     * An ad shows only once. Dismissing it clears the field and loads a new one, while a failed
     * show only clears it, and loadApp reloads it on the next resume. showfullscreenad is cleared
     * only when an ad exists, so while none is loaded the polling loop calls this again on each
     * connected tick.
     */
    private fun showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    loadInterstitialAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                }
            })
            mInterstitialAd?.show(this)
            Utils.showfullscreenad=false
        }
    }

    private fun startInterstitial(){
        if(mInterstitialAd==null){
            loadInterstitialAd()
        }
    }

    /**
     * The reward callback only sets Utils.rewardgranted. loadApp consumes that flag on the next
     * resume and extends the free timer through updateTimerforFreeUser. After dismissal a new
     * rewarded ad is loaded, which can make btn_plus show again.
     */
    private fun displayrewardVideoAds() {
        if (rewardVideoAds != null) {
            rewardVideoAds?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    rewardVideoAds = null
                    loadrewardVideoAds()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    rewardVideoAds = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            }
            rewardVideoAds?.show(this@MainActivity) { //will be called on reward Earned
                Utils.rewardgranted=true
            }
        }
    }

    /**
     * Runs on every resume. It syncs the safeguard switch, preloads ads for free users or drops
     * the cached ads for premium users, and applies any pending reward.
     */
    private fun loadApp(){
        // Resumes any update check the manager had started, using the same request code that
        // onActivityResult forwards to it.
        appUpdateInstallerManager.resumeCheckUpdate(InAppUpdateInstallerManager.REQUEST_CODE)
        // The switch mirrors the stored safeguard flag on each resume. initControl already forces
        // the flag to false for users who are not logged in.
        if(Utils.readissafeguard(applicationContext)){
            sw_safe!!.isChecked=true
        }else{
            sw_safe!!.isChecked=false
        }
        // Users who are not logged in get both ad types preloaded. Logged-in users have any cached
        // ads dropped, and the exit dialog's native content is released through destroyNative.
        if(!Utils.readislogin(applicationContext)){
            if(rewardVideoAds==null){loadrewardVideoAds()}
            if(mInterstitialAd==null){startInterstitial()}
            exitDialog= ExitDialog(this, true, server, "0")
        }else{
            if(mInterstitialAd!=null){mInterstitialAd=null}
            if(rewardVideoAds!=null){rewardVideoAds=null}
            if(exitDialog!=null){exitDialog!!.destroyNative()}

        }
        // The reward is applied once and the flag is then cleared. The flag is cleared even when
        // updateTimerforFreeUser finds no running timer and returns without change.
        if(Utils.rewardgranted){
            updateTimerforFreeUser()
            Utils.rewardgranted=false
        }
    }

    var FreeDetails = ""

    /**
     * initControl must run before initEvents and updateUI, because both dereference the view
     * fields it assigns with !!. The MobileAds initialization callback is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppProxyManager(this)
        MobileAds.initialize(this) { initializationStatus -> }
        // The app-open ad is requested only for users who are not logged in, once per creation.
        if(!Utils.readislogin(applicationContext)){
            loadOpenAd()
        }

        appUpdateInstallerManager.addAppUpdateListener(appUpdateInstallerListener)
        appUpdateInstallerManager.startCheckUpdate()
        activateReviewInfo()
        startReviewFlow()
        initControl()
        initEvents()
        updateUI()

    }
    private fun initControl() {
        server = Server()
        llActivityHome=findViewById(R.id.llActivityHome)
        ll_location=findViewById(R.id.ll_location)
        // Picks the background for the current orientation. onConfigurationChanged applies the
        // same choice when the orientation changes while the activity stays alive.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome!!.setBackground(resources.getDrawable(R.drawable.appmainport))
        } else {
            llActivityHome!!.setBackground(resources.getDrawable(R.drawable.appmainland))
        }
        val lInflater = baseContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The null parent keeps the banner detached. The polling loop adds it to rl_bottom at most
        // once per connection, guarded by isWarningshow.
        addView = lInflater.inflate(R.layout.limitview, null)
        rl_bottom=findViewById(R.id.rl_bottom)
        imgClose=addView!!.findViewById(R.id.ll_close)
        btnPremium=addView!!.findViewById(R.id.btn_premium)
        btn_udp=findViewById(R.id.btn_udp)
        btn_tcp=findViewById(R.id.btn_tcp)
        animationView=findViewById(R.id.animation_view)
        btn_plus=findViewById(R.id.btn_plus)
        setprotocolListener()
        val toolbar: Toolbar=findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawer: DrawerLayout=findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView=findViewById(R.id.nav_view)
        navigationView!!.setNavigationItemSelectedListener(this)
        // The switch lives inside the action view of the nav_safe menu item, so it is reached
        // through the menu item, not through findViewById on the activity.
        sw_safe= navigationView!!.menu.findItem(R.id.nav_safe).actionView.findViewById(R.id.sw_safe)
        // For a user who is not logged in, safeguard is turned off both in storage and on the
        // switch, every time the activity is created.
        if(!Utils.readislogin(applicationContext)){
            Utils.saveissafeguard(applicationContext,false)
            sw_safe!!.isChecked=false
        }
        val mCustomFont: Typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")
        iv_flag=findViewById(R.id.iv_flag_home)
        tv_country=findViewById(R.id.tv_country_home)
        tv_message_bottom_text=findViewById(R.id.tv_message_bottom_text)
        tv_timer=findViewById(R.id.tv_timer)
        imgbtn_connection=findViewById(R.id.imgbtn_connection)
        tv_message_bottom_text!!.setTypeface(mCustomFont)
        tv_protocol_msg=findViewById(R.id.tv_protocol_msg)
        tv_protocol_msg!!.typeface = mCustomFont
        // Highlights the button for the stored protocol. A false TCP flag means UDP, and the other
        // button's text colour is adjusted to match.
        if(!Utils.readisTCP(applicationContext)){
            btn_udp!!.background = getDrawable(R.drawable.button_payment)
            tv_protocol_msg!!.setText(R.string.msg_udp)
            btn_tcp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorLightList))
        }else{
            btn_tcp!!.background = getDrawable(R.drawable.button_payment)
            tv_protocol_msg!!.setText(R.string.msg_tcp)
            btn_udp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorWhite))
            btn_udp!!.alpha= 1.0F
        }
    }
    private fun initEvents() {
        // The close tap acts only while the banner is attached. Setting isClosedByUser stops the
        // polling loop from adding the banner again until onResume resets it.
        imgClose!!.setOnClickListener(View.OnClickListener {
            if (isWarningshow) {
                rl_bottom!!.removeView(addView)
                val aniSlide: Animation =
                        AnimationUtils.loadAnimation(
                                applicationContext,
                                R.anim.slide_down_800
                        )
                rl_bottom!!.startAnimation(aniSlide)
                isClosedByUser = true
                isWarningshow = false
            }
        })
        btnPremium!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                openPremiumActivity()
            }
        })

        ll_location!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@MainActivity, LocationActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    R.anim.anim_slide_in_right,
                    R.anim.anim_slide_out_left
                )
            }
        })
        // Plays the rewarded ad. The polling loop shows this button only under the tick and ad
        // conditions described there.
        btn_plus!!.setOnClickListener {
            displayrewardVideoAds()
        }

        imgbtn_connection!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                vibrate()
                // For servers marked "2" or "3", a user with neither login nor free trial gets a
                // dialog instead of a connection. Every other case goes to onConnectButton, which
                // connects or offers to disconnect depending on the status.
                if((isFrom.equals("2", ignoreCase = true)) || (isFrom.equals("3", ignoreCase = true))){
                    if(!Utils.readislogin(applicationContext) && !Utils.readisFreetrial(applicationContext)){
                        val builder = AlertDialog.Builder(this@MainActivity)
                        builder.setTitle("How was your experience with us?")
                        builder.setMessage("your subscription has expired, It must be subscribed Or Please select server from free list to continue..")
                        builder.setCancelable(true)
                        builder.setPositiveButton("OK", DialogOkListener())
                        builder.setNegativeButton("Rate Us", RateUsListener(this@MainActivity))
                        val alert = builder.create()
                        alert.show()
                    }else{
                        onConnectButton()
                    }
                }else{
                    onConnectButton()
                }
            }
        })
    }
    /**
     * Polls every 500 ms and posts one UI update per tick to the main thread, choosing views and
     * text from connection_status. An interrupt, usually arriving during sleep, throws
     * InterruptedException, which ends run and so the loop.
     */
    private fun updateUI() {
        thread = object : Thread() {

            override fun run() {
                try {
                    while (!thread.isInterrupted) {
                        sleep(500)
                        // No update is posted while the activity is finishing. Each posted block
                        // still dereferences the view fields with !!.
                        if(!isFinishing){
                            runOnUiThread {
                                if (Utils.hasInternetConnection(applicationContext)){
                                    // abortConnection is set by changeProtocolState and by
                                    // stopOpenvpn. Because stopOpenvpn sets it to true again, this
                                    // branch repeats on every online tick and keeps the status at
                                    // 0 until onConnectButton clears the flag.
                                    if (ICSOpenVPNApplication.abortConnection) {
                                        try {
                                            stopOpenvpn()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        ICSOpenVPNApplication.isStart = false
                                    }
                                    // The ready state shows the protocol choice and the connect
                                    // drawable, hides the timer and reward button, and slides away
                                    // the limit banner if it is attached.
                                    if(ICSOpenVPNApplication.connection_status==0){
                                        tv_message_bottom_text!!.text = "Ready To Connect"
                                        btn_plus!!.visibility=View.GONE
                                        tv_timer!!.setVisibility(View.INVISIBLE)
                                        btn_udp!!.setVisibility(View.VISIBLE)
                                        btn_tcp!!.setVisibility(View.VISIBLE)
                                        tv_protocol_msg!!.setVisibility(View.VISIBLE)
                                        imgbtn_connection!!.setBackground(ContextCompat.getDrawable(this@MainActivity, R.drawable.button_connect))
                                        if(isWarningshow){
                                            rl_bottom!!.removeView(addView)
                                            val aniSlide: Animation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down_800)
                                            rl_bottom!!.startAnimation(aniSlide)
                                            isWarningshow = false
                                        }
                                    }else if(ICSOpenVPNApplication.connection_status==1){
                                        btn_plus!!.visibility=View.GONE
                                        tv_timer!!.setVisibility(View.INVISIBLE)
                                        btn_udp!!.setVisibility(View.INVISIBLE)
                                        btn_tcp!!.setVisibility(View.INVISIBLE)
                                        tv_protocol_msg!!.setVisibility(View.INVISIBLE)
                                        if(Utils.readisTCP(applicationContext)){
                                            tv_message_bottom_text!!.text = "Please Wait..."
                                        }else{
                                            tv_message_bottom_text!!.text = VpnStatus.getLastCleanLogMessage(this@MainActivity)
                                        }
                                        if(!isFinishing){
                                            // The ping flag is cleared before the coroutine is
                                            // launched, so each connect attempt starts at most one
                                            // pingTask. The task runs on the IO dispatcher, off
                                            // the UI thread.
                                            if(VUtils.isAllowToPing()){
                                                VUtils.setAllowToPing(false)
                                                GlobalScope.launch(Dispatchers.IO) {
                                                    pingTask(this@MainActivity, 10808)
                                                }
                                            }
                                        }

                                    } else if(ICSOpenVPNApplication.connection_status==2){

                                        btn_udp!!.setVisibility(View.INVISIBLE)
                                        btn_tcp!!.setVisibility(View.INVISIBLE)
                                        tv_protocol_msg!!.setVisibility(View.INVISIBLE)
                                        if(Utils.readisTCP(applicationContext)){
                                            tv_message_bottom_text!!.text = "Connected via Stealth"
                                        }else{
                                            tv_message_bottom_text!!.text = "Connected via OpenVPN"
                                        }
                                        if(!TimerService.isServiceRunning){
                                            if(Utils.readislogin(applicationContext)){
                                                stopTimer()
                                                startTimerforPremUser()
                                            }else{

                                                startTimerforFreeUser()
                                            }
                                        }
                                        // The reward button shows only for a user who is not
                                        // logged in, with a tick from 1 to 119 and a rewarded ad
                                        // loaded. For example, tick 90 with an ad shows it, tick
                                        // 300 keeps its space but hides it, and tick 0 or a
                                        // logged-in user removes it entirely.
                                        val currentTick=Utils.readCurrentTick(applicationContext)
                                        if((currentTick>0) &&(!Utils.readislogin(applicationContext))){
                                            if((currentTick<120) && (rewardVideoAds!=null)){
                                                btn_plus!!.visibility= View.VISIBLE
                                            }else{
                                                btn_plus!!.visibility= View.INVISIBLE
                                            }
                                        }else{
                                            btn_plus!!.visibility=View.GONE
                                        }
                                        // The limit banner is attached at most once per
                                        // connection. isWarningshow records whether addView is in
                                        // rl_bottom, and isClosedByUser keeps the banner off after
                                        // the user closed it, until the next onResume.
                                        if(!Utils.readislogin(applicationContext) && !isClosedByUser && !Utils.readisFreetrial(applicationContext)){
                                            // showfullscreenad is set by the connect methods for
                                            // users who are not logged in, and showInterstitial
                                            // clears it once an ad is actually shown.
                                            if(Utils.showfullscreenad){
                                                showInterstitial()
                                            }
                                            if(!isWarningshow){
                                                rl_bottom!!.addView(addView)
                                                val aniSlide:Animation = AnimationUtils.loadAnimation(applicationContext,R.anim.slide_up_800)
                                                rl_bottom!!.startAnimation(aniSlide)
                                                isWarningshow = true
                                            }
                                        }
                                        imgbtn_connection!!.setBackground(ContextCompat.getDrawable(this@MainActivity, R.drawable.button_disconnect))
                                    }

                                }else{
                                    // Without internet only this text changes. The abort check and
                                    // the status-driven views are skipped until a connection
                                    // returns.
                                    tv_message_bottom_text!!.text = "Check your internet connection to continue"
                                }
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

        }

        thread.start()

    }
    /**
     * Repeats initControl's background choice for the new orientation. An undefined orientation
     * keeps the current background.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llActivityHome!!.setBackground(resources.getDrawable(R.drawable.appmainland))
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llActivityHome!!.setBackground(resources.getDrawable(R.drawable.appmainport))
        }
    }

    /**
     * Clears abortConnection first, so the polling loop stops forcing a teardown. The engine is
     * then chosen by the stored TCP flag: V2Ray for TCP and OpenVPN for UDP.
     */
    private fun onConnectButton(){
        ICSOpenVPNApplication.abortConnection=false
        if(Utils.readisTCP(applicationContext))
            onConnectv2ray()
        else
            onConnectOpenVPN()
    }
    private fun onConnectv2ray(){
        // When already connected, the button offers a disconnect instead. Logged-in users get
        // ExitDialogPrem with a message, and other users get ExitDialog.
        if(ICSOpenVPNApplication.connection_status==2){
            if(Utils.readislogin(applicationContext)){
                val message=getString(R.string.disconnect_current_connection)
                exitDialogprem= ExitDialogPrem(
                    this,
                    message,
                    true,
                    server,
                    "0"
                )
                exitDialogprem!!.show()

            }else{
                exitDialog= ExitDialog(this, true, server, "0")
                exitDialog!!.show()
            }
        }else{
            // The status is set to 1 before starting, so the polling loop shows the waiting state.
            // Pinging stays disabled until startV2Ray enables it.
            ICSOpenVPNApplication.connection_status = 1
            VUtils.setAllowToPing(false)
            if(!Utils.readislogin(applicationContext)){
                Utils.showfullscreenad=true
            }
            try {
                // Both MMKV stores are wiped before the new server is written. This also removes
                // pref_mode, so startv2rayvpn then falls back to "VPN".
                clearStorage()
                // An unset or unparsable field ends in the catch. For example, TrojanPort "NA"
                // makes toInt throw NumberFormatException, which resets the status to 0 and shows
                // the toast.
                setTROJANServer(City!!,TrojanAddress!!,TrojanPassword!!, TrojanPort!!.toInt())
                startv2rayvpn()
            }catch (e:java.lang.Exception){
                ICSOpenVPNApplication.connection_status=0
                VUtils.setAllowToPing(false)
                Toast.makeText(applicationContext, "Please try again after server selection", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onConnectOpenVPN(){
        // When connected, the disconnect dialog matches the user type and the method returns. When
        // still waiting, ExitDialogPrem with the shorter message is shown to every user. Only
        // status 0 starts a new OpenVPN connection from File.
        if(ICSOpenVPNApplication.connection_status==2){
            if(Utils.readislogin(applicationContext)){
                val message=getString(R.string.disconnect_current_connection)
                exitDialogprem= ExitDialogPrem(
                    this,
                    message,
                    true,
                    server,
                    "0"
                )
                exitDialogprem!!.show()

            }else{
                exitDialog= ExitDialog(this, true, server, "0")
                exitDialog!!.show()
            }
            return
        }else if(ICSOpenVPNApplication.connection_status==1){
            val message=getString(R.string.disconnect_current_connection_only)
            exitDialogprem= ExitDialogPrem(this,message,true,server,"0")
            exitDialogprem!!.show()
        }else{
            startOpenvpn(File)
        }
    }
    private fun setprotocolListener(){
        // Each button restyles both buttons, saves the TCP flag and then loads the matching config
        // through changeProtocolState.
        btn_udp!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                tv_protocol_msg!!.setText(R.string.msg_udp)
                btn_udp!!.setBackground(getDrawable(R.drawable.button_payment))
                btn_tcp!!.setBackground(getDrawable(R.drawable.button_protocol))
                btn_tcp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorLightList))
                btn_udp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                Utils.saveisTCP(applicationContext,false)
                changeProtocolState("UDP")
            }
        })
        btn_tcp!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                tv_protocol_msg!!.setText(R.string.msg_tcp)
                btn_tcp!!.setBackground(getDrawable(R.drawable.button_payment))
                btn_udp!!.setBackground(getDrawable(R.drawable.button_protocol))
                btn_tcp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                btn_udp!!.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorLightList))
                Utils.saveisTCP(applicationContext,true)
                changeProtocolState("TCP")
            }
        })
    }
    /**
     * Scans the "ovpn" array for entries whose type equals state, ignoring case, so "TCP" matches
     * "tcp". Each match overwrites File and FileType and saves the type under file_id and the
     * encrypted config under file, so the last match wins. Any exception is only logged and leaves
     * earlier values in place.
     */
    private fun changeProtocolState(state:String){
        try {
            val obj= Utils.readJson().getJSONArray("ovpn")
            for(i in 0.until(obj.length())){
                val jo = obj.getJSONObject(i)
                if (jo.getString("type").equals(state,ignoreCase = true)) {
                    File=jo.getString("File")
                    FileType=jo.getString("type")
                    val data= EncryptData()
                    val sharedPref = getSharedPreferences("connection_data", MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    editor.putString("file_id",FileType)
                    editor.putString("file", data.encrypt(File))
                    editor.apply()
                    // Makes the polling loop call stopOpenvpn on its next online tick, tearing
                    // down the current connection.
                    ICSOpenVPNApplication.abortConnection=true
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }

        // The status is checked right away, before the polling loop has reset it, so a connected
        // user still sees this toast.
        if(ICSOpenVPNApplication.connection_status==2){
            Toast.makeText(applicationContext,"Protocol changed success, Please connect again.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Unless LaunchVPN reports isOpenCreate, the status is reset to 0 on each start.
        if (!LaunchVPN.isOpenCreate) {
            ICSOpenVPNApplication.connection_status = 0
        }
        serviceIntent = Intent(applicationContext, TimerService::class.java)
        // The timerUpdated receiver is not exported and is unregistered in onStop, which pairs
        // with this registration.
        ContextCompat.registerReceiver(this, updateTime, IntentFilter("timerUpdated"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onStop() {
        // Removes the listeners that onResume added, so no VpnStatus callback reaches a stopped
        // activity.
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
        if (updateTime != null) {
            unregisterReceiver(updateTime)
        }
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Reloads the saved server selection on every resume; absent keys read as "NA". isClosedByUser
     * is reset, so the limit banner may reappear on the next connected tick.
     */
    override fun onResume() {
        super.onResume()
        // Registers mMsgReceiver, which onPause unregisters through onCleared. Each resume
        // therefore pairs with exactly one pause.
        startListenBroadcast()
        isClosedByUser = false
        val mCustomFont = Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
        val data = EncryptData()
        val sharedPref = getSharedPreferences("connection_data", MODE_PRIVATE)
        FileID = sharedPref.getString("file_id", "NA")
        // The config is stored encrypted by changeProtocolState and decrypted here into File.
        File = data.decrypt(sharedPref.getString("file", "NA"))
        City = sharedPref.getString("city", "NA")
        TrojanAddress = sharedPref.getString("TrojanAddress", "NA")
        TrojanPort = sharedPref.getString("TrojanPort", "NA")
        TrojanPassword = sharedPref.getString("TrojanPassword", "NA")
        Image = sharedPref.getString("image", "NA")
        Username = sharedPref.getString("Username", "NA")
        Password = sharedPref.getString("Password", "NA")
        isFrom = sharedPref.getString("isfrom", "NA")
        tv_country!!.text = City
        Data.currentserverName= City
        tv_country!!.setTypeface(mCustomFont)
        // The flag drawable is looked up by the stored image name. getIdentifier returns 0 when no
        // drawable has that name.
        iv_flag!!.setImageResource(resources.getIdentifier(Image, "drawable", packageName))

        if(!Utils.readisTCP(applicationContext)){
            btn_udp!!.background = getDrawable(R.drawable.button_payment)
            tv_protocol_msg!!.setText(R.string.msg_udp)
        }else{
            btn_tcp!!.background = getDrawable(R.drawable.button_payment)
            tv_protocol_msg!!.setText(R.string.msg_tcp)
        }
        try {
            // The listeners are added on every resume and removed in onStop. bindService sets
            // mService asynchronously through mConnection, and onPause unbinds it.
            VpnStatus.addStateListener(this)
            VpnStatus.addByteCountListener(this)
            val intent = Intent(this, OpenVPNService::class.java)
            intent.action = "de.blinkt.openvpn.START_SERVICE"
            bindService(intent, mConnection, BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A free-trial user triggers a new request on every resume.
        if(Utils.readisFreetrial(applicationContext)){
            getFreetrialRequest()
        }
        // loadApp runs last so it sees the switch and dialogs in their resumed state.
        loadApp()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the in-app update manager can handle its own request code.
        appUpdateInstallerManager.onActivityResult(requestCode, resultCode, data)
    }
    private fun getFreetrialRequest(){
        val queue = Volley.newRequestQueue(this)
        // One POST to Utils.FreeTrialUrl is sent. The response, error and
        // FreetrialFinishedListener callbacks receive the outcome.
        queue.add(FreetrialPostRequest(this,Utils.FreeTrialUrl,FreetrialResponseListener(this), FreetrialErrorListener()))
        queue.addRequestFinishedListener(FreetrialFinishedListener(this))
        // Each resume makes a new queue: its threads end once its one request has finished.
        queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<String> { queue.stop() })
    }
    override fun onPause(){
        super.onPause()
        // Unregisters mMsgReceiver. unregisterReceiver throws IllegalArgumentException if the
        // receiver is not registered, so it depends on onResume having run.
        onCleared()
        // unbindService throws IllegalArgumentException for a connection that is not bound, which
        // the catch absorbs.
        try {
            if (mConnection != null) {
                unbindService(mConnection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Clears every check mark first, so no drawer item stays highlighted after a tap.
        setUncheckedAll()
        when (item.itemId) {
            // Safeguard settings open only for logged-in users and only while not connected. Other
            // users get UpdateDialog instead.
            R.id.nav_safe -> {
                if(Utils.readislogin(applicationContext)){
                    if (ICSOpenVPNApplication.connection_status == 2) {
                        val snackbar = Snackbar.make(
                                findViewById(android.R.id.content),
                                "Safeguard can't be switched while connected",
                                Snackbar.LENGTH_LONG)
                        snackbar.setAction("Ok") { snackbar.dismiss() }
                        snackbar.setActionTextColor(Color.GREEN)
                        snackbar.show()
                    } else {
                        openSafeguardActivity()
                    }
                }else{
                    UpdateDialog(this).show()
                }
            }
            R.id.nav_protocol -> {
                // Protocol and split-tunnel settings are blocked only at status 2, so they can
                // still be opened while waiting.
                if (ICSOpenVPNApplication.connection_status == 2) {
                    val snackbar = Snackbar.make(
                            findViewById(android.R.id.content),
                            "Protocol can't be changed while connected",
                            Snackbar.LENGTH_LONG)
                    snackbar.setAction("Ok") { snackbar.dismiss() }
                    snackbar.setActionTextColor(Color.GREEN)
                    snackbar.show()
                } else {
                    openProtocolActivity()
                }

            }
            R.id.nav_split -> {
                if (ICSOpenVPNApplication.connection_status == 2) {
                    val snackbar = Snackbar.make(
                            findViewById(android.R.id.content),
                            "Please disconnected from currant connection to change tunneling settings",
                            Snackbar.LENGTH_LONG)
                    snackbar.setAction("Ok") { snackbar.dismiss() }
                    snackbar.setActionTextColor(Color.GREEN)
                    snackbar.show()
                } else {
                    openAppmanagerActivity()
                }

            }
            R.id.nav_setting -> {
                openSettingActivity()
            }
            R.id.nav_visit -> {
                val url = "https://sampleapp.example/"
                val visit = Intent(Intent.ACTION_VIEW)
                visit.data = Uri.parse(url)
                startActivity(visit)

            }
            R.id.nav_vote -> {
                val url = "https://vote.sampleapp.example/"
                val visit = Intent(Intent.ACTION_VIEW)
                visit.data = Uri.parse(url)
                startActivity(visit)

            }
            R.id.nav_rate -> {
                // Opens the store app's details page for this package. If no activity handles the
                // market scheme, the catch opens the web store page instead.
                val appPackageName = packageName
                try {
                    startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                    ))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            R.id.nav_follow -> {
                val visit = Intent(Intent.ACTION_VIEW)
                visit.data = Uri.parse("https://www.instagram.com/sampleapp/?r=nametag")
                startActivity(visit)

            }
            R.id.nav_contact -> {
                val to = "support@sampleapp.example"
                // SENDTO with a mailto URI limits the chooser to email apps.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null))
                startActivity(Intent.createChooser(emailIntent, "Send email..."))

            }
            R.id.nav_share -> {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT,  getString(R.string.share_text))
                    type = "text/plain"
                }
                startActivity(sendIntent)
            }
        }

        // The drawer closes after every item, and returning true marks the item as handled.
        val drawer: DrawerLayout =findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionPremium-> {
                openPremiumActivity()
                return true
            }
            android.R.id.home-> {
                // The toolbar home button goes through onBackPressed, so it closes the drawer or
                // sends the task to the back.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun openPremiumActivity() {
        startActivity(Intent(this, InAppBillingActivity::class.java))
        overridePendingTransition(
            R.anim.anim_slide_in_right,
            R.anim.anim_slide_out_left
        )
    }
    /**
     * With the drawer closed, the task is moved to the back instead of finishing, so the activity,
     * its polling thread and any VPN connection stay alive.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            moveTaskToBack(true)
        }
    }
    private fun setUncheckedAll() {
        for (i in 0 until navigationView!!.menu.size()) {
            navigationView!!.menu.getItem(i).isChecked = false
        }
    }
    private fun openSettingActivity() {
        startActivity(Intent(this, SettingActivity::class.java))
        overridePendingTransition(
            R.anim.anim_slide_in_right,
            R.anim.anim_slide_out_left
        )
    }

    private fun openAppmanagerActivity() {
        startActivity(Intent(this, AppManager::class.java))
        overridePendingTransition(
            R.anim.anim_slide_in_right,
            R.anim.anim_slide_out_left
        )
    }

    private fun openProtocolActivity() {
        startActivity(Intent(this, ProtocolActivity::class.java))
        overridePendingTransition(
            R.anim.anim_slide_in_right,
            R.anim.anim_slide_out_left
        )
    }

    private fun openSafeguardActivity() {
        startActivity(Intent(this, SafeguardActivity::class.java))
        overridePendingTransition(
            R.anim.anim_slide_in_right,
            R.anim.anim_slide_out_left
        )
    }

    /**
     * Builds an OpenVPN profile from the config text in userdata. The text is read through a
     * stream into ConfigParser, converted to a profile, given the stored name, credentials and LAN
     * setting, saved, and then launched through LaunchVPN. A parse failure at parseConfig is only
     * logged, and convertProfile still runs on what was parsed.
     */
    private fun startOpenvpn(userdata: String){
        if(!Utils.readislogin(applicationContext)) {
            Utils.showfullscreenad=true
        }
        // Status 1 is set only for UDP. This method is reached only from onConnectOpenVPN, which
        // is chosen when the TCP flag is false.
        if(!Utils.readisTCP(applicationContext)) {
            ICSOpenVPNApplication.connection_status=1
        }
        try {
            inputStream = null
            bufferedReader = null

            try {
                inputStream = ByteArrayInputStream(userdata.toByteArray(Charset.forName("UTF-8")))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                bufferedReader = BufferedReader(InputStreamReader(inputStream))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            cp = ConfigParser()

            try {
                cp!!.parseConfig(bufferedReader)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val vp = cp!!.convertProfile()
                vp.mName=City
                vp.mUsername=Username
                vp.mPassword=Password
                vp.mAllowLocalLAN=Utils.readlocalnetwork(applicationContext)
                // When the VPN is not applied to all apps, the stored allow and disallow flags and
                // every package from AppProxyManager's proxy list go into the profile's app list.
                if(!Utils.readvpnall(applicationContext)){
                    vp.mAllowedAppsVpnAreDisallowed=Utils.readvpndisallow(applicationContext)
                    vp.mAllowAppVpnBypass=Utils.readvpnallow(applicationContext)
                    for (item in AppProxyManager.Instance.proxyAppInfo){
                        vp.mAllowedAppsVpn.add(item.pkgName)
                    }
                }
                // The profile is saved before launch because startopenVPNIntent passes only its
                // UUID.
                addProfile(vp)
                startopenVPNIntent(vp)
                ICSOpenVPNApplication.isStart=false
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ConfigParser.ConfigParseError) {
                e.printStackTrace()
                // A config that can't be used ends the attempt, as a failed connection does.
                ICSOpenVPNApplication.connection_status=0
                errorDialog= ErrorDialog(this)
                errorDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Adds the profile to ProfileManager and saves both the profile list and the profile itself.
     */
    private fun addProfile(vp: VpnProfile){
        pm = ProfileManager.getInstance(this)
        pm!!.addProfile(vp)
        pm!!.saveProfileList(this)
        pm!!.saveProfile(this, vp)
    }
    private fun startopenVPNIntent(vp: VpnProfile){
        // LaunchVPN receives the profile through the shortcutProfileUUID extra and is started as a
        // main action.
        val launchVPN = Intent(this, LaunchVPN::class.java)
        launchVPN.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vp.uuid.toString())
        launchVPN.action = Intent.ACTION_MAIN
        startActivity(launchVPN)
    }

    /**
     * Stops both engines, V2Ray through VUtils and OpenVPN through the bound service, and sets
     * abortConnection. mService is null when not bound, and the safe call then skips the OpenVPN
     * stop. The timer is stopped only for logged-in users.
     */
    fun stopOpenvpn(){
        ICSOpenVPNApplication.connection_status =0
        ICSOpenVPNApplication.abortConnection=true
        VUtils.setAllowToPing(false)
        VUtils.stopVService(this)
        try {
            mService?.stopVPN(false)
        } catch (e:RemoteException) {
            e.printStackTrace()
        }
        if(Utils.readislogin(applicationContext) && TimerService.isServiceRunning){
            stopTimer()
        }
    }

    override fun onDestroy() {
        // Ends the status polling that updateUI started in onCreate.
        thread.interrupt()
        super.onDestroy()
    }
    /**
     * Callbacks are posted to the UI thread before the shared status is written. CONNECTED sets 2,
     * NOPROCESS sets 0, and any other state leaves the status unchanged.
     */
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        runOnUiThread {
            if(state == "CONNECTED"){
                ICSOpenVPNApplication.isStart=true
                ICSOpenVPNApplication.connection_status=2
            }else if(state == "NOPROCESS"){
                // The error dialog appears only for UDP while the status is still 1, that is, when
                // the OpenVPN process stops before reaching CONNECTED.
                if(!Utils.readisTCP(applicationContext)){
                    if(ICSOpenVPNApplication.connection_status==1){
                        errorDialog= ErrorDialog(this)
                        errorDialog!!.show()
                    }
                }
                ICSOpenVPNApplication.isStart=false
                ICSOpenVPNApplication.connection_status=0
            }
        }
    }

    override fun setConnectedVPN(uuid: String?) {
    }

    /**
     * Byte counts are not shown. This override exists to satisfy ByteCountListener.
     */
    override fun updateByteCount(ins: Long, outs: Long, diffIns: Long, diffOuts: Long) {
    }

    /**
     * Set in onServiceConnected and cleared on disconnect. It is used only by stopOpenvpn.
     */
    var mService: IOpenVPNServiceInternal? = null
    private val mConnection = object: ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            mService =  IOpenVPNServiceInternal.Stub.asInterface(service)
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }
    }




    /**
     * Acts only while connected. The extras are checked in order: timeExtra as seconds is
     * formatted and also kept in time, timeExtra_str is shown as given, and anim plays the Lottie
     * animation.
     */
    private val updateTime: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(ICSOpenVPNApplication.connection_status==2){
                if (intent.hasExtra("timeExtra")) {
                    time = intent.getDoubleExtra("timeExtra", 0.0)
                    tv_timer!!.setVisibility(View.VISIBLE)
                    tv_timer!!.setText(getTimeStringFromDouble(time))
                } else if (intent.hasExtra("timeExtra_str")) {
                    tv_timer!!.setVisibility(View.VISIBLE)
                    tv_timer!!.setText(intent.getStringExtra("timeExtra_str"))
                } else if (intent.hasExtra("anim")) {
                    playAnimations()
                }
            }


        }
    }

    /**
     * Starts TimerService with the premium account type and the current time as its start value.
     * The polling loop calls stopTimer just before this, so the value sent there is 0.0.
     */
    private fun startTimerforPremUser() {
        serviceIntent.putExtra("account_type","PREM")
        serviceIntent.putExtra("timeExtra", time)
        startService(serviceIntent)

    }

    /**
     * Starts the free timer once, with like_time taken from the stored ad_one_time string, which
     * is also recorded as the last known ad time. A missing value makes !! throw, and a
     * non-numeric one makes toInt throw.
     */
    private fun startTimerforFreeUser() {
        if(!TimerService.isServiceRunning){
            serviceIntent.putExtra("account_type","FREE")
            serviceIntent.putExtra("service_state","START")
            val time = Utils.readStringbyKey(applicationContext, Utils.ad_one_time)!!.toInt()
            Utils.savelastKnownAdTime(applicationContext,time)
            serviceIntent.putExtra("like_time",time)
            startService(serviceIntent)
        }
    }
    /**
     * Acts only while the timer runs and both stored values are non-empty. For example,
     * ad_reward_time "300" and ad_one_time "600" send UPDATE with like_time 900 and store "900" as
     * the new ad_one_time, so the next start uses the extended value. A new rewarded ad is then
     * loaded.
     */
    private fun updateTimerforFreeUser() {
        if(TimerService.isServiceRunning){
            val adReward = Utils.readStringbyKey(applicationContext, Utils.ad_reward_time)
            val adOnetime = Utils.readStringbyKey(applicationContext, Utils.ad_one_time)
            if(adReward.equals("") || adOnetime.equals("")){
            }else{
                var finalTime=adReward!!.toInt()+adOnetime!!.toInt()
                serviceIntent.putExtra("account_type","FREE")
                serviceIntent.putExtra("service_state","UPDATE")
                serviceIntent.putExtra("like_time",finalTime)
                startService(serviceIntent)
                Utils.saveStringbyKey(applicationContext,finalTime.toString(),Utils.ad_one_time)
                loadrewardVideoAds()
            }
        }
    }

    /**
     * Resets time before stopping the service, so a later premium start begins from 0.0.
     */
    private fun stopTimer() {
        time = 0.0
        stopService(serviceIntent)
    }


    /**
     * Plays the animation and hides it 2000 ms later through a main-looper handler.
     */
    fun playAnimations() {
        animationView.setAnimation(R.raw.anim3)
        animationView.visibility = View.VISIBLE
        animationView.playAnimation()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            animationView.pauseAnimation()
            animationView.visibility = View.INVISIBLE
        }, 2000)
    }

    /**
     * Rounds to whole seconds and drops whole days. For example, 3725.4 becomes 3725, which is 1
     * h, 2 min and 5 s, or "01:02:05". 90061 reduces to 3661 and also shows "01:01:01".
     */
    private fun getTimeStringFromDouble(time: Double): String {
        val resultInt = time.roundToInt()
        val hours = resultInt % 86400 / 3600
        val minutes = resultInt % 86400 % 3600 / 60
        val seconds = resultInt % 86400 % 3600 % 60
        return makeTimeString(hours, minutes, seconds)
    }

    private fun makeTimeString(hour: Int, min: Int, sec: Int): String {
        // Zero-pads each part to two digits. Hours stay from 0 to 23 because of the modulo 86400
        // in the caller.
        return String.format("%02d:%02d:%02d", hour, min, sec)
    }

    /**
     * On API 31 and above the default vibrator comes from VibratorManager. On API 26 and above a
     * 100 ms one-shot effect is used, and the plain 100 ms call covers older versions.
     */
    fun vibrate() {
        val vibrator: Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibrator = vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(100)
        }
    }

//V2ray
    val mainStorage by lazy {
        // Opened lazily in multi-process mode, so processes that open the same MMKV ID see each
        // other's writes.
        MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)
    }

    val settingsStorage by lazy {
        MMKV.mmkvWithID(
            MmkvManager.ID_SETTING,
            MMKV.MULTI_PROCESS_MODE
        )
    }

    val isRunning by lazy { MutableLiveData<Boolean>() }
    /**
     * Falls back to an empty string when the launching intent has no guid extra. setTROJANServer
     * and saveTROJAN use it as the config key.
     */
    val editGuid by lazy { intent.getStringExtra("guid") ?: "" }

    fun startv2rayvpn(){
        // A missing pref_mode counts as "VPN". VpnService.prepare returns null when permission is
        // already granted, and otherwise returns the consent intent, launched through
        // requestVpnPermission.
        val mode = settingsStorage?.decodeString("pref_mode") ?: "VPN"
        if (mode == "VPN") {
            val intent = VpnService.prepare(this)
            if (intent == null) {
                startV2Ray()
            } else {
                requestVpnPermission.launch(intent)
            }
        } else {
            startV2Ray()
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * as registerForActivityResult requires. If the user declines the permission, V2Ray is not
     * started and the status goes back to ready.
     */
    val requestVpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                startV2Ray()
            } else {
                ICSOpenVPNApplication.connection_status = 0
            }
        }

    fun startV2Ray() {
        // Without a SELECTED_SERVER entry this returns silently, and the status stays at the 1 set
        // by onConnectv2ray. Otherwise pinging is enabled before the start, so the polling loop
        // launches one pingTask.
        if(mainStorage?.decodeString("SELECTED_SERVER").isNullOrEmpty()){
            return
        }else{
            VUtils.setAllowToPing(true)
            V2RayServiceManager.startV2Ray(this)
        }
    }


    fun clearStorage(){
        // Wipes both stores entirely, including settings such as pref_mode, before a new server is
        // written.
        mainStorage.clearAll()
        settingsStorage.clearAll()
    }

    private fun saveStreamSettingsforTrojan(streamSetting: V2rayConfig.OutboundBean.StreamSettingsBean) {
        // Sets the transport type to ws. All other arguments are passed as empty strings or
        // "none".
        val transportSettings = streamSetting.populateTransportSettings(
            "ws", "none", "", "",
            "", "", "", "ws",  ""
        )

        // The value returned by populateTransportSettings is used as the TLS server name.
        streamSetting.populateTlsSettings("tls", true, transportSettings, null, null)
    }

    /**
     * Reuses the config stored under editGuid, or creates a new Trojan config. It sets the remark
     * and the stream settings, then fills the first server entry, which saveTROJAN persists.
     */
    fun setTROJANServer(name:String,add:String,pass:String,port:Int) {
        var config = MmkvManager.decodeServerConfig(editGuid)
        if (config == null) {
            config = ServerConfig.create(EConfigType.TROJAN)
        }

        config.remarks = name

        config.outboundBean?.streamSettings?.let {
            saveStreamSettingsforTrojan(it)
        }

        config.outboundBean?.settings?.servers?.get(0)?.let {
            saveTROJAN(it,config,add,pass,port)
        }
    }

    /**
     * Mutates the server entry in place and then encodes the whole config. The stream settings
     * changed by setTROJANServer are therefore saved in the same write.
     */
    private fun saveTROJAN(server: V2rayConfig.OutboundBean.OutSettingsBean.ServersBean,config: ServerConfig,add:String,pass:String,port:Int) {
        server.let {
            it.address = add
            it.password = pass
            it.port = port
        }
        MmkvManager.encodeServerConfig(editGuid, config)
    }
    private fun startListenBroadcast() {
        // isRunning starts as false until a broadcast reports otherwise. The receiver is
        // registered before sendMsg2Service is called, so broadcasts on this action sent after
        // that call can reach it.
        isRunning.value = false
        val mFilter = IntentFilter("com.evleno.vpn.action.activity")
        ContextCompat.registerReceiver(this, mMsgReceiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        MessageUtil.sendMsg2Service(application, 1, "")
    }

    private fun onCleared(){
        // Pairs with the registration in startListenBroadcast during onResume.
        unregisterReceiver(mMsgReceiver)
    }

    // Maps the V2Ray service state messages onto the shared connection status
    private val mMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // A missing intent or key gives null or 0, which matches no branch, so the status
            // stays unchanged. Key 31 gives 1 while pinging is allowed and 2 otherwise, and the
            // polling loop clears that flag when it launches pingTask, so a later 31 reports
            // connected.
            when (intent?.getIntExtra("key", 0)) {
                11 -> {
                    isRunning.value = true
                    ICSOpenVPNApplication.connection_status=2
                }
                12 -> {
                    isRunning.value = false
                    ICSOpenVPNApplication.connection_status=0
                }
                31 ->{
                    isRunning.value = true
                    if (VUtils.isAllowToPing()) {
                        ICSOpenVPNApplication.connection_status=1
                    } else {
                        ICSOpenVPNApplication.connection_status=2
                    }
                }
                32 ->{
                    isRunning.value = false
                    ICSOpenVPNApplication.connection_status=0
                }
                41 ->{
                    isRunning.value = false
                    ICSOpenVPNApplication.connection_status=0
                }
            }
        }
    }


}
