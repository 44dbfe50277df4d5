/*
 * Four constants; PERSONALIZE holds ordinal 0 and CDM ordinal 2.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command types; the setup task dispatches on the ordinal (POLL 1, AKE 3), so the order is fixed. */
public enum SetupCommandType {
    PERSONALIZE,
    POLL,
    CDM,
    AKE
}
