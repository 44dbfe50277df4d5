/*
 * Builds the analytics event for a failed encrypted-storage operation. The caller picks a Reason
 * or a Cause, whose code names the event, and the formatted exception goes in its "exception"
 * property.
 */
package app.reflect

/** An analytics event: the encrypted storage failed, and where. */
class StorageException private constructor(code: ErrorKeys.Code, error: Exception) :
    ErrorKeys(code, "exception" to format(error)) {

    constructor(error: Exception, reason: Reason) : this(reason.code, error)

    constructor(error: Exception, cause: Cause) : this(cause.code, error)

    enum class Reason(val code: ErrorKeys.Code) {
        SECURE_STORAGE(ErrorKeys.Code("secure_storage_failed", ErrorKeys.Key.ERROR)),
        MIGRATION_FAILED(ErrorKeys.Code("storage_migration_failed", ErrorKeys.Key.MIGRATION))
    }

    enum class Cause(val code: ErrorKeys.Code) {
        DECRYPTION(ErrorKeys.Code("storage_decryption_failed", ErrorKeys.Key.ERROR))
    }
}
