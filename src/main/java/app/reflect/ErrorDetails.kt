package app.reflect

/** An analytics event about a failure. */
open class ErrorDetails(code: ErrorKeys.Code, vararg pairs: Pair<String, Any?>) : ErrorKeys(code, *pairs)
