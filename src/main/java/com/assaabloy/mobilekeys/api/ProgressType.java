/*
 * Maps the kind of Seos command being run to the progress stage that is reported.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

/** What an endpoint update is doing, as reported to progress listeners. */
public enum ProgressType {
    UPDATING,
    POLLING,
    UNINSTALLING;

    public static ProgressType fromCommandType(SeosCommandType type) {
        switch (type) {
            case POLL:
                return POLLING;
            case UNINSTALL:
                return UNINSTALLING;
            // Any command type other than POLL and UNINSTALL counts as UPDATING.
            default:
                return UPDATING;
        }
    }
}
