/*
 * Runs identity-verification matches for a reservation and reports their progress. A match request
 * stores its state per reservation and match type in the persister. The listener watches that
 * stored state, and while a task is Started it polls the server every five seconds and maps the
 * server status to a TaskState. The persister is the state shared by both paths: startTask writes
 * Started or Error, polling writes Completed or Error, and the listener removes the entry when its
 * stream ends. Incode verification is a single request that does not touch the persister.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.allatro.android.logger.Logger
import com.allatro.api.sdk.models.AcuantVerificationResponse
import com.allatro.api.sdk.models.Task
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseIncodeVerificationClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.IdVerificationMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.IdVerificationPersistedState
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import com.allatro.api.sdk.models.TaskState as ApiTaskState

internal class IdVerificationLogic(
    private val idVerificationMatchPersister: IdVerificationMatchPersister,
    private val kcsBaseClient: KcsBaseClient,
    private val kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
    private val kcsBaseIncodeVerificationClient: KcsBaseIncodeVerificationClient
) {

    /**
     * Sends the last-name match only when nothing is stored yet for this reservation; otherwise it
     * completes without a request.
     */
    fun internalMatchLastName(
        reservationId: String, documentId: String, logger: Logger, scheduler: Scheduler
    ): Completable {
        return startTask(reservationId, logger, scheduler, MatchType.LAST_NAME) {
            kcsBaseLastNameMatchClient.matchDocumentNameWithReservation(
                reservationId, documentId
            )
        }
    }

    /**
     * Makes one request with no stored state and emits the response's idValid flag.
     */
    fun internalVerifyIncode(
        reservationId: String, interviewId: String, scheduler: Scheduler
    ): Single<Boolean> {
        return kcsBaseIncodeVerificationClient
            .verifyIncode(reservationId, interviewId).subscribeOn(scheduler).map { it.idValid }
    }

    /**
     * Same flow as the last-name match, but sends the selfie file for matching against the
     * document.
     */
    fun internalMatchSelfie(
        reservationId: String, selfie: File, logger: Logger, scheduler: Scheduler
    ): Completable {
        return startTask(reservationId, logger, scheduler, MatchType.SELFIE) {
            kcsBaseClient.matchSelfieWithDocument(
                reservationId, selfie
            )
        }
    }

    /**
     * Reads the stored state first. Only NotStarted triggers the request; Started, Error or
     * Completed complete at once, so repeated calls do not resend. On success the code saves
     * Started with the current scheduler time in seconds and the task id; the poller later uses
     * that time for its timeouts.
     */
    private fun startTask(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler,
        matchType: MatchType,
        task: () -> Single<AcuantVerificationResponse>
    ): Completable = idVerificationMatchPersister.getTaskState(reservationId, matchType).flatMapCompletable {
            state ->
        if (state == IdVerificationPersistedState.NotStarted) {
            // Logs and stores Error. doOnError does not swallow the failure, so the returned
            // Completable still fails.
            task().observeOn(scheduler).doOnError {
                logger.error(
                    "Acuant Verification $matchType initial request has failed", it
                )
                idVerificationMatchPersister.saveTaskState(
                    reservationId, IdVerificationPersistedState.Error, matchType
                )
            }.flatMapCompletable {
                logger.info("Acuant Verification $matchType initial request was successful")
                // fromAction defers the save until the inner Completable is subscribed. An empty
                // task id is stored as Error, because there would be nothing to poll.
                Completable.fromAction {
                    idVerificationMatchPersister.saveTaskState(
                        reservationId,
                        if (TextUtils.isEmpty(it.data.id)) IdVerificationPersistedState.Error
                        else IdVerificationPersistedState.Started(
                            scheduler.now(
                                TimeUnit.SECONDS
                            ), it.data.id
                        ),
                        matchType
                    )
                }
            }
        } else {
            Completable.complete()
        }
    }

    /**
     * Each stored state is turned into a stream of TaskState values. takeUntil passes the first
     * ERROR or SUCCESS downstream and then completes, which stops polling.
     */
    fun listenForVerificationState(
        reservationId: String,
        matchType: MatchType,
        log: Logger,
        scheduler: Scheduler
    ): Observable<TaskState> = idVerificationMatchPersister.observeTaskState(reservationId, matchType)
        .observeOn(scheduler).flatMap { state ->
            handleTaskStateChange(state, reservationId, matchType, scheduler, log)
        }
        .takeUntil { taskState ->
            taskState == TaskState.ERROR || taskState == TaskState.SUCCESS
        }
        .doOnComplete { log.info("Acuant Verification operation state polling is stopped") }
        .doAfterTerminate {
            // Runs after completion or error. Whether removeTaskState returns true decides which
            // message is logged.
            if (idVerificationMatchPersister.removeTaskState(reservationId, matchType)) {
                log.info("Acuant Verification operation is finished, cleared persister for reservation $reservationId")
            } else {
                log.info("Acuant Verification operation is interrupted")
            }
        }

    private fun handleTaskStateChange(
        state: IdVerificationPersistedState,
        reservationId: String,
        matchType: MatchType,
        scheduler: Scheduler,
        log: Logger
    ): ObservableSource<TaskState> {
        log.debug("Got new persisted Acuant Verification operation state: $state")
        // NotStarted and Error map straight to one value. Completed maps to an empty stream, so
        // that state produces no further output.
        return when (state) {
            is IdVerificationPersistedState.NotStarted -> {
                Observable.just(TaskState.NOT_STARTED)
            }
            is IdVerificationPersistedState.Error -> Observable.just(TaskState.ERROR)
            is IdVerificationPersistedState.Started -> kcsBaseClient
                .getTaskStatus(state.taskId)
                // Poll the task status again every 5 seconds
                .repeatWhen { n ->
                    n.delay(5, TimeUnit.SECONDS, scheduler).doOnNext {
                        log.debug("Acuant Verification operation state polling delay triggered")
                    }
                }
                .map { it.data.attributes }
                .onErrorResumeNext(
                    Flowable.just(Task())
                ).map { taskStatus ->
                    when (taskStatus.status) {
                        ApiTaskState.pENDING, ApiTaskState.rECEIVED, ApiTaskState.sTARTED, ApiTaskState.rETRY -> {
                            // Worked example with startTime 1000: at now 1070 the duration is 70,
                            // which gives IN_PROGRESS_FOR_LONG_TIME; at now 1301 it is 301, which
                            // gives ERROR. Exactly 300 still counts as long-running, and exactly
                            // 60 still gives IN_PROGRESS.
                            val durationSeconds = scheduler.now(TimeUnit.SECONDS) - state.startTime
                            log.info("Acuant Verification operation duration: $durationSeconds seconds")
                            when {
                                // This ERROR is not stored, but takeUntil ends the listener and
                                // the cleanup step then removes the stored state.
                                durationSeconds > 300 -> { // Max timeout, 5 minutes
                                    log.info("Operation takes too much time - stop polling")
                                    log.forceLogUpload()
                                    TaskState.ERROR
                                }
                                durationSeconds > 60 -> {
                                    log.info("Acuant Verification is not finished yet and process takes much time")
                                    TaskState.IN_PROGRESS_FOR_LONG_TIME
                                }
                                else -> {
                                    log.info("Acuant Verification operation is not finished yet")
                                    TaskState.IN_PROGRESS
                                }
                            }
                        }
                        ApiTaskState.sUCCESS -> {
                            log.info("Acuant Verification operation is finished successfully")
                            log.forceLogUpload()
                            // Completed is stored before the result is read, so a later start
                            // request for this reservation and match type will not send again
                            // while the entry exists.
                            idVerificationMatchPersister.saveTaskState(
                                reservationId, IdVerificationPersistedState.Completed, matchType
                            )

                            // The result goes through Gson to become a JsonElement whatever its
                            // declared type. Only a primitive that reads as true gives SUCCESS;
                            // null, objects, arrays or false give ERROR.
                            val json =
                                Gson().fromJson(Gson().toJson(taskStatus.result), JsonElement::class.java)
                            if (json != null && json.isJsonPrimitive && json.asBoolean) {
                                TaskState.SUCCESS
                            } else {
                                TaskState.ERROR
                            }
                        }
                        // Failure and revocation are stored as Error, so a later start request
                        // will not resend.
                        ApiTaskState.fAILURE, ApiTaskState.rEVOKED -> {
                            log.info("Acuant Verification operation failed")
                            log.forceLogUpload()
                            idVerificationMatchPersister.saveTaskState(
                                reservationId, IdVerificationPersistedState.Error, matchType
                            )
                            TaskState.ERROR
                        }
                        // A missing status gives ERROR without storing anything.
                        null -> TaskState.ERROR
                    }
                }.toObservable()

            is IdVerificationPersistedState.Completed -> Observable.empty()
        }
    }

}
