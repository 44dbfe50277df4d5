package app.reflect

/** An analytics sample: how long reading the vault took (milliseconds). */
class SingleEvent(duration: Int) :
    ErrorKeys(ErrorKeys.Code("vault_read_time", ErrorKeys.Key.STATUS), "duration" to duration)
