/*
 * Returns a reference to centralHandler bound to the given TaskScheduler instance.
 */
package app.reflect

fun modeStateRefA(manager: TaskScheduler) = manager::centralHandler
