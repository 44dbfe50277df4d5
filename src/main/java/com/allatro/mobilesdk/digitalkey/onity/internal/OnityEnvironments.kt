/*
 * Two environment singletons whose sync URL and PIN come from a system property, else an
 * environment variable, else the built-in fallback.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

/*
 * The lock vendor's sync servers and the user PIN are not in the code: the values below are
 * placeholders (see README). A run gives them with the settings `onity.sync.url` (the sync
 * server's base URL) and `onity.pin` (system properties, else ONITY_SYNC_URL / ONITY_PIN).
 */
private fun setting(name: String, placeholder: String): String =
    System.getProperty(name) ?: System.getenv(name.uppercase().replace('.', '_')) ?: placeholder

/**
 * Reads the same two settings as the staging environment, once, when the object is first used;
 * only the fallbacks differ.
 */
internal object ProdOnityEnvironment :
    OnityEnvironment(setting("onity.sync.url", "https://sync.onity-prod.invalid"), setting("onity.pin", "PROD-PIN-PLACEHOLDER"))

internal object StagingOnityEnvironment :
    OnityEnvironment(setting("onity.sync.url", "https://sync.onity-staging.invalid"), setting("onity.pin", "STAGING-PIN-PLACEHOLDER"))
