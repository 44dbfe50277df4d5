/*
 * Stores each reservation's key and its locks through keyDao and reservationDao, and returns every
 * operation as an RxJava type, most of them subscribed on ioScheduler. getKey reads the stored key
 * and, when one is found, starts a separate updateKeyStatus call. That call fetches the active key
 * ids from kcsBaseClient and calls removeKey if the stored id is not among them. getLocks prefers
 * the locks saved with the key and otherwise builds one default lock from the reservation row.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.KeyDao
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.KeyEntity
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.LockEntity
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.ReservationDao

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * ioScheduler defaults to Schedulers.io() and is the only scheduler passed to subscribeOn in this
 * class.
 */
internal class KeyManagerImpl(
  private val keyDao: KeyDao,
  private val reservationDao: ReservationDao,
  private val keystore: Keystore,
  private val kcsBaseClient: KcsBaseClient,
  private val appInstallPersister: AppInstallPersister,
  private val logger: Logger,
  private val ioScheduler: Scheduler = Schedulers.io()
) : KeyManager {

  override fun hasKey(reservationId: String): Observable<Boolean> {
    return keyDao
      .hasEntityForReservationId(reservationId)
      .toObservable()
      .subscribeOn(ioScheduler)
  }

  /**
   * The Maybe completes empty when there is no row or the row has no key. The status check is
   * subscribed on its own and not awaited, so the caller gets the key before it is checked, and
   * the key may be deleted afterwards.
   */
  override fun getKey(reservationId: String): Maybe<AllatroKey> {
    return Maybe.create<AllatroKey> { emitter ->
      logger.info("Try to get saved key")
      val key =
          keyDao.findByReservationId(reservationId)?.key.takeIf {
            it != null
          }?.let { AllatroKey(keyId = it.keyId, reservationId = it.reservationId) }

      if (key != null) {
        logger.info("There is a saved key ID")
        emitter.onSuccess(key)
      } else {
        logger.info("There is no saved key ID")
        emitter.onComplete()
      }
    }.doOnSuccess { key ->
      // 저장된 키가 있으면 Key Control service 에 키 유효성 확인 요청
      updateKeyStatus(key.reservationId)
        .subscribeOn(ioScheduler)
        .subscribe({
          logger.info("Key '$key' was updated successfully")
        }, { e ->
          logger.error("Failed to update keys status for reservation: '${key.reservationId}'", e)
        })
    }.subscribeOn(ioScheduler)
  }

  override fun updateKeyStatus(reservationId: String): Completable {
    LoggerWrapper.withReservationId(logger, reservationId).info("Ask update key status")
    // This lookup runs when the method is called, on the caller's thread, not inside the Rx chain.
    // If there is no row, the Completable finishes without contacting the service.
    val key = keyDao.findByReservationId(reservationId) ?: return Completable.complete()

    // If the cast fails, the exception is thrown inside fromCallable and reaches the subscriber as
    // onError.
    return Single.fromCallable<AllatroAppInstall> { appInstallPersister.appInstall as AllatroAppInstall }
      .flatMap { appInstall -> kcsBaseClient.getActiveKeyIds(reservationId, appInstall) }
      .doOnSubscribe { logger.info("Try to update key '$key'") }
      .map { activeKeyIds -> activeKeyIds.contains(key.key.keyId) }
      .flatMapCompletable { keyExist ->
        // Key 가 유효하면 변경 내용 없음
        if (keyExist) Completable.complete()
        // Key 가 유효하지 않으면 현재 데이터 삭제
        else {
          logger.info("Key '$key' is removed")
          removeKey(reservationId)
        }
      }
      .subscribeOn(ioScheduler)
  }

  override fun saveKey(key: AllatroKey): Completable {
    return Completable.fromCallable {
      keyDao.insertAll(
        KeyEntity(key.reservationId, key.keyId)
      )
    }.subscribeOn(ioScheduler)
  }

  override fun removeKey(reservationId: String): Completable {
    return Completable.fromCallable {
      // The row is read before it is deleted because the keystore entry is found through the key
      // built from it.
      val key = keyDao.findByReservationId(reservationId)
        ?.key
        ?.let { AllatroKey(it.keyId, it.reservationId) }
      if (key != null) {
        keystore.remove(key.keystoreId)
      }
      // The key row and the reservation row are deleted even when no key was found.
      keyDao.deleteByReservationId(reservationId)
      reservationDao.deleteById(reservationId)
    }.subscribeOn(ioScheduler)
  }

  /**
   * Calls only keyDao.clear(). Unlike removeKey, it leaves keystore entries and reservation rows
   * alone.
   */
  override fun removeAllKeys(): Completable {
    return Completable
        .fromAction { keyDao.clear() }
        .subscribeOn(ioScheduler)
  }

  override fun getLocks(reservationId: String): Single<List<AllatroLock>> {
    return Maybe.create<List<AllatroLock>> { emitter ->
      val locks = keyDao.findByReservationId(reservationId)
        ?.locks
      // An empty saved list is treated like a missing one and falls through to the reservation
      // fallback.
      if (!locks.isNullOrEmpty()) {
        emitter.onSuccess(
          locks.map { AllatroLock(it.lockName, it.lockType, it.isCommonArea, false) }
        )
      } else {
        emitter.onComplete()
      }
    }.switchIfEmpty(
      // Fall back to the lock stored with the reservation as a legacy lock
      Maybe.fromCallable { reservationDao.getReservationById(reservationId) }.map {
        // The fallback lock uses the reservation's locationId as its lock name and is never a
        // common area. If the reservation is also missing, toSingle signals
        // NoSuchElementException.
        listOf(AllatroLock(it.locationId, it.lockType, false, isDefaultLockAtLocation = true))
      }
    ).toSingle()
  }

  override fun replaceLocks(reservationId: String, locks: List<AllatroLock>): Completable {
    // Unlike the other writes, this has no subscribeOn, so the DAO call runs on whichever thread
    // subscribes.
    return Completable.fromAction {
      keyDao.replaceLocks(
        reservationId,
        *locks.map {
          LockEntity(reservationId, it.lockName, it.lockType, it.isCommonArea)
        }.toTypedArray()
      )
    }
  }
}
