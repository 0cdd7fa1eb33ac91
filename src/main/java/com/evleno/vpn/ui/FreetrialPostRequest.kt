/*
 * Volley POST whose body Volley form-encodes from getParams, giving a single udid field; response
 * and error go to the listeners passed in.
 */
package com.evleno.vpn.ui

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.evleno.vpn.util.Utils
import java.util.HashMap

/**
 * Asks the backend about this device's free trial, identified by its udid.
 */
class FreetrialPostRequest(
    private val context: Context,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // Read when Volley builds the body, so the id is taken at send time.
        params["udid"] = Utils.getUUID(context)
        return params
    }
}
