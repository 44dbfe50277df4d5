// Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose native library
// does not load on the JVM or under Robolectric. It hands every call on to android.database.sqlite;
// the password is accepted and NOT applied: the database file is not encrypted.
package net.sqlcipher.database

import android.content.ContentValues
import android.database.Cursor
import java.io.File

class SQLiteDatabase private constructor(private val db: android.database.sqlite.SQLiteDatabase) {
    var version: Int
        get() = db.version
        set(value) {
            db.version = value
        }

    val isOpen: Boolean get() = db.isOpen

    fun beginTransaction() = db.beginTransaction()
    fun setTransactionSuccessful() = db.setTransactionSuccessful()
    fun endTransaction() = db.endTransaction()
    fun inTransaction(): Boolean = db.inTransaction()
    fun execSQL(sql: String) = db.execSQL(sql)
    fun execSQL(sql: String, args: Array<out Any?>) = db.execSQL(sql, args)
    fun rawQuery(sql: String, args: Array<String>?): Cursor = db.rawQuery(sql, args)
    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long = db.insert(table, nullColumnHack, values)
    fun update(table: String, values: ContentValues, where: String?, args: Array<String>?): Int = db.update(table, values, where, args)
    fun delete(table: String, where: String?, args: Array<String>?): Int = db.delete(table, where, args)
    fun query(table: String, columns: Array<String>?, where: String?, args: Array<String>?, groupBy: String?, having: String?,
              orderBy: String?, limit: String?): Cursor = db.query(table, columns, where, args, groupBy, having, orderBy, limit)
    fun close() = db.close()

    companion object {
        // The factory argument is ignored as well: the platform database always opens with its
        // default cursor factory, unlike SQLCipher, which builds its cursors with the factory
        // passed in.
        @JvmStatic
        fun openOrCreateDatabase(file: File, @Suppress("UNUSED_PARAMETER") password: String?, factory: Any?): SQLiteDatabase =
            SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null))
    }
}
