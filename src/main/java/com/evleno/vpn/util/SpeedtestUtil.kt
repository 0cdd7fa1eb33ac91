/*
 * Runs the V2Ray core's outbound delay test on a config string and turns any exception the core
 * throws into a result of -1.
 */
package com.evleno.vpn.util

import libv2ray.Libv2ray

object SpeedtestUtil {

    /**
     * The core's measured delay in ms for the config's outbound, -1 when it fails.
     */
    fun realPing(config: String): Long {
        return try {
            Libv2ray.measureOutboundDelay(config)
        } catch (e: Exception) {
            -1L
        }
    }
}
