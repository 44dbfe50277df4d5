/*
 * A zero-argument function reference whose invocation creates a new Handler. getOwner reports the
 * Handler class, and StringDecoder builds the name and signature at runtime.
 */
package app.reflect

import android.os.Handler

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

object HandlerFactory2 : FunctionReference(0), () -> Handler{
    override fun getName(): String {
        return StringDecoder.decodeName("", (ConstantSourceB.base() xor 0xba093eae.toInt()).toChar(), (ConstantSourceA.seed() xor 0x980404c8.toInt()).toChar())
    }

    override fun getOwner(): KDeclarationContainer {
        return Handler::class
    }

    override fun getSignature(): String {
        return StringDecoder.decodeNameWide("", (ConstantSourceB.base() xor 0xba093ea9.toInt()).toChar(), (CharKeyA.key() xor 0xaa99554e.toInt()).toChar(), (CharKeyA.key() xor 0xaa995511.toInt()).toChar())
    }

    /**
     * The no-argument constructor binds to the calling thread's Looper, so invoke must run on a
     * thread that has one.
     */
    override fun invoke(): Handler {
        return Handler()
    }
}
