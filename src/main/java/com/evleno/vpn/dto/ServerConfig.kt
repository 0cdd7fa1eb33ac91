/*
 * Value stored per server; create builds a blank trojan config that callers then fill in, the
 * outbound's mutable beans taking address, password, port and transport.
 */
package com.evleno.vpn.dto

/**
 * One stored server: its type, display name and the outbound the core gets for it.
 */
data class ServerConfig(
    val configType: EConfigType,
    var remarks: String = "",
    val outboundBean: V2rayConfig.OutboundBean? = null
) {
    companion object {
        /**
         * An empty outbound of the given type, with one server entry and stream settings to fill.
         */
        fun create(configType: EConfigType): ServerConfig {
            // The when is an expression over the enum, so a new EConfigType does not compile until
            // it gets a branch here.
            return when (configType) {
                EConfigType.TROJAN -> ServerConfig(
                    configType,
                    outboundBean = V2rayConfig.OutboundBean(
                        tag = "proxy",
                        protocol = configType.protocolName,
                        settings = V2rayConfig.OutboundBean.OutSettingsBean(
                            servers = listOf(V2rayConfig.OutboundBean.OutSettingsBean.ServersBean())
                        ),
                        streamSettings = V2rayConfig.OutboundBean.StreamSettingsBean()
                    )
                )
            }
        }
    }
}
