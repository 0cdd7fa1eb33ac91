/*
 * A sticky background service that binds to OpenVPNService and runs one of two timers, chosen by
 * intent extras. For "PREM" it counts up from TIME_EXTRA once a second on a java.util.Timer and
 * broadcasts each value under TIMER_UPDATED. For "FREE" with "START" it runs a
 * DynamicCountdownTimer built from LIKE_TIME, broadcasts the remaining time, and stops the VPN and
 * itself when the countdown finishes. "UPDATE" passes a new LIKE_TIME to that countdown, but only
 * while it is ticking. The companion flags share running state, and onDestroy cancels the timers
 * and unbinds.
 */
package com.evleno.vpn.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.evleno.vpn.util.DynamicCountdownTimer
import com.evleno.vpn.util.Utils
import com.evleno.vpn.util.VUtils
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class TimerService : Service() {

    lateinit var pCountDownTimer: DynamicCountdownTimer
    var runnable: Runnable? = null
    private var mService: IOpenVPNServiceInternal? = null
    private val timer = Timer()
    /**
     * Holds the last LIKE_TIME received, or 0 when the extra is absent.
     */
    var currentminuts: Int = 0

    /**
     * Static, so these values are shared by every instance in the process; the timer callbacks set
     * them and onDestroy resets them.
     */
    companion object {
        var isTimerRunning = false
        var isCountRunning = false
        var isServiceRunning = false
        const val TIMER_UPDATED = "timerUpdated"
        const val TIME_EXTRA = "timeExtra"
        const val ACCOUNT_TYPE = "account_type"
        const val TIME_EXTRA_STR = "timeExtra_str"
        const val SERVICE_STATE = "service_state"
        const val NOTICE_EXTRA = "noticeExtra"
        const val ANIM_EXTRA = "anim"
        const val LIKE_TIME = "like_time"
    }

    /**
     * Keeps the OpenVPN binder interface so stopVpnIfconnected can call stopVPN; it is null before
     * the connection and after a disconnect.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        try {
            val intent = Intent(this, OpenVPNService::class.java)
            intent.action = "de.blinkt.openvpn.START_SERVICE"
            // The bind runs on every start command, and BIND_AUTO_CREATE creates OpenVPNService if
            // it is not running.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        isServiceRunning = true

        // A sticky restart after the process died hands in no intent: nothing is started then.
        if (intent != null && intent.hasExtra(ACCOUNT_TYPE)) {

            if (intent.getStringExtra(ACCOUNT_TYPE).equals("PREM", ignoreCase = false)) {

                val currentTime = intent.getDoubleExtra(TIME_EXTRA, 0.0)
                // Runs first with no delay and then every 1000 ms; starting from 10.0 it
                // broadcasts 11.0, 12.0 and so on. Each PREM request schedules one more task on
                // the same timer.
                timer.scheduleAtFixedRate(TimeTaskUP(currentTime), 0, 1000)//0 is delay

            } else if (intent.getStringExtra(ACCOUNT_TYPE).equals("FREE", ignoreCase = false)) {


                if (intent.hasExtra(SERVICE_STATE)) {

                    if (intent.getStringExtra(SERVICE_STATE).equals("START", ignoreCase = false)) {

                        currentminuts = intent.getIntExtra(LIKE_TIME, 0)

                        val t = currentminuts
                        isTimerRunning = false
                        // Each START builds a new countdown and assigns it to pCountDownTimer.
                        pCountDownTimer = DynamicCountdownTimer((t).toInt(), 1000)
                        pCountDownTimer.setDynamicCountdownCallback(object : DynamicCountdownTimer.DynamicCountdownCallback {

                            override fun onTick(millisUntilFinished: Long) {
                                isCountRunning = true
                                // Whole seconds, then whole minutes, both rounded down: 125000 ms
                                // gives 125 s and saves 2.
                                val a = (millisUntilFinished / 1000).toInt()
                                val b = a / 60
                                Utils.saveCurrentTick(applicationContext, b)

                                // Formats as hours, leftover minutes and leftover seconds: 3725000
                                // ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so
                                // "01:02:05".
                                val hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))

                                val intent = Intent(TIMER_UPDATED)
                                intent.putExtra(TIME_EXTRA_STR, hms)
                                sendBroadcast(intent)
                            }

                            override fun onFinish() {
                                isCountRunning = false
                                stopVpnIfconnected()
                            }
                        })
                        pCountDownTimer.Start()
                    }

                    // isCountRunning turns true only on the first tick, so an UPDATE sent before
                    // that tick is ignored. The broadcast carries no time, only the ANIM_EXTRA
                    // flag.
                    if (intent.getStringExtra(SERVICE_STATE).equals("UPDATE", ignoreCase = false)) {

                        if (isCountRunning) {

                            currentminuts = intent.getIntExtra(LIKE_TIME, 0)
                            if (pCountDownTimer != null) {
                                pCountDownTimer.updateMinutes(currentminuts)
                                val intent = Intent(TIMER_UPDATED)
                                intent.putExtra(ANIM_EXTRA, "true")
                                sendBroadcast(intent)
                            }
                        }
                    }
                }


            }
        }

        return Service.START_STICKY
    }

    /**
     * Asks the bound OpenVPN service to stop if one is connected, then stops through VUtils and
     * resets the shared connection fields. stopSelf then leads to onDestroy, which does the timer
     * cleanup.
     */
    private fun stopVpnIfconnected() {
        if (mService != null) {
            try {
                mService!!.stopVPN(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        VUtils.stopVService(this)

        ICSOpenVPNApplication.connection_status = 0
        ICSOpenVPNApplication.abortConnection = true

        stopSelf()
    }

    override fun onDestroy() {
        try {
            // Resets the saved tick to 0 and copies the last known ad time, as a string, under the
            // ad_one_time key.
            Utils.saveCurrentTick(applicationContext, 0)
            var lastAdTime = Utils.readlastKnownAdTime(applicationContext)
            Utils.saveStringbyKey(applicationContext, "" + lastAdTime, Utils.ad_one_time)

            // isTimerRunning only becomes true after the first TimeTaskUP run. The timer's thread
            // exists from construction, so it is cancelled in every case.
            if (isTimerRunning) {
                isTimerRunning = false
            }
            timer.cancel()
            // The countdown is cancelled only after it has ticked at least once.
            if (isCountRunning) {
                if ((pCountDownTimer != null)) {
                    pCountDownTimer.Cancel()
                }
                isCountRunning = false
            }
            isServiceRunning = false
            // Every step shares one try block, so an exception skips the steps after it;
            // super.onDestroy still runs.
            unbindService(mConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Keeps its own running copy of time and runs on the Timer's thread, so sendBroadcast is
     * called off the main thread.
     */
    private inner class TimeTaskUP(private var time: Double) : TimerTask() {

        override fun run() {
            isTimerRunning = true
            val intent = Intent(TIMER_UPDATED)
            time+=1
            intent.putExtra(TIME_EXTRA, time)
            sendBroadcast(intent)
        }
    }

}
