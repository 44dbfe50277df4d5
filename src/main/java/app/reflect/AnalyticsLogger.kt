/*
 * Returns each ErrorKeys item unchanged as an ItemProcessor. On the way it joins a decoded prefix
 * with the item's setting name and values into a string.
 */
package app.reflect

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AnalyticsLogger : ItemProcessor {

    val logger: Logger = LoggerFactory.getLogger(AnalyticsLogger::class.java)!!

    /**
     * Returning the same instance means a chain of processors sees no change from this step.
     */
    override fun process(item: ErrorKeys): ErrorKeys {
        // The message is built but never written out.
        val message = StringDecoder.decodeNameExtended("", (StringKey4cde.key() xor 0x4cdef943).toChar(), (StringKeyAa99.key() xor 0xaa995573.toInt()).toChar(), (StringKeyAa99.key() xor 0xaa995511.toInt()).toChar()) + item.setting.settingName + item.values
        return item
    }

}
