/*
 * Returns a reference to peripheralHandler bound to the passed TaskScheduler instance.
 */
package app.reflect

fun modeStateRefC(manager: TaskScheduler) = manager::peripheralHandler
