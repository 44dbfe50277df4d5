/*
 * Declares the registration states the SDK can be in; renaming a constant breaks values stored
 * under the old name.
 */
package co.ralbevio.mobile.push.sdk.api;

/**
 * Registration state of the SDK, stored by name.
 */
public enum SdkState {
    UNREGISTERED, REGISTERED, UPDATING, STOPPED
}
