/*
 * Runs as a task callback: when the peripherals map holds any entry, it calls a static no-argument
 * method found by reflection and hands its Long result to removeExpired.
 */
package app.reflect

import java.lang.reflect.InvocationTargetException

class ExpiringPeripherals<T>(
  val peripherals: Map<String, T>,
  val removeExpired: (Long) -> Unit)
  : TaskCallback<Void> {

  override fun onTaskRun(void: Void?) {
    if (peripherals.isNotEmpty()) {
      // Looks up a static method by reflection and passes its result on.
      val method = Class.forName(
        StringCipher.decodeWithTwoKeys(
          "",
          (FirstCharKey.seed() xor 0x98040404.toInt()).toChar(),
          (FourthCharKey.seed() xor 0xaa995513.toInt()).toChar()
        )
      ).getMethod(
        StringCipher.decodeWithTwoKeys(
          "",
          (FirstCharKey.seed() xor 0x980404b8.toInt()).toChar(),
          (ThirdCharKey.seed() xor 0xba093eb9.toInt()).toChar()
        )
      )
      val result = try {
        method.invoke(null)
      } catch (e: InvocationTargetException) {
        // Rethrows the invoked method's own exception instead of the reflection wrapper; a wrapper
        // without a cause becomes a NullPointerException here.
        throw e.cause!!
      }
      removeExpired(result as Long)
    }
  }

}
