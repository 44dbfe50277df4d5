/*
 * Stamps the wall-clock time at construction; end adds the total, so now 1000 with total 250 gives
 * end 1250.
 */
package app.reflect

/**
 * An analytics sample: how long storing the vault took (milliseconds), and the part spent committing;
 * [now] is when it was taken and [end] that time plus the total.
 */
class TimingSample(total: Int, commit: Int) :
    ErrorKeys(ErrorKeys.Code("vault_store_time", ErrorKeys.Key.STATUS), "total" to total, "commit" to commit) {
    val now: Long = System.currentTimeMillis()
    val end: Long = now + total
}
