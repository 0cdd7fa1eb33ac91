/*
 * Told once when IapConnector's billing setup ends; status is true only for response code OK.
 */
package com.evleno.vpn.billing

interface BillingClientConnectionListener {
    fun onConnected(status: Boolean, billingResponseCode: Int)
}
