/*
 * Names the kinds of event a reader connection reports: opened, closed or informational.
 */
package com.assaabloy.mobilekeys.api;

public enum ReaderConnectionEventType {
    OPENED,
    CLOSED,
    INFO
}
