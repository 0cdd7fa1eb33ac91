/*
 * Queue-level hook that runs after a request's response has been delivered, and for every request
 * on its queue, since it ignores which request finished.
 */
package com.evleno.vpn.ui

import com.android.volley.Request
import com.android.volley.RequestQueue
import org.json.JSONException
import org.json.JSONObject
import com.evleno.vpn.util.Utils

/**
 * Reads the body kept in activity.FreeDetails. An expired trial ends the trial and the login it
 * gave; anything else leaves both as stored.
 */
class FreetrialFinishedListener(private val activity: MainActivity) : RequestQueue.RequestFinishedListener<String> {
    override fun onRequestFinished(request: Request<String>?) {
        if (activity.FreeDetails.equals("", ignoreCase = true)) {
            return
        }
        try {
            val jRoot = JSONObject(activity.FreeDetails)
            // Example: {"error":false,"isexpired":true} clears both flags; "error":true, or a
            // missing key, which throws and is caught, leaves them as they are.
            if (!jRoot.getBoolean("error") && jRoot.getBoolean("isexpired")) {
                Utils.saveisFreetrial(activity.applicationContext, false)
                Utils.saveislogin(activity.applicationContext, false)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
