package app.reflect

/** A scanner's life with its host: created, started, in the foreground (resumed) or not (paused). */
interface ScanLifecycle {
    fun onCreate()

    fun onStart()

    fun onResume()

    fun onPause()
}
