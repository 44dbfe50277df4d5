/*
 * Turns one opening attempt into an endless stream of results. Subclasses supply the vendor call,
 * the mapping from its result to an UnlockResult, and the choice of which errors to retry.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Tries to open a lock again and again while scanning: each attempt ([startOpening], retried as
 * [retryFunction] decides) gives one [UnlockResult]; the next attempt starts [schedulerDelayMs]
 * after it. The lock name is not used: the vendor opener picks the lock.
 */
internal abstract class InfiniteLockOpener<VendorKey, VendorResult>(
    private val schedulerDelayMs: Long,
    private val scheduler: Scheduler
) : NoWalletLockOpener<VendorKey> {

    abstract fun startOpening(vendorKey: VendorKey, logger: Logger): Single<VendorResult>

    abstract fun mapUnlockResultFunc(vendorOpeningResult: VendorResult): UnlockResult

    abstract fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<out Any>

    /**
     * defer makes each repeat call startOpening again. retryWhen sits before map, so only opening
     * errors are retried, and repeatWhen resubscribes after each completed attempt. An error
     * emitted by retryFunction's Flowable ends the stream, and disposing the stream stops it.
     */
    override fun startScanning(vendorKey: VendorKey, logger: Logger): Observable<UnlockResult> =
        Single.defer { startOpening(vendorKey, logger) }
            .subscribeOn(scheduler)
            .retryWhen { retryFunction(it, logger) }
            .map { mapUnlockResultFunc(it) }
            .toObservable()
            .repeatWhen { it.delay(schedulerDelayMs, TimeUnit.MILLISECONDS, scheduler) }

    override fun startScanning(vendorKey: VendorKey, lockName: String, logger: Logger): Observable<UnlockResult> =
        startScanning(vendorKey, logger)
}
