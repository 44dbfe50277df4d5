package app.reflect

/** A BLE reader session of the central controller (it declares one and does not use it yet). */
interface BleSession
