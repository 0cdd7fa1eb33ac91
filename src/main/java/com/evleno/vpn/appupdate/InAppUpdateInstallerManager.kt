/*
 * Drives a flexible Play update for one activity. startCheckUpdate asks Play for update info and,
 * when a flexible update is available, opens the update prompt; Play then reports download
 * progress to the registered listeners. resumeCheckUpdate covers a download that finished while
 * nothing listened, by building a downloaded state and handing it to the same listeners, after
 * which completeUpdate installs it. Listeners must be added before these checks to hear their
 * results.
 */
package com.evleno.vpn.appupdate

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Flexible in-app updates through Play Core. Without the Play Store the update info request fails
 * and nothing happens.
 */
class InAppUpdateInstallerManager(private val activity: Activity) : AppUpdateInstallerManager {

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
    /**
     * Kept alongside the registration with Play so resumeCheckUpdate can call the listeners
     * itself.
     */
    private val listeners = ArrayList<InstallStateUpdatedListener>()

    override fun addAppUpdateListener(listener: InstallStateUpdatedListener) {
        listeners.add(listener)
        appUpdateManager.registerListener(listener)
    }

    override fun startCheckUpdate() {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // The prompt's result comes back to the activity's onActivityResult under
                        // REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
            .addOnFailureListener { e -> e.printStackTrace() }
    }

    /**
     * An update downloaded while the app was away is reported to the listeners again.
     */
    override fun resumeCheckUpdate(requestCode: Int) {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    val state = DownloadedState(info)
                    for (listener in listeners) {
                        listener.onStateUpdate(state)
                    }
                }
            }
            .addOnFailureListener { e -> e.printStackTrace() }
    }

    override fun completeUpdate() {
        // For a flexible update this installs the downloaded package and restarts the app.
        appUpdateManager.completeUpdate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * The install state of an update that has already been downloaded, read from its update info.
     */
    private class DownloadedState(private val info: AppUpdateInfo) : InstallState() {
        /**
         * Every value but the fixed status and error code comes from the update info it wraps.
         */
        override fun installStatus() = InstallStatus.DOWNLOADED
        override fun bytesDownloaded() = info.bytesDownloaded()
        override fun totalBytesToDownload() = info.totalBytesToDownload()
        override fun installErrorCode() = 0
        override fun packageName(): String = info.packageName()
    }

    companion object {
        const val REQUEST_CODE = 1
    }
}
