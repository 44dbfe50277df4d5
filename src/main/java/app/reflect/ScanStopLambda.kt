package app.reflect

class ScanStopLambda(private val service: ForegroundScanService) : () -> Unit {
    override fun invoke() {
        releaseAndNotify()
    }

    fun releaseAndNotify() {
        val scanHolder = service.getScanHolder()
        if (scanHolder != null) {
            scanHolder.postTask(ScanHolderTask(scanHolder))
        }
        // The started flag is shared by the class, not held per instance
        ForegroundScanService.getStarted().set(false)
    }
}
