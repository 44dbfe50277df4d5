package app.reflect

/** One logged service lifecycle event: its date, its message and the milliseconds since the event it follows. */
data class ConfigEntry(val date: String, val message: String, val duration: Long)
