/*
 * Server protocols the app can store; protocolName becomes the outbound's protocol.
 */
package com.evleno.vpn.dto

enum class EConfigType(val protocolName: String) {
    TROJAN("trojan")
}
