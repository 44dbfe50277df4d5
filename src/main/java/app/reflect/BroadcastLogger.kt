/*
 * Implements Launcher with three no-op launch methods, so every launch call here has no effect;
 * the class only holds an SLF4J logger and a tag string decoded by StringDecoder.
 */
package app.reflect

import android.content.Intent

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BroadcastLogger : Launcher {
    val logger: Logger = LoggerFactory.getLogger(BroadcastLogger::class.java)
    val tag = StringDecoder.decodeText("", (ConstantSourceB.constantA xor 0xba093e08.toInt()).toChar(), (ConstantSourceC.constantB xor 0x4cdef9aa).toChar())
    override fun launch(action: String) {}
    override fun launchWithIntent(action: String, intent: Intent) {}
    override fun launchWithExtras(action: String, extras: Intent?) {}
}
