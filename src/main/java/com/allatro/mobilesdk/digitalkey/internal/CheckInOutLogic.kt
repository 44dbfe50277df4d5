/*
 * Starts mobile check-in and check-out tasks through the remote client, then tracks each task
 * through a state that the persister stores per reservation and operation type. startTask sends
 * the request only when that state is NotStarted. On success it saves Started with the server task
 * id and a start time; on failure it saves Error. listenForCheckInCheckOutOperationState observes
 * the persisted state and turns each value into a public TaskState, polling the task status on a
 * fixed period while the state is Started. It removes the persisted entry when the stream
 * terminates, so the persister is the only link between the start path and the listening path.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.Context
import android.util.Base64
import com.allatro.android.logger.Logger
import com.allatro.api.sdk.models.CheckInAttachment
import com.allatro.api.sdk.models.TaskDetails
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import com.allatro.api.sdk.models.TaskState as ApiTaskState

/**
 * The status request is made again this many seconds after the previous response completes,
 * through the delayed repeatWhen below.
 */
private const val GET_OPERATION_STATE_API_CALL_PERIOD_SECONDS = 5L
/**
 * A task still pending after more than this many seconds since its persisted start time is
 * reported as ERROR, which ends the listening stream.
 */
private const val STOP_POLLING_AFTER_SECONDS = 300L
/**
 * A task pending for more than this many seconds, but not more than the stop limit, is reported as
 * IN_PROGRESS_FOR_LONG_TIME instead of IN_PROGRESS.
 */
private const val LONG_TIME_PROCESSING_AFTER_SECONDS = 60L

internal class CheckInOutLogic(
    private val context: Context,
    private val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val kcsBaseClient: KcsBaseClient,
) {
    /**
     * Check-in without payment data; each attachment that is present is read and Base64-encoded
     * only when startTask invokes the lambda, so nothing is read if the task was already started.
     */
    fun internalStartMobileCheckIn(
        reservationId: String,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        logger: Logger,
        scheduler: Scheduler
    ): Completable =
        startTask(
            reservationId,
            logger,
            scheduler,
            OperationType.CHECK_IN,
        ) {
            kcsBaseClient.startMobileCheckIn(
                reservationId,
                attachments.idDocument?.toCheckInAttachment(context),
                attachments.selfie?.toCheckInAttachment(context)
            )
        }

    /**
     * Same flow as the plain check-in, with the credit card token fields passed to the client
     * unchanged.
     */
    fun internalStartMobileCheckIn(
        reservationId: String,
        creditCardInformation: AllatroMobileSdkWithRx.PaymentTypeInformation.CreditCard,
        attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap,
        logger: Logger,
        scheduler: Scheduler
    ): Completable =
        startTask(
            reservationId,
            logger,
            scheduler,
            OperationType.CHECK_IN,
        ) {
            kcsBaseClient.startMobileCheckInWithPaymentToken(
                reservationId,
                creditCardInformation.creditCardToken,
                creditCardInformation.creditCardType,
                creditCardInformation.firstSixDigits,
                creditCardInformation.lastFourDigits,
                creditCardInformation.ccMasked,
                creditCardInformation.expirationMonth,
                creditCardInformation.expirationYear,
                attachments.idDocument?.toCheckInAttachment(context),
                attachments.selfie?.toCheckInAttachment(context)
            )
        }

    /**
     * Check-out sends only the reservation id, so no content is read here.
     */
    fun internalStartMobileCheckOut(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler
    ): Completable =
        startTask(
            reservationId,
            logger,
            scheduler,
            OperationType.CHECK_OUT,
        ) {
            kcsBaseClient.startMobileCheckOut(reservationId)
        }

    /**
     * Completes without doing anything unless the persisted state is NotStarted, so a repeated
     * call for a Started, Error or Completed entry sends nothing until the entry is removed.
     */
    private fun startTask(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler,
        operationType: OperationType,
        task: () -> Single<TaskDetails>
    ): Completable {
        return mobileCheckInCheckOutStatePersister.getTaskState(reservationId, operationType).flatMapCompletable { state ->
            if (state == PersistedState.NotStarted) {
                // The request is built here, inside the state check; observeOn moves the logging
                // and persisting that follow onto the caller's scheduler.
                return@flatMapCompletable task()
                    .observeOn(scheduler)
                    .doOnError { e ->
                        logger.error("Mobile $operationType initial request has failed", e)
                        // doOnError only adds a side effect, so the failure still reaches the
                        // caller after Error is saved.
                        mobileCheckInCheckOutStatePersister.saveTaskState(
                            reservationId,
                            PersistedState.Error,
                            operationType
                        )
                    }.flatMapCompletable { taskDetails ->
                        logger.info("Mobile $operationType initial request was successful")
                        // fromAction defers the save until subscription; the saved startTime is
                        // later subtracted from the scheduler clock in handleTaskStateChange, e.g.
                        // a start of 1000 seen at 1070 gives 70 seconds.
                        return@flatMapCompletable Completable.fromAction {
                            mobileCheckInCheckOutStatePersister.saveTaskState(
                                reservationId,
                                PersistedState.Started(
                                    startTime = scheduler.now(TimeUnit.SECONDS),
                                    taskId = taskDetails.data.id
                                ),
                                operationType,
                            )
                        }
                    }
            } else
                return@flatMapCompletable Completable.complete()
        }
    }

    /**
     * takeUntil forwards the terminal ERROR or SUCCESS item before completing, so subscribers
     * always receive the final state.
     */
    fun listenForCheckInCheckOutOperationState(
        reservationId: String,
        operationType: OperationType,
        log: Logger,
        scheduler: Scheduler
    ): Observable<TaskState> {
        return mobileCheckInCheckOutStatePersister.observeTaskState(reservationId, operationType)
            .observeOn(scheduler)
            .flatMap { persistedState ->
                handleTaskStateChange(persistedState, reservationId, operationType, scheduler, log)
            }
            .takeUntil { operationState ->
                operationState == TaskState.ERROR || operationState == TaskState.SUCCESS
            }
            .doOnComplete {
                // Runs only on normal completion; polling errors never reach here because they are
                // turned into fAILURE upstream.
                log.info("Check-in/out operation state polling is stopped")
            }
            .doAfterTerminate {
                // doAfterTerminate runs after completion or error but not after disposal, so a
                // disposed listener leaves the persisted entry in place.
                if (mobileCheckInCheckOutStatePersister.removeTaskState(
                        reservationId,
                        operationType
                    )
                ) {
                    log.info("Check-in/out operation is finished, cleared persister for reservation $reservationId")
                } else {
                    // This branch is taken whenever removeTaskState returns false.
                    log.info("Check-in/out operation is interrupted")
                }
            }
    }

    /**
     * NotStarted and Error each emit one item. Completed yields an empty source, so no TaskState
     * is emitted for it.
     */
    private fun handleTaskStateChange(
        persistedState: PersistedState,
        reservationId: String,
        operationType: OperationType,
        scheduler: Scheduler,
        log: Logger
    ): ObservableSource<TaskState> {
        log.debug("Got new persisted check-in/out operation state: $persistedState")
        return when (persistedState) {
            is PersistedState.NotStarted -> Observable.just(TaskState.NOT_STARTED)
            is PersistedState.Error -> Observable.just(TaskState.ERROR)
            is PersistedState.Started -> {
                // repeatWhen resubscribes to the status call after each completion, with a delay,
                // so polling continues until a downstream terminal state disposes it.
                kcsBaseClient.getTaskStatus(persistedState.taskId)
                    .repeatWhen { objectFlowable ->
                        objectFlowable.delay(
                            GET_OPERATION_STATE_API_CALL_PERIOD_SECONDS,
                            TimeUnit.SECONDS,
                            scheduler,
                        ).doOnNext {
                            log.debug("Check-in/out operation state polling delay triggered")
                        }
                    }
                    .map { status -> status.data.attributes.status ?: ApiTaskState.fAILURE }
                    .onErrorResumeNext(Flowable.just(ApiTaskState.fAILURE))
                    .map { taskStatus ->
                        when (taskStatus) {
                            ApiTaskState.pENDING, ApiTaskState.rECEIVED, ApiTaskState.sTARTED, ApiTaskState.rETRY -> {
                                // For example, a start of 1000 seen at 1070 gives 70, which is
                                // IN_PROGRESS_FOR_LONG_TIME; at 1301 it gives 301, which is ERROR;
                                // exactly 300 is still long-running because both checks use a
                                // strict comparison.
                                val operationTime =
                                    scheduler.now(TimeUnit.SECONDS) - persistedState.startTime
                                log.info("Check-in/out operation duration: $operationTime seconds")
                                when {
                                    operationTime > STOP_POLLING_AFTER_SECONDS -> {
                                        log.info("Operation takes too much time - stop polling")
                                        log.forceLogUpload()
                                        // The timeout returns ERROR without saving Error, so the
                                        // entry stays Started until doAfterTerminate removes it.
                                        TaskState.ERROR
                                    }
                                    operationTime > LONG_TIME_PROCESSING_AFTER_SECONDS -> {
                                        log.info("Check-in/out operation is not finished yet and process takes much time")
                                        TaskState.IN_PROGRESS_FOR_LONG_TIME
                                    }
                                    else -> {
                                        log.info("Check-in/out operation is not finished yet")
                                        TaskState.IN_PROGRESS
                                    }
                                }
                            }
                            ApiTaskState.sUCCESS -> {
                                log.info("Check-in/out operation is finished successfully")
                                log.forceLogUpload()
                                // Completed is saved before SUCCESS is returned; takeUntil then
                                // ends the listening stream, and doAfterTerminate removes the
                                // entry.
                                mobileCheckInCheckOutStatePersister.saveTaskState(
                                    reservationId,
                                    PersistedState.Completed,
                                    operationType
                                )
                                TaskState.SUCCESS
                            }
                            // Server failures and revocations are treated the same way: Error is
                            // persisted and ERROR ends the stream.
                            ApiTaskState.fAILURE, ApiTaskState.rEVOKED -> {
                                log.info("Check-in/out operation failed")
                                log.forceLogUpload()
                                mobileCheckInCheckOutStatePersister.saveTaskState(
                                    reservationId,
                                    PersistedState.Error,
                                    operationType
                                )
                                TaskState.ERROR
                            }
                        }
                    }.toObservable()
            }
            is PersistedState.Completed -> Observable.empty()
        }
    }

    /**
     * Reads the whole content URI into memory and Base64-encodes it without line breaks. A null
     * descriptor makes requireNotNull throw. Because this runs inside startTask's
     * flatMapCompletable, the exception becomes an error of the returned Completable, and no Error
     * state is saved.
     */
    private fun AllatroMobileSdkWithRx.CheckInRequestAttachment.toCheckInAttachment(context: Context): CheckInAttachment {
        val data = context.contentResolver.openAssetFileDescriptor(this.content, "r")?.use {
            it.createInputStream().use { inputStream ->
                Base64.encodeToString(inputStream.readBytes(), Base64.NO_WRAP)
            }
        }
        return CheckInAttachment(
            type = this.type,
            content = requireNotNull(data) { "Content isn't found under ${this.content}" },
            name = this.name
        )
    }
}
