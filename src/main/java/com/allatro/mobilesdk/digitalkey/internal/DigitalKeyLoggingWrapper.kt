/*
 * Wraps a DigitalKeyWithRx so that both scan calls pass through one shared transformer that logs
 * subscription, each result, errors and disposal, forcing a log upload after every message. Errors
 * from the wrapped key are logged, then replaced by a single UNLOCK_FAIL followed by completion,
 * so subscribers never receive onError. getKeyId delegates unchanged.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

/**
 * DigitalKeyWithRx wrapper that logs start, results, errors and stop of startScanning and startScanningAtLocation.
 * Errors are turned into a single UNLOCK_FAIL result.
 */
internal class DigitalKeyLoggingWrapper(
    private val key: DigitalKeyWithRx,
    private val keyType: AllatroLockType,
    private val reservationId: String,
    sharedLogger: Logger
): DigitalKeyWithRx {
    private val loggerTransformer = ObservableTransformer<UnlockResult, UnlockResult> { it ->
        val logger = sharedLogger.withLockType(keyType)
        return@ObservableTransformer it
            .doOnSubscribe {
                logger.info("Start lock scanning. ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnNext {
                // Used as an expression, this when must cover every UnlockResult value, so adding
                // a constant fails compilation until it gets a label here.
                val s = when (it) {
                    UnlockResult.UNLOCK_SUCCESS -> "SUCCESS"
                    UnlockResult.UNLOCK_FAIL -> "FAIL"
                    UnlockResult.UNLOCK_FAIL_KEY_REVOKED -> "KEY REVOKED"
                }
                logger.info("Digital key scanning result: [$s] ${contextString()}")
                logger.forceLogUpload()
            }
            .doOnError {
                logger.error("Digital key scanning error. ${contextString()})", it)
                logger.forceLogUpload()
            }
            .doOnDispose {
                logger.info("Digital key scanning stopped. ${contextString()}")
                logger.forceLogUpload()
            }
            .onErrorResumeNext(Function<Throwable, ObservableSource<UnlockResult>> { _ ->
                Observable.just(UnlockResult.UNLOCK_FAIL)
            })
    }

    override fun getKeyId(): String {
        return key.keyId
    }

    override fun startScanning(): Observable<UnlockResult> {
        return key.startScanning().compose(loggerTransformer)
    }

    override fun startScanningAtLocation(locationName: String): Observable<UnlockResult> {
        return key.startScanningAtLocation(locationName).compose(loggerTransformer)
    }

    /**
     * Appended to every message so each log line carries the lock type and reservation id.
     */
    private fun contextString(): String = "Context: [keyType=${keyType.lockNameForLogging}] [reservationId=$reservationId]"
}
