/*
 * Reads and writes server configurations in the multi-process MMKV store named MAIN, converting
 * each ServerConfig to and from JSON with Gson. The same store holds the selected server's guid,
 * which encodeServerConfig fills in the first time any config is saved. Decoding returns null for
 * a blank guid or an absent or blank entry instead of throwing.
 */
package com.evleno.vpn.util

import com.evleno.vpn.dto.ServerConfig
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * Server configs are kept as Gson JSON in the main store, each under its guid.
 */
object MmkvManager {
    const val ID_MAIN = "MAIN"
    const val ID_SETTING = "SETTING"
    const val KEY_SELECTED_SERVER = "SELECTED_SERVER"

    /**
     * Written as a getter, so every access asks MMKV for the instance; MULTI_PROCESS_MODE lets all
     * of the app's processes share the same data.
     */
    private val mainStorage: MMKV
        get() = MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE)

    fun decodeServerConfig(guid: String): ServerConfig? {
        if (guid.isBlank()) {
            return null
        }
        val json = mainStorage.decodeString(guid)
        if (json.isNullOrBlank()) {
            return null
        }
        // Malformed JSON makes Gson throw; only blank and absent entries become null here.
        return Gson().fromJson(json, ServerConfig::class.java)
    }

    /**
     * A blank guid gets a new one. The config becomes the selected server when none is selected.
     * Returns the guid it was stored under.
     */
    fun encodeServerConfig(guid: String, config: ServerConfig): String {
        // A random UUID with its dashes removed gives a 32-character hex key.
        val key = guid.ifBlank { UUID.randomUUID().toString().replace("-", "") }
        mainStorage.encode(key, Gson().toJson(config))
        // The selection is only set while it is blank, so configs saved later never take over from
        // the first selected one.
        if (mainStorage.decodeString(KEY_SELECTED_SERVER).isNullOrBlank()) {
            mainStorage.encode(KEY_SELECTED_SERVER, key)
        }
        return key
    }
}
