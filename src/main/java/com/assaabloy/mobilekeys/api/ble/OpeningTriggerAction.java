/*
 * Value that a trigger returns: either OPEN with a reader and an opening type, or the shared
 * no-action value with neither. The constructor is private, so openReader and noAction are the
 * only ways to make one, and openReader rejects a missing reader or type.
 */
package com.assaabloy.mobilekeys.api.ble;

/** What an opening trigger decided for a reader: open it (with an opening type) or leave it. */
public final class OpeningTriggerAction {
    public enum Action {
        OPEN,
        NONE
    }

    /**
     * Every no-action result is this one instance.
     */
    private static final OpeningTriggerAction NONE = new OpeningTriggerAction(Action.NONE, null, null);

    private final Action action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(Action action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        if (reader == null || openingType == null) {
            throw new IllegalArgumentException("A reader and an opening type are required");
        }
        return new OpeningTriggerAction(Action.OPEN, reader, openingType);
    }

    public static OpeningTriggerAction noAction() {
        return NONE;
    }

    public Action action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public String getReaderAddress() {
        // Null for the no-action result, which has no reader.
        return reader == null ? null : reader.address();
    }
}
