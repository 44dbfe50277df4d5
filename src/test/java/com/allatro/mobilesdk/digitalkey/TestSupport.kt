package com.allatro.mobilesdk.digitalkey

import com.allatro.android.logger.Logger
import com.allatro.stubs.BackendServer

/** Prints what the SDK logs. */
object PrintLogger : Logger {
    override fun info(message: String) = println("I $message")
    override fun debug(message: String) = println("D $message")
    override fun warning(message: String) = println("W $message")
    override fun error(message: String) = println("E $message")
    override fun error(message: String, throwable: Throwable) = println("E $message: $throwable")
    override fun forceLogUpload() = Unit
}

/** The signed-in user's token straight from the replacement server; counts forced updates. */
class ServerTokenProvider(private val server: BackendServer, private val userId: String) : AllatroSdkCredentialsProvider {
    var forcedUpdates = 0
    var token = server.state.issueToken(userId)
    override val apiToken: String get() = token
    override fun forceTokenUpdate() {
        forcedUpdates++
        token = server.state.issueToken(userId)
    }
}

/** The replacement server on a free port of 127.0.0.1 (or the `backend.port` setting), with the demo data. */
fun startDemoServer(): BackendServer = BackendServer(System.getProperty("backend.port")?.toInt() ?: 0)
    .apply { state.seedDemo() }.start()
