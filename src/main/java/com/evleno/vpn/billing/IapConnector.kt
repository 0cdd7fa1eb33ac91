/*
 * Wraps one Play Billing client for subscription sales. Once the connection is set up, it fetches
 * details for the subscription and in-app product ids, caches them by product id for subscribe,
 * and reports their prices; it also queries existing subscriptions. Purchases, from that query or
 * from a finished purchase flow, pass through processPurchases, which acknowledges and reports
 * them as restored or purchased. Each posted runnable reads its listener list only when it runs,
 * so listeners added before then are included.
 */
package com.evleno.vpn.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Connects to Play Billing on construction. Listeners are told on the main thread, after the
 * current task, so the ones added right after construction hear the connection result too.
 * Purchases reach the listeners only when their signature verifies with key.
 */
class IapConnector(
    context: Context,
    nonConsumableKeys: List<String>,
    consumableKeys: List<String>,
    private val subscriptionKeys: List<String>,
    private val key: String?,
    private val enableLogging: Boolean
) {
    /**
     * Blank ids are dropped; if none remain, queryProductDetails skips the in-app query.
     */
    private val inAppKeys = (nonConsumableKeys + consumableKeys).filter { it.isNotEmpty() }
    private val connectionListeners = mutableListOf<BillingClientConnectionListener>()
    private val subscriptionListeners = mutableListOf<SubscriptionServiceListener>()
    /**
     * Filled by both product detail queries; subscribe finds nothing here until the subscription
     * query has returned.
     */
    private val productDetailsMap = mutableMapOf<String, ProductDetails>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Play Billing requires pending purchases to be enabled before build. The purchase listener is
     * told of purchases made through subscribe and reports them as new, not restored; any other
     * response code, such as a cancelled flow, reports nothing.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener { billingResult, purchases ->
            log("onPurchasesUpdated: ${billingResult.responseCode}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                processPurchases(purchases, false)
            }
        }
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                val isOk = responseCode == BillingClient.BillingResponseCode.OK
                log("onBillingSetupFinished: $responseCode")
                mainHandler.post {
                    for (listener in connectionListeners) {
                        listener.onConnected(isOk, responseCode)
                    }
                }
                // On a failed setup nothing is queried, so no prices or restored purchases arrive
                // and subscribe returns early.
                if (isOk) {
                    queryProductDetails(BillingClient.ProductType.SUBS, subscriptionKeys)
                    queryProductDetails(BillingClient.ProductType.INAPP, inAppKeys)
                    // Only subscriptions are queried here, so only they are reported as restored.
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected")
            }
        })
    }

    fun addBillingClientConnectionListener(listener: BillingClientConnectionListener) {
        connectionListeners.add(listener)
    }

    fun addSubscriptionListener(listener: SubscriptionServiceListener) {
        subscriptionListeners.add(listener)
    }

    /**
     * Launches the purchase of the first offer of sku. Does nothing when not connected or when sku
     * has no fetched details.
     */
    fun subscribe(activity: Activity, sku: String) {
        val details = productDetailsMap[sku]
        if (!billingClient.isReady || details == null) {
            log("subscribe: $sku not available")
            return
        }
        // A subscription without offers, or an in-app product, has no offer token and returns here
        // without a log line.
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offerToken)
            .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .build()
        billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * productType is one of the BillingClient.ProductType values and applies to every id in
     * productIds.
     */
    private fun queryProductDetails(productType: String, productIds: List<String>) {
        if (productIds.isEmpty()) {
            return
        }
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Prices are reported once per call, so listeners get one map for subscriptions and
        // another for in-app products. Ids Play does not return are absent from both that map and
        // productDetailsMap.
        billingClient.queryProductDetailsAsync(params) { billingResult, detailsList ->
            log("queryProductDetails $productType: ${billingResult.responseCode}")
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return@queryProductDetailsAsync
            }
            val prices = mutableMapOf<String, DataWrappers.ProductDetails>()
            for (details in detailsList) {
                // A later query for the same id overwrites the cached details.
                productDetailsMap[details.productId] = details
                prices[details.productId] = wrap(details)
            }
            mainHandler.post {
                for (listener in subscriptionListeners) {
                    listener.onPricesUpdated(prices)
                }
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            log("queryPurchases: ${billingResult.responseCode}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases, true)
            }
        }
    }

    /**
     * Only purchased and verified purchases are acknowledged and reported.
     */
    private fun processPurchases(purchases: List<Purchase>, restored: Boolean) {
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            if (!Security.verifyPurchase(key, purchase.originalJson, purchase.signature)) {
                log("Invalid signature for ${purchase.products}")
                continue
            }
            // Acknowledgement runs in the background and its outcome is only logged; the purchase
            // is reported below whether or not it succeeds.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(params) { result ->
                    log("acknowledgePurchase: ${result.responseCode}")
                }
            }
            // Only the first product id is kept, so a purchase of several products is reported
            // under the first.
            val info = DataWrappers.PurchaseInfo(
                purchase.products.firstOrNull(),
                purchase.purchaseToken,
                purchase.orderId,
                purchase.purchaseTime,
                purchase.isAutoRenewing
            )
            // One post per purchase, so a list of two verified purchases calls each listener
            // twice.
            mainHandler.post {
                for (listener in subscriptionListeners) {
                    if (restored) {
                        listener.onSubscriptionRestored(info)
                    } else {
                        listener.onSubscriptionPurchased(info)
                    }
                }
            }
        }
    }

    /**
     * Subscriptions take the first pricing phase of their first offer; in-app products their
     * one-time offer.
     */
    private fun wrap(details: ProductDetails): DataWrappers.ProductDetails {
        // priceAmountMicros holds millionths of the currency unit: 4990000 becomes 4.99.
        val subscriptionPhase = details.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.firstOrNull()
        val oneTime = details.oneTimePurchaseOfferDetails
        // A product with neither offer yields null price fields, with title and description kept.
        return if (subscriptionPhase != null) {
            DataWrappers.ProductDetails(details.title, details.description, subscriptionPhase.formattedPrice,
                subscriptionPhase.priceAmountMicros / 1_000_000.0, subscriptionPhase.priceCurrencyCode)
        } else {
            DataWrappers.ProductDetails(details.title, details.description, oneTime?.formattedPrice,
                oneTime?.priceAmountMicros?.div(1_000_000.0), oneTime?.priceCurrencyCode)
        }
    }

    private fun log(message: String) {
        // Nothing is logged unless enableLogging was passed as true; messages carry the tag
        // IapConnector.
        if (enableLogging) {
            Log.d(TAG, message)
        }
    }

    companion object {
        private const val TAG = "IapConnector"
    }
}
