package app.reflect

fun modeStateRefB(manager: BleConnectionManager) = manager::centralHandler
