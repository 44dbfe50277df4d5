/*
 * Serves reservations from the local DAO and falls back to the KCS client when none is stored.
 * Every server result is written into the DAO, so later lookups find it.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationDao
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationEntity

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class ReservationManagerImpl(
    private val reservationDao: ReservationDao,
    private val kcsBaseClient: KcsBaseClient,
    private val logger: Logger,
    private val ioScheduler: Scheduler = Schedulers.io()
) : ReservationManager {

    /**
     * The insert is a success side effect, so every server fetch through here also updates the
     * store; an error skips the insert.
     */
    private fun reservationFromServerObservable(reservationId: String): Single<AllatroReservation> {
        return kcsBaseClient.getReservation(reservationId)
            .doOnSuccess {
                reservationDao.insertAll(
                    ReservationEntity(
                        it.id,
                        it.externalReservationId,
                        it.locationId,
                        it.lockType
                    )
                )
            }
    }

    /**
     * The subscription is neither kept nor returned, so callers cannot wait for or cancel the
     * refresh, and failures are only logged.
     */
    private fun updateReservation(reservationId: String) {
        reservationFromServerObservable(reservationId)
            .subscribeOn(ioScheduler)
            .subscribe(
                {
                    logger.info("Reservation '$reservationId' is saved/updated")
                },
                {
                    logger.error("Error during save/update of reservation '$reservationId'", it)
                }
            )
    }

    // Returns the stored copy and refreshes it in the background; falls back to the server when nothing is stored.
    override fun getReservation(reservationId: String): Single<AllatroReservation> {
        // Turns the nullable DAO lookup into either one item or an empty completion, so
        // switchIfEmpty can choose the server path.
        return Maybe.create<ReservationEntity> { emitter ->
            reservationDao.getReservationById(reservationId)?.let {
                emitter.onSuccess(it)
            } ?: emitter.onComplete()
        }.map {
            logger.info("We already have stored reservation '$reservationId'")
            // The refresh starts only when a stored copy exists, and the caller still gets the
            // stored values, not the refreshed ones.
            updateReservation(reservationId)

            AllatroReservation(it.reservationId, it.externalReservationId, it.locationId, it.lockType)
        }.switchIfEmpty(Single.defer {
            logger.info("We don't have stored reservation '$reservationId' - get from server")
            reservationFromServerObservable(reservationId)
        })
    }

    override fun removeAllReservations(): Completable {
        // The store is cleared only on subscription, on the subscriber's thread, because no
        // scheduler is applied here.
        return Completable.fromAction {
            reservationDao.clear()
        }
    }
}
