package app.reflect

/**
 * Processor for analytics events ([ErrorKeys]), one at a time.
 */
interface ItemProcessor : EventProcessor {
    /**
     * Process **One Event** at a time; a null result drops the event.
     */
    fun process(item: ErrorKeys): ErrorKeys?

    /**
     * Processes each event, keeping only the non-null results.
     */
    override fun processAll(items: Iterable<ErrorKeys>): List<ErrorKeys> {
        val results = ArrayList<ErrorKeys>()
        for (item in items) {
            val processed = process(item)
            if (processed != null) {
                results.add(processed)
            }
        }
        return results
    }
}
