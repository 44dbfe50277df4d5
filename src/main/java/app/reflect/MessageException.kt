/*
 * Unchecked exception that carries only a message and no cause.
 */
package app.reflect

class MessageException(
  message: String,
) : RuntimeException(message)
