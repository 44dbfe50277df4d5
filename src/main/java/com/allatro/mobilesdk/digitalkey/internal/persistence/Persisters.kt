/*
 * Keeps the SDK's small device-side state in private shared-preferences files: key material, the
 * app install as JSON, per-lock teardown flags and per-reservation task states. TaskStatePersister
 * does the shared work. It keys each state by task kind and reservation id, and stores it as JSON
 * whose state field names the subtype. It also tells observers of each save made through the same
 * instance. Its two subclasses only pick the file and turn a stored state name back into their own
 * types, falling back to not started.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

private const val PREFS = "allatro_sdk"

/**
 * Every store opens through the application context into a private file named from the prefix,
 * e.g. "keystore" opens allatro_sdk_keystore, so any Context reaches the same file for a name.
 */
private fun Context.sdkPreferences(name: String): SharedPreferences =
    applicationContext.getSharedPreferences("${PREFS}_$name", Context.MODE_PRIVATE)

/** The room keys and locks of this device. */
interface KeyManager {
    fun hasKey(reservationId: String): Observable<Boolean>
    fun getKey(reservationId: String): Maybe<AllatroKey>
    fun updateKeyStatus(reservationId: String): Completable
    fun saveKey(key: AllatroKey): Completable
    fun removeKey(reservationId: String): Completable
    fun removeAllKeys(): Completable
    fun getLocks(reservationId: String): Single<List<AllatroLock>>
    fun replaceLocks(reservationId: String, locks: List<AllatroLock>): Completable
}

/** The reservations keys are made for, stored on the device. */
internal interface ReservationManager {
    fun getReservation(reservationId: String): Single<AllatroReservation>
    fun removeAllReservations(): Completable
}

/** Secret key material by id. */
class Keystore internal constructor(context: Context) {
    private val prefs = context.sdkPreferences("keystore")

    /**
     * Null when nothing was put under the id or it was removed.
     */
    fun get(id: String): String? = prefs.getString(id, null)
    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a following
     * get already sees the value.
     */
    fun put(id: String, value: String) = prefs.edit().putString(id, value).apply()
    fun remove(id: String) = prefs.edit().remove(id).apply()
    fun clear() = prefs.edit().clear().apply()
}

internal class AppInstallPersisterImpl(context: Context) : AppInstallPersister {
    private val prefs = context.sdkPreferences("app_install")

    /**
     * Nothing stored gives AbsentAppInstall; otherwise the JSON is parsed back into an
     * AllatroAppInstall on every call, with a fresh Gson.
     */
    override fun getAppInstall(): SdkInternalAppInstall =
        prefs.getString(KEY, null)?.let { Gson().fromJson(it, AllatroAppInstall::class.java) } ?: AbsentAppInstall

    override fun setAppInstall(appInstall: SdkInternalAppInstall) {
        // Storing AbsentAppInstall deletes the entry, which is what makes the next getAppInstall
        // fall back to AbsentAppInstall; commit writes synchronously before returning.
        when (appInstall) {
            is AllatroAppInstall -> prefs.edit().putString(KEY, Gson().toJson(appInstall)).commit()
            AbsentAppInstall -> prefs.edit().remove(KEY).commit()
        }
    }

    private companion object {
        const val KEY = "app_install"
    }
}

/** Remembers that a lock SDK was told to tear down, until it has. */
internal class LockSdkDestroyPersister(context: Context, lockName: String) {
    /**
     * All locks share one file and each gets its own flag, e.g. lock name "front" uses the key
     * destroying_front.
     */
    private val prefs = context.sdkPreferences("destroy")
    private val key = "destroying_$lockName"

    fun markAsDestroying() {
        // Written with commit, so the flag is on disk before this returns.
        prefs.edit().putBoolean(key, true).commit()
    }

    /**
     * Nothing is cleared until the Completable is subscribed.
     */
    fun markAsDestroyed(): Completable = Completable.fromAction { prefs.edit().remove(key).commit() }

    /**
     * False when the lock was never marked or its mark was already cleared.
     */
    fun shouldBeDestroyed(): Boolean = prefs.getBoolean(key, false)
}

/**
 * The names of this enum and of MatchType become part of stored preference keys, so renaming a
 * constant means earlier states are no longer found.
 */
internal enum class OperationType { CHECK_IN, CHECK_OUT }

enum class MatchType { LAST_NAME, SELFIE }

/** The stored state of an ID-match task; "state" names the subtype in the stored JSON. */
internal sealed class IdVerificationPersistedState(@SerializedName("state") protected val state: String) {
    object NotStarted : IdVerificationPersistedState(PersistedState.NOT_STARTED)

    data class Started(
        @SerializedName("startTime") val startTime: Long,
        @SerializedName("taskId") val taskId: String
    ) : IdVerificationPersistedState(PersistedState.STARTED)

    object Completed : IdVerificationPersistedState(PersistedState.COMPLETED)

    object Error : IdVerificationPersistedState(PersistedState.ERROR)
}

/**
 * A task state per reservation and kind, kept as JSON in shared preferences. [observeTaskState]
 * gives the current state, then each saved one.
 */
internal abstract class TaskStatePersister<S : Any, K : Enum<K>>(context: Context, name: String) {
    private val prefs = context.sdkPreferences(name)
    /**
     * Carries the key of each save; it replays nothing, so only subscribers present at the save
     * hear it.
     */
    private val changes = PublishSubject.create<String>()
    private val gson = Gson()

    protected abstract val notStarted: S
    protected abstract fun fromJson(state: String?, json: JsonObject, gson: Gson): S

    /**
     * E.g. type CHECK_IN and reservation r1 give the key CHECK_IN_r1.
     */
    private fun key(reservationId: String, type: K) = "${type.name}_$reservationId"

    /**
     * A missing entry gives notStarted; otherwise the JSON is parsed and its state string, or null
     * when that field is absent, goes to the subclass.
     */
    private fun read(key: String): S = prefs.getString(key, null)?.let {
        val json = gson.fromJson(it, JsonObject::class.java)
        fromJson(json.get("state")?.asString, json, gson)
    } ?: notStarted

    fun getTaskState(reservationId: String, type: K): Single<S> = Single.fromCallable { read(key(reservationId, type)) }

    fun saveTaskState(reservationId: String, state: S, type: K) {
        val key = key(reservationId, type)
        // commit finishes the write before the key is emitted, so an observer's read finds the new
        // value.
        prefs.edit().putString(key, gson.toJson(state)).commit()
        changes.onNext(key)
    }

    fun observeTaskState(reservationId: String, type: K): Observable<S> {
        val key = key(reservationId, type)
        // startWith puts the key itself first, so a subscriber gets the current stored state at
        // once and then a fresh read after each save of the same key.
        return changes.filter { it == key }.startWith(key).map { read(it) }
    }

    /** True when a state was stored. */
    fun removeTaskState(reservationId: String, type: K): Boolean {
        val key = key(reservationId, type)
        // Checked before removing, since afterwards the key is always gone; nothing is emitted to
        // observers.
        val stored = prefs.contains(key)
        prefs.edit().remove(key).commit()
        return stored
    }

    /**
     * Wipes every task state in this persister's file when subscribed; observers are not told.
     */
    fun clear(): Completable = Completable.fromAction { prefs.edit().clear().commit() }
}

internal class MobileCheckInCheckOutStatePersister(context: Context) :
    TaskStatePersister<PersistedState, OperationType>(context, "check_in_out") {
    override val notStarted: PersistedState = PersistedState.NotStarted

    /**
     * Any unknown or missing state name maps to NotStarted; only the started state has fields, so
     * only it is parsed from the JSON.
     */
    override fun fromJson(state: String?, json: JsonObject, gson: Gson): PersistedState = when (state) {
        PersistedState.STARTED -> gson.fromJson(json, PersistedState.Started::class.java)
        PersistedState.COMPLETED -> PersistedState.Completed
        PersistedState.ERROR -> PersistedState.Error
        else -> PersistedState.NotStarted
    }
}

internal class IdVerificationMatchPersister(context: Context) :
    TaskStatePersister<IdVerificationPersistedState, MatchType>(context, "id_match") {
    override val notStarted: IdVerificationPersistedState = IdVerificationPersistedState.NotStarted

    override fun fromJson(state: String?, json: JsonObject, gson: Gson): IdVerificationPersistedState = when (state) {
        PersistedState.STARTED -> gson.fromJson(json, IdVerificationPersistedState.Started::class.java)
        PersistedState.COMPLETED -> IdVerificationPersistedState.Completed
        PersistedState.ERROR -> IdVerificationPersistedState.Error
        else -> IdVerificationPersistedState.NotStarted
    }
}
