/*
 * Plain values IapConnector hands to its listeners in place of Play Billing types.
 */
package com.evleno.vpn.billing

class DataWrappers {

    /**
     * sku is the purchase's first product id, or null when it lists none.
     */
    data class PurchaseInfo(
        val sku: String?,
        val purchaseToken: String,
        val orderId: String?,
        val purchaseTime: Long,
        val isAutoRenewing: Boolean
    )

    /**
     * price is the formatted price as the store shows it; priceAmount is the same in currency units.
     */
    data class ProductDetails(
        val title: String?,
        val description: String?,
        val price: String?,
        val priceAmount: Double?,
        val priceCurrencyCode: String?
    )
}
