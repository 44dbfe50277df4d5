package app.reflect

object BleStateProvider : () -> ReceiverCallback {
    override fun invoke(): ReceiverCallback {
        return SharedHolder.getSharedDelegate()
    }
}
