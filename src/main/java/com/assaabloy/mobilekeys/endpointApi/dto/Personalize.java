/*
 * Setup command with no data beyond SetupCommand's type and id.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class Personalize extends SetupCommand {
}
