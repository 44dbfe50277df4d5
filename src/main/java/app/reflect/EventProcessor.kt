package app.reflect

interface EventProcessor {
    fun processAll(items: Iterable<ErrorKeys>): Iterable<ErrorKeys>
}
