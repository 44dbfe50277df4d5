package app.reflect

/** An analytics sample: how long storing the vault took (milliseconds), and the part spent committing. */
class TimingSample(total: Int, commit: Int) :
    ErrorKeys(ErrorKeys.Code("vault_store_time", ErrorKeys.Key.STATUS), "total" to total, "commit" to commit)
