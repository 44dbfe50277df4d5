/*
 * Setup command adding nothing to the type and id inherited from SetupCommand.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class RunCdmSession extends SetupCommand {
}
