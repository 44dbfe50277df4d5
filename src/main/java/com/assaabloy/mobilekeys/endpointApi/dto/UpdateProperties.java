/*
 * Holds a property map set through withProperties, which keeps the given map itself and returns
 * this for chaining.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

import java.util.Map;

/** The endpoint's properties, sent when they changed. */
public class UpdateProperties {
    private Map<EndpointApiProperty, String> properties;

    public UpdateProperties withProperties(Map<EndpointApiProperty, String> properties) {
        this.properties = properties;
        return this;
    }
}
