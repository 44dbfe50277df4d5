/*
 * Lists the task states. Gson maps each state to its uppercase JSON string through SerializedName.
 * decode and encode turn other values into a state, or a state back into a string, using that same
 * uppercase text.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

enum class TaskState(val value: String) {

    @SerializedName("PENDING")
    pENDING("PENDING"),

    @SerializedName("RECEIVED")
    rECEIVED("RECEIVED"),

    @SerializedName("STARTED")
    sTARTED("STARTED"),

    @SerializedName("SUCCESS")
    sUCCESS("SUCCESS"),

    @SerializedName("FAILURE")
    fAILURE("FAILURE"),

    @SerializedName("REVOKED")
    rEVOKED("REVOKED"),

    @SerializedName("RETRY")
    rETRY("RETRY");

    companion object {
        /**
         * Returns null for null input or when nothing matches. A TaskState passed in is returned
         * as itself, and any other value is matched case-insensitively on its toString, so
         * "success" gives sUCCESS.
         */
        fun decode(data: Any?): TaskState? {
            var converted: TaskState? = null
            if (data != null) {
                val lowered = data.toString().lowercase(Locale.ROOT)
                for (possible in TaskState.values()) {
                    if (data === possible) {
                        converted = possible
                        break
                    }
                    val value = possible.toString().lowercase(Locale.ROOT)
                    if (lowered == value) {
                        converted = possible
                        break
                    }
                }
            }
            return converted
        }

        /**
         * Gives the state's JSON string, or null for anything that is not a TaskState.
         */
        fun encode(data: Any?): String? {
            return if (data is TaskState) {
                data.toString()
            } else {
                null
            }
        }
    }

    /**
     * Returns the value of the [TaskState]
     *
     * @return String
     */
    override fun toString(): String = value
}
