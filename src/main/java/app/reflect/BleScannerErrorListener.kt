package app.reflect

/** Hears the central scanner's errors (the central controller holds one and does not use it yet). */
class BleScannerErrorListener
