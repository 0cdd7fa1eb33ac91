/*
 * Callbacks from IapConnector, each posted to the main thread; onPricesUpdated comes once per
 * product type fetched, each map holding only that type's ids.
 */
package com.evleno.vpn.billing

interface SubscriptionServiceListener {
    /**
     * A verified subscription found when the connection was set up.
     */
    fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo)

    /**
     * A verified subscription bought through subscribe.
     */
    fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo)

    /**
     * Prices by product id, once the product details have been fetched.
     */
    fun onPricesUpdated(iapKeyPrices: Map<String, DataWrappers.ProductDetails>)
}
