/*
 * Binds bleScannerOrThrow of the supplied BleSessionController as an instance-bound reference.
 */
package app.reflect

fun semaphoreRefB(handler: BleSessionController) = handler::bleScannerOrThrow
