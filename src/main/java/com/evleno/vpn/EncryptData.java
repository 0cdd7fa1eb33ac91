package com.evleno.vpn;

import android.util.Base64;

/**
 * Base64 wrapper; the output includes line breaks, as Base64.DEFAULT adds them.
 */
public class EncryptData {

    public EncryptData() {
    }

    public String encrypt(String input) {
        // This is base64 encoding, which is not an encryption
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * Uses the platform default charset, matching what encrypt used for getBytes.
     */
    public String decrypt(String input) {
        return new String(Base64.decode(input, Base64.DEFAULT));
    }
}
