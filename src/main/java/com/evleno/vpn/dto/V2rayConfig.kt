/*
 * Data classes mirroring the core's JSON config, which Gson writes under their field names.
 * V2RayServiceManager builds the inbound and takes the outbound from a stored ServerConfig. The
 * stream settings beans are mutable so one outbound can be filled step by step, first the
 * transport, then TLS.
 */
package com.evleno.vpn.dto

/**
 * The core's JSON config, as far as this app writes it. Gson leaves null fields out.
 */
data class V2rayConfig(
    val inbounds: List<InboundBean>,
    val outbounds: List<OutboundBean>
) {
    /**
     * settings is written as a JSON object, for the socks inbound {"auth":"noauth","udp":true}.
     */
    data class InboundBean(
        val tag: String,
        val port: Int,
        val protocol: String,
        val listen: String,
        val settings: Map<String, Any>? = null
    )

    data class OutboundBean(
        val tag: String = "proxy",
        val protocol: String,
        val settings: OutSettingsBean? = null,
        val streamSettings: StreamSettingsBean? = null
    ) {
        data class OutSettingsBean(
            val servers: List<ServersBean>? = null
        ) {
            data class ServersBean(
                var address: String = "",
                var password: String = "",
                var port: Int = 0
            )
        }

        /**
         * network starts as tcp until populateTransportSettings replaces it.
         */
        data class StreamSettingsBean(
            var network: String = "tcp",
            var security: String = "",
            var wsSettings: WsSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null
        ) {
            data class WsSettingsBean(
                var path: String = "",
                var headers: HeadersBean = HeadersBean()
            ) {
                /**
                 * The property is named Host with a capital H so Gson writes the header key
                 * exactly as Host.
                 */
                data class HeadersBean(var Host: String = "")
            }

            data class TlsSettingsBean(
                var allowInsecure: Boolean = false,
                var serverName: String = "",
                var fingerprint: String? = null,
                var alpn: List<String>? = null
            )

            /**
             * Sets the transport and returns the server name it implies for TLS: for "ws" the Host
             * header, otherwise "". Only "ws" carries settings here.
             */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?
            ): String {
                var sni = ""
                network = transport
                /**
                 * Example: transport "ws", host null and path null set network to "ws", an empty
                 * Host header and path "/", and return an empty name; host "h" would return "h".
                 * Any other transport only sets network.
                 */
                when (network) {
                    "ws" -> {
                        val wsSetting = WsSettingsBean()
                        wsSetting.headers.Host = host.orEmpty()
                        sni = wsSetting.headers.Host
                        wsSetting.path = path ?: "/"
                        wsSettings = wsSetting
                    }
                }
                return sni
            }

            /**
             * alpns is a comma-separated list; null or blank leaves alpn out.
             */
            fun populateTlsSettings(
                streamSecurity: String, allowInsecure: Boolean, sni: String,
                fingerprint: String?, alpns: String?
            ) {
                security = streamSecurity
                // Example: alpns "h2, http/1.1" gives ["h2", "http/1.1"]. Each call replaces
                // tlsSettings whole, so earlier TLS values are not merged.
                tlsSettings = TlsSettingsBean(
                    allowInsecure = allowInsecure,
                    serverName = sni,
                    fingerprint = fingerprint,
                    alpn = if (alpns.isNullOrBlank()) null else alpns.split(",").map { it.trim() }
                )
            }
        }
    }
}
