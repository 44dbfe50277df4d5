/*
 * Lines may end in \n, \r or \r\n, and the text "a\nb\n" gives two lines, since the trailing end
 * adds none.
 */
package app.reflect

import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

object Jdk7Helper {
    /** The lines of a text (none for null), without their line ends. */
    @JvmStatic
    @Throws(IOException::class)
    fun readLines(text: String?): Array<String> =
        if (text == null) emptyArray() else BufferedReader(StringReader(text)).readLines().toTypedArray()
}
