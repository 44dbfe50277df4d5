package app.reflect

/**
 * Processor for [Record]s.
 */
interface ItemProcessor : Observer {
    /**
     * Process **One Record** at a time; a null result drops the record.
     */
    fun process(item: Record): Record?

    /**
     * Processes each record, keeping only the non-null results.
     */
    fun processAll(items: Iterable<Record>): List<Record> {
        val results = ArrayList<Record>()
        for (item in items) {
            val processed = process(item)
            if (processed != null) {
                results.add(processed)
            }
        }
        return results
    }
}
