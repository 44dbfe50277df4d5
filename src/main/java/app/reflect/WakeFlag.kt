package app.reflect

/**
 * The reader-session starter TaskScheduler hands each controller, with whether the controller was started to wake a
 * reader session; TaskScheduler starts it unset.
 */
class WakeFlag(@Volatile var isSet: Boolean) : SessionStarter()
