/*
 * Returns a reference to bleScannerOrThrow bound to the given BleSessionController.
 */
package app.reflect

fun semaphoreRefA(handler: BleSessionController) = handler::bleScannerOrThrow
