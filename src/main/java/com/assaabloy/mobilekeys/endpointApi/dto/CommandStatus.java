package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Outcome sent back in SeosAcknowledgement and SetupAcknowledge: success or failure.
 */
public enum CommandStatus {
    OK,
    FAILED
}
