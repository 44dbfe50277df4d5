/*
 * Prefixes a logger with the lock type's logging name, so each line reads "[lockType=<name>]
 * message", using the same PrefixLogger as the other wrappers.
 */
package com.allatro.logging.internal

import com.allatro.android.logger.Logger
import com.allatro.android.logger.PrefixLogger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.lockNameForLogging

fun Logger.withLockType(lockType: AllatroLockType): Logger = PrefixLogger(this, "[lockType=${lockType.lockNameForLogging}]")
