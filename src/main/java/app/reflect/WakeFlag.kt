package app.reflect

/** Whether the central controller was started to wake a reader session; TaskScheduler starts it unset. */
class WakeFlag(@Volatile var isSet: Boolean)
