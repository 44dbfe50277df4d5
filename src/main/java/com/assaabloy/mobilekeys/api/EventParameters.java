/*
 * Declares how an event supplies its custom numeric value.
 */
package com.assaabloy.mobilekeys.api;

public interface EventParameters {
    Number customEventValue();
}
