package app.reflect

/** The answer of one [ApduStep]: the bytes to send next, none when the exchange is over. */
class ApduStepResult(val command: ByteArray?)
