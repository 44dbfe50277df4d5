package app.reflect

fun semaphoreRefB(handler: PeripheralHandler) = handler::bleScannerOrThrow
