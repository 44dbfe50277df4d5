package app.reflect

/** Told when a reader session closes (the central controller declares one and does not use it yet). */
interface CloseListener
