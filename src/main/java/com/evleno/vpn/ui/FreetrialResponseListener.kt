/*
 * Volley success callback, run before the queue's finished listeners, so FreeDetails holds the
 * body when they read it.
 */
package com.evleno.vpn.ui

import com.android.volley.Response

/**
 * Keeps the response body in activity.FreeDetails for FreetrialFinishedListener.
 */
class FreetrialResponseListener(private val activity: MainActivity) : Response.Listener<String> {
    override fun onResponse(response: String) {
        activity.FreeDetails = response
    }
}
