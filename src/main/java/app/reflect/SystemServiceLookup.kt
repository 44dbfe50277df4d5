/*
 * Wraps a context as a bound function reference of arity one, so calling it with a service name
 * returns that context's system service. The context passed to the super constructor becomes the
 * receiver that invoke casts back.
 */
package app.reflect

import android.content.Context
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to [Context.getSystemService] on the given context. */
class SystemServiceLookup(context: Context) : FunctionReference(1, context), (String) -> Any? {

    /**
     * The name is computed by StringDecoder on every read rather than stored.
     */
    override val name: String
        get() = StringDecoder.decode(
            "",
            (ConstantSourceB.getConstantA() xor 0xba093e1e.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xba093e42.toInt()).toChar(),
            (ConstantSourceB.getConstantA() xor 0xba093eb9.toInt()).toChar()
        )

    override fun invoke(str: String): Any? {
        return (receiver as Context).getSystemService(str)
    }

    override fun getOwner(): KDeclarationContainer {
        // Reports Context as the declaring class, matching the receiver's type.
        return Reflection.getOrCreateKotlinClass(Context::class.java)
    }

    /**
     * Like name, the signature is rebuilt by StringDecoder on each call.
     */
    override fun getSignature(): String {
        return StringDecoder.decodeText(
            "",
            (ConstantSourceB.getConstantA() xor 0xba093e5f.toInt()).toChar(),
            (CharKeyA.getConstantC() xor 0xaa995510.toInt()).toChar()
        )
    }
}
