/*
 * Binds centralHandler of the supplied TaskScheduler as a reference tied to that instance.
 */
package app.reflect

fun modeStateRefB(manager: TaskScheduler) = manager::centralHandler
