package app.reflect

fun modeStateRefC(manager: BleConnectionManager) = manager::peripheralHandler
