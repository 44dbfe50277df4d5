/*
 * Implements SeosResource over a plain TCP socket. open connects within the parameters' connect
 * timeout and sets their read timeout. read returns one parsed command frame, or null at the end
 * marker, and write sends one length-prefixed answer. open must run before read or write, because
 * the lateinit streams are set only there. Every IOException is rethrown as SeosResourceException
 * naming the URI.
 */
package app.reflect

import android.net.Uri
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * A network reader reached over TCP at the URI's host and port. Each command and answer is one frame: a two-byte
 * length, then the APDU. An empty frame ends the session; a reader that closes without one refused it.
 */
class NetworkTransferTask(private val parameters: NetworkParameters, private val uri: Uri) : SeosResource {
    /**
     * One socket per task, made at construction; a closed Socket cannot be connected again.
     */
    private val socket = Socket()
    private lateinit var input: DataInputStream
    private lateinit var output: DataOutputStream

    override fun open() {
        try {
            socket.connect(InetSocketAddress(uri.host, uri.port), parameters.connectTimeoutMillis())
            socket.soTimeout = parameters.readTimeoutMillis()
            input = DataInputStream(socket.getInputStream())
            output = DataOutputStream(socket.getOutputStream())
        } catch (e: IOException) {
            throw SeosResourceException("cannot reach network reader $uri", e)
        }
    }

    override fun read(): ApduCommand? = try {
        // readUnsignedShort takes a two-byte length in 0..65535. Example: bytes 00 05 announce a
        // five-byte APDU, which readFully then waits for in full.
        val frame = ByteArray(input.readUnsignedShort())
        input.readFully(frame)
        // A zero-length frame is the end marker, so null tells the caller the session is over.
        if (frame.isEmpty()) null else ApduCommand.parse(frame)
    } catch (e: IOException) {
        // Reaching end of stream before the empty frame raises EOFException here, as does a read
        // timeout.
        throw SeosResourceException("network reader $uri ended the session", e)
    }

    override fun write(result: ApduResult) {
        try {
            val bytes = result.toBytes()
            // writeShort keeps only the low 16 bits of the size, matching read's framing for
            // answers up to 65535 bytes.
            output.writeShort(bytes.size)
            output.write(bytes)
            output.flush()
        } catch (e: IOException) {
            throw SeosResourceException("cannot answer network reader $uri", e)
        }
    }

    override fun close() {
        socket.close()
    }
}
