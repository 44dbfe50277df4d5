package app.reflect

/** Makes the central controller's scanner; TaskScheduler hands a fresh one to each controller. */
class CentralSettings : ScanControllerFactory()
