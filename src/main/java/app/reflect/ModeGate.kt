package app.reflect

/** The central controller's gate between BLE modes; TaskScheduler hands a fresh one to each controller. */
class ModeGate
