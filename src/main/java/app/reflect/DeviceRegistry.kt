package app.reflect

/** The peripheral controller's settings; TaskScheduler hands a fresh one to each controller. */
class DeviceRegistry
