package app.reflect

/** An analytics event about the SDK's own state. */
open class SettingsBase(type: ErrorKeys.Code, vararg pairs: Pair<String, Any?>) : ErrorKeys(type, *pairs)
