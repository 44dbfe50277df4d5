package app.reflect

fun semaphoreRefA(handler: PeripheralHandler) = handler::bleScannerOrThrow
