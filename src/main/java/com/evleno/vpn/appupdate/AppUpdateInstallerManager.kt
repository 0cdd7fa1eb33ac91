/*
 * Contract for an activity's in-app update flow: register install listeners, start a check,
 * re-check on resume, finish the install and take activity results.
 */
package com.evleno.vpn.appupdate

import android.content.Intent
import com.google.android.play.core.install.InstallStateUpdatedListener

interface AppUpdateInstallerManager {
    fun addAppUpdateListener(listener: InstallStateUpdatedListener)

    fun startCheckUpdate()

    fun resumeCheckUpdate(requestCode: Int)

    fun completeUpdate()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
