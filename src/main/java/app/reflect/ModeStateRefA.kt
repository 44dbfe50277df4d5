package app.reflect

fun modeStateRefA(manager: BleConnectionManager) = manager::centralHandler
