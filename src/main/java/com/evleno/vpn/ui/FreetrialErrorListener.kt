/*
 * Volley error callback for the free-trial request; it leaves FreeDetails untouched, so
 * FreetrialFinishedListener reads its earlier value.
 */
package com.evleno.vpn.ui

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Errors are ignored; the trial state stays as stored.
 */
class FreetrialErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
    }
}
