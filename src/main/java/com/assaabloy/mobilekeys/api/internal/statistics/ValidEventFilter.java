/*
 * Holds the allowed event names; a null set reads back as empty, otherwise the stored set itself
 * is returned.
 */
package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Collections;
import java.util.Set;

/** The analytics events the statistics server wants. */
public class ValidEventFilter {
    private final Set<String> events;

    public ValidEventFilter(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events == null ? Collections.<String>emptySet() : events;
    }
}
