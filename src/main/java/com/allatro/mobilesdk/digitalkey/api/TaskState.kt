/*
 * Plain constants with no attached data and no JSON names.
 */
package com.allatro.mobilesdk.digitalkey.api

/** State of a long-running server task (check-in, check-out, ID match) as the SDK reports it. */
enum class TaskState {
    NOT_STARTED, IN_PROGRESS, IN_PROGRESS_FOR_LONG_TIME, SUCCESS, ERROR
}
