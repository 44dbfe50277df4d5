/*
 * Pairs the GATT status Android gave with the step that failed, rendering e.g. status 8 on
 * "Connect" as "Connect (GATT status 8)".
 */
package com.brivono.fs.trframework;

/** A GATT failure of a session step: the status code Android reported and what the step was. */
class ConnectionError {
    final int status;
    final String description;

    ConnectionError(int status, String description) {
        this.status = status;
        this.description = description;
    }

    @Override
    public String toString() {
        return description + " (GATT status " + status + ")";
    }
}
