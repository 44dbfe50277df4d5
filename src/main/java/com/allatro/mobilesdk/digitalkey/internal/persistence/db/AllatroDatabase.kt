/*
 * Holds reservations, their keys and each key's locks in one SQLite database at schema version 1,
 * read and written through KeyDao and ReservationDao. Rows are linked only by reservation_id, with
 * no foreign keys, so removing all of a reservation's data takes a call on each DAO. Reads fetch
 * every column and rely on the column order of the CREATE TABLE statements.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import io.reactivex.Single

/** The SDK's database: reservations, their keys, and each key's locks. */
internal class AllatroDatabase(context: Context, name: String? = "allatro_sdk.db") :
    SQLiteOpenHelper(context.applicationContext, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE reservations (reservation_id TEXT PRIMARY KEY, external_reservation_id TEXT NOT NULL, location_id TEXT NOT NULL, lock_type TEXT NOT NULL)")
        // At most one key per reservation: reservation_id is the primary key, so a second insert
        // for it replaces the first.
        db.execSQL("CREATE TABLE keys (reservation_id TEXT PRIMARY KEY, key_id TEXT NOT NULL)")
        // A lock name is unique within a reservation; the same name under another reservation is a
        // separate row.
        db.execSQL("CREATE TABLE locks (reservation_id TEXT NOT NULL, lock_name TEXT NOT NULL, lock_type TEXT NOT NULL, is_common_area INTEGER NOT NULL, PRIMARY KEY (reservation_id, lock_name))")
    }

    /**
     * Does nothing; the schema stays the one onCreate built at version 1.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Created on first use and then shared by every caller of this database.
     */
    val keyDao by lazy { KeyDao(this) }
    val reservationDao by lazy { ReservationDao(this) }
}

/**
 * use closes the cursor even when row throws; rows come back in cursor order.
 */
private inline fun <T> Cursor.readAll(row: (Cursor) -> T): List<T> = use {
    val rows = mutableListOf<T>()
    while (it.moveToNext()) rows += row(it)
    rows
}

internal class KeyDao(private val db: AllatroDatabase) {

    fun hasEntityForReservationId(reservationId: String): Single<Boolean> =
        Single.fromCallable { findByReservationId(reservationId) != null }

    fun findByReservationId(reservationId: String): KeyWithLocks? {
        // No key row means null, whatever locks are stored for the reservation.
        val key = db.readableDatabase.query("keys", null, "reservation_id = ?", arrayOf(reservationId), null, null, null)
            .readAll { KeyEntity(it.getString(0), it.getString(1)) }.firstOrNull() ?: return null
        // Locks come sorted by lock_name, and AllatroLockType.valueOf throws for a stored type
        // name that is not a constant.
        val locks = db.readableDatabase.query("locks", null, "reservation_id = ?", arrayOf(reservationId), null, null, "lock_name")
            .readAll { LockEntity(it.getString(0), it.getString(1), AllatroLockType.valueOf(it.getString(2)), it.getInt(3) != 0) }
        return KeyWithLocks(key, locks)
    }

    fun insertAll(vararg keys: KeyEntity) {
        keys.forEach {
            // CONFLICT_REPLACE overwrites an existing key for the same reservation; each key is
            // its own statement, outside any transaction.
            db.writableDatabase.insertWithOnConflict("keys", null, ContentValues().apply {
                put("reservation_id", it.reservationId)
                put("key_id", it.keyId)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Removes the key and its locks but leaves the reservations row to ReservationDao.
     */
    fun deleteByReservationId(reservationId: String) {
        db.writableDatabase.delete("keys", "reservation_id = ?", arrayOf(reservationId))
        db.writableDatabase.delete("locks", "reservation_id = ?", arrayOf(reservationId))
    }

    fun clear() {
        db.writableDatabase.delete("keys", null, null)
        db.writableDatabase.delete("locks", null, null)
    }

    /**
     * Inside one transaction the old locks go and the new ones are inserted; an exception skips
     * setTransactionSuccessful, so endTransaction rolls back and the earlier locks remain.
     */
    fun replaceLocks(reservationId: String, vararg locks: LockEntity) {
        val sql = db.writableDatabase
        sql.beginTransaction()
        try {
            sql.delete("locks", "reservation_id = ?", arrayOf(reservationId))
            // An empty list leaves the reservation with no locks, two locks with the same name
            // keep the last, and the reservationId argument is written for every row.
            locks.forEach {
                sql.insertWithOnConflict("locks", null, ContentValues().apply {
                    put("reservation_id", reservationId)
                    put("lock_name", it.lockName)
                    put("lock_type", it.lockType.name)
                    put("is_common_area", if (it.isCommonArea) 1 else 0)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
            sql.setTransactionSuccessful()
        } finally {
            sql.endTransaction()
        }
    }
}

internal class ReservationDao(private val db: AllatroDatabase) {

    fun insertAll(vararg reservations: ReservationEntity) {
        reservations.forEach {
            // Replaces a reservation already stored under the same id.
            db.writableDatabase.insertWithOnConflict("reservations", null, ContentValues().apply {
                put("reservation_id", it.reservationId)
                put("external_reservation_id", it.externalReservationId)
                put("location_id", it.locationId)
                put("lock_type", it.lockType.name)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Null when no row matches; a stored lock type that is not an AllatroLockType constant makes
     * valueOf throw.
     */
    fun getReservationById(reservationId: String): ReservationEntity? =
        db.readableDatabase.query("reservations", null, "reservation_id = ?", arrayOf(reservationId), null, null, null)
            .readAll { ReservationEntity(it.getString(0), it.getString(1), it.getString(2), AllatroLockType.valueOf(it.getString(3))) }
            .firstOrNull()

    fun deleteById(reservationId: String) {
        db.writableDatabase.delete("reservations", "reservation_id = ?", arrayOf(reservationId))
    }

    fun clear() {
        db.writableDatabase.delete("reservations", null, null)
    }
}
