/*
 * Install-state listener for MainActivity that ignores every status but DOWNLOADED, so progress
 * and failures show nothing; it also reacts to the downloaded state replayed by resumeCheckUpdate.
 */
package com.evleno.vpn.ui

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

/**
 * Offers to complete the update once it has downloaded.
 */
class MainAppUpdateListener(private val activity: MainActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.popupSnackBarForCompleteUpdate()
        }
    }
}
