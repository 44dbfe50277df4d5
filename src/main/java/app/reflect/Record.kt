package app.reflect

import java.io.Flushable

/** A log record an [EventProcessor] handles: the meter that measured it, flushed once handled. */
class Record(val meter: Flushable) {
    /** Walks records (nothing in the project walks them yet). */
    interface Visitor
}
