/*
 * The private constructor is reached only through a Kind or Type constant, which supplies the
 * event's name and key. The attached value is either none, a boolean under "value", or the
 * formatted exception under "exception".
 */
package app.reflect

/** An analytics event about the endpoint's state or its storage. */
class ErrorEvent private constructor(code: ErrorKeys.Code, vararg pairs: Pair<String, Any?>) : ErrorKeys(code, *pairs) {
    constructor(kind: Kind) : this(kind.code)

    constructor(kind: Kind, value: Boolean) : this(kind.code, "value" to value)

    constructor(error: Exception, type: Type) : this(type.code, "exception" to format(error))

    /**
     * Decrypt and encrypt failures are filed under ERROR, and the other kinds under SETUP.
     */
    enum class Kind(val code: ErrorKeys.Code) {
        ENDPOINT_STATE(ErrorKeys.Code("endpoint_state", ErrorKeys.Key.SETUP)),
        OPERATION_STARTED(ErrorKeys.Code("operation_started", ErrorKeys.Key.SETUP)),
        DECRYPT_FAILED(ErrorKeys.Code("decrypt_failed", ErrorKeys.Key.ERROR)),
        ENCRYPT_FAILED(ErrorKeys.Code("encrypt_failed", ErrorKeys.Key.ERROR))
    }

    enum class Type(val code: ErrorKeys.Code) {
        ENCRYPTED_STORAGE(ErrorKeys.Code("encrypted_storage", ErrorKeys.Key.ERROR))
    }
}
