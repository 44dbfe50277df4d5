package app.reflect

/** The central controller's settings; TaskScheduler hands a fresh one to each controller. */
class CentralSettings
