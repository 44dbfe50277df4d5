/*
 * Setup command carrying a poll interval in milliseconds, readable only and zero until something
 * outside this class fills it.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/** Asks the endpoint to wait, then poll again. */
public class PollForMoreData extends SetupCommand {
    private long pollIntervalMillis;

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}
