/*
 * Remembers, per tracker name, the last availability reported and stores it in preferences as
 * "true" or "false". It sends an event through the queued events client only when that value
 * changes, and optionally on the very first report. Subclasses build the event in generateEvent.
 * migratePreference copies a value from an older key to the current one. If it has not run,
 * updateAvailability finds nothing stored and treats the next call as the first report.
 */
package co.ralbevio.mobile.push.sdk.util;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class AvailabilityTracker extends Preferences {

    private static final String TAG = "AvailabilityTracker";

    /**
     * Legacy prefix built when the class loads by replacing the XXX placeholder; migratePreference
     * reads from it.
     */
    private static final String KEY_PREFIX_LEGACY = deobfuscate("XXX.mce.sdk.availability.");
    private static final String KEY_PREFIX_LEGACY_OBFUSCATED = "XXX.mce.sdk.availability.";
    private static final String KEY_PREFIX = "acoustic.mce.sdk.availability.";

    /**
     * Appended to the prefix, so each tracker name has its own preference key.
     */
    private final String name;
    private boolean sendInitialEvent;

    public AvailabilityTracker(final String name, final boolean sendInitialEvent) {
        this.name = name;
        this.sendInitialEvent = sendInitialEvent;
    }

    /**
     * attributes is null when no reason was given; otherwise it holds a single "reason" string
     * attribute.
     */
    protected abstract Event generateEvent(boolean available, List<Attribute> attributes);

    public void updateAvailability(final Context ctx, final boolean available, final String reason) {

        List<Attribute> attributes = null;
        if (reason != null) {
            attributes = new LinkedList<>();
            attributes.add(new StringAttribute("reason", reason));
        }

        String value = getString(ctx, KEY_PREFIX + this.name, null);
        // No stored value means a first report. The event is sent only if sendInitialEvent is set,
        // but the value is stored either way so later calls compare against it.
        if (value == null) {

            // No availability stored yet
            if (sendInitialEvent) {
                Logger.d(TAG,
                        "Sending initial availability for " + name + ": " + available);
                MceSdk.getQueuedEventsClient().sendEvent(ctx,
                        generateEvent(available, attributes));
            }

            setString(ctx, KEY_PREFIX + this.name, String.valueOf(available));

        } else {
            // Example: stored "true" and available false gives prev true, which differs, so the
            // event is sent and "false" is stored. A second call with false then sends nothing.
            boolean prev = Boolean.parseBoolean(value);
            if (prev != available) {
                Logger.d(TAG, "Sending availability for " + name + ": " + available);
                MceSdk.getQueuedEventsClient().sendEvent(ctx,
                        generateEvent(available, attributes));

                // The value is stored only after a change is sent, so the preference always holds
                // the last value sent.
                setString(ctx, KEY_PREFIX + this.name, String.valueOf(available));
            }
        }
    }

    /**
     * Moves the preference stored under the legacy prefix to the new prefix.
     */
    public void migratePreference(Context ctx) {
        // With no legacy value the current key is left alone. Otherwise the legacy value
        // overwrites any current value and the legacy entry is removed.
        String value = getString(ctx, KEY_PREFIX_LEGACY + this.name, null);
        if (value != null) {
            setString(ctx, KEY_PREFIX + this.name, value);
            remove(ctx, KEY_PREFIX_LEGACY + this.name);
        }
    }

    /**
     * Replaces every "XXX" in value with a three-character seed built from a format string.
     */
    private static String deobfuscate(String value) {
        // Replaces the "XXX" placeholder with the legacy prefix
        String seed = String.format(Locale.getDefault(), "%c%c%c", 'i', 'b', 'm');
        return value.replace("XXX", seed);
    }

}
