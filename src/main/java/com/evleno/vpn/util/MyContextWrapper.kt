/*
 * Builds a context that resolves resources for a chosen locale, by copying the current
 * configuration, setting the locale on the copy and creating a configuration context from it.
 */
package com.evleno.vpn.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object MyContextWrapper {

    /**
     * A context whose resources use the given locale.
     */
    fun wrap(context: Context, newLocale: Locale): ContextWrapper {
        // Copying leaves the caller's configuration unchanged; only the returned context sees the
        // new locale.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(newLocale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
