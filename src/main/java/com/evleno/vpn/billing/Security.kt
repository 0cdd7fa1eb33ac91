/*
 * Stateless signature check that IapConnector.processPurchases runs before a purchase is
 * acknowledged or reported.
 */
package com.evleno.vpn.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's Play licence key.
 */
internal object Security {

    /**
     * base64PublicKey is the base64 X.509 RSA public key; signature is the base64 SHA1withRSA
     * signature of signedData. Any decode or verify error counts as invalid.
     */
    fun verifyPurchase(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        // Missing or empty inputs fail at once, before any crypto call.
        if (base64PublicKey.isNullOrEmpty() || signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
            return false
        }
        return try {
            val keySpec = X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // toByteArray encodes the string as UTF-8 before verifying.
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }
}
