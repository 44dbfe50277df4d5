/*
 * Gives read and write access to a TaskScheduler's peripheral handler through Kotlin's
 * MutablePropertyReference0, the bound receiver being the scheduler passed to the constructor. get
 * and set delegate to TaskScheduler's static accessors, and getOwner reports TaskScheduler's
 * class.
 */
package app.reflect

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Mutable property reference bound to a TaskScheduler, backed by its peripheral handler accessors
class PeripheralHandlerPropertyRef(bleConnectionManager: TaskScheduler) :
    MutablePropertyReference0(bleConnectionManager) {

    override fun get(): Any? = TaskScheduler.getPeripheralHandler(receiver as TaskScheduler)

    /**
     * A value that is not a BleSessionController, or null, throws at the cast and leaves the
     * handler unchanged.
     */
    override fun set(value: Any?) = TaskScheduler.setPeripheralHandler(
        receiver as TaskScheduler,
        value as BleSessionController
    )

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(TaskScheduler::class.java)

    override fun getSignature(): String =
        StringCipher.decodeWithThreeKeys(
            "",
            (ConstantSourceA.getConstantD() xor 0x9804042C.toInt()).toChar(),
            (ConstantSourceC.getConstantB() xor 0x4CDEF956.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x980404C9.toInt()).toChar()
        )

    /**
     * Decoded again on each access from two XOR-derived characters; nothing is cached between
     * calls.
     */
    override val name: String
        get() = StringCipher.decodeWithTwoKeys(
            "",
            (ConstantSourceA.getConstantD() xor 0x980404A4.toInt()).toChar(),
            (ConstantSourceA.getConstantD() xor 0x980404CF.toInt()).toChar()
        )
}
