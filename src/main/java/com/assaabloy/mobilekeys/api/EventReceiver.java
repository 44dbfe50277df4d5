/*
 * Declares the callback through which events are delivered, one object per call.
 */
package com.assaabloy.mobilekeys.api;

public interface EventReceiver {
    void onEvent(Object event);
}
