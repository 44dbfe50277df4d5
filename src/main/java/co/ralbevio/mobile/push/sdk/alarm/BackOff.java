/*
 * Gives a retry delay that climbs a table of steps and survives restarts. A subclass supplies the
 * minutes and a name; the step index and a one-shot override live in Preferences under keys built
 * from that name, read by getBackoffInMs and changed by increaseBackoff and resetBackOff.
 */
package co.ralbevio.mobile.push.sdk.alarm;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.util.property.Property;

public abstract class BackOff {
    @Property
    private long[] backOffTimeInMin;
    private final Context context;

    protected BackOff(Context context) {
        this.context = context;
        if (backOffTimeInMin == null) {
            // read the stored values; results are not used here
            Preferences.getLong(context, getOverridePrefKey(), -1);
            Preferences.getInt(context, getPrefKey(), 0);
        }
    }

    public abstract long[] getBackOffTimeInMin();

    /**
     * Both preference keys start with this name, so two subclasses returning the same name share
     * one index and override.
     */
    public abstract String getClassName();

    public long getBackoffInMs() {

        long override = getOverride();
        // Zero counts as an override and is returned in ms as is; -1 means none, and the override
        // is cleared after one use.
        if (override >= 0) {
            setOverride(-1);
            return override;
        }
        int index = getBackoffIndex();
        // Long math: a table of {1, 5, 30} at index 1 gives 5 * 60 * 1000 = 300000 ms.
        return (getBackOffTimeInMin()[index]) * 60 * 1000;
    }

    private String getPrefKey() {
        return getClassName() + "_Index";
    }

    private String getOverridePrefKey() {
        return getClassName() + "_Override";
    }

    public void setOverride(long backoff) {
        Preferences.setLong(context, getOverridePrefKey(), backoff);
    }

    private long getOverride() {
        return Preferences.getLong(context, getOverridePrefKey(), -1);

    }

    private int getBackoffIndex() {
        return Preferences.getInt(context, getPrefKey(), 0);
    }

    public void resetBackOff() {
        Preferences.setInt(context, getPrefKey(), 0);
    }

    public void increaseBackoff() {
        int backBackOffIndex = getBackoffIndex();
        // Capped at the last entry: with three entries, index 2 stays 2.
        if (backBackOffIndex < getBackOffTimeInMin().length - 1) {
            backBackOffIndex++;
        }
        Preferences.setInt(context, getPrefKey(), backBackOffIndex);
    }

}
