/*
 * Pairs one geofence's geometry, inherited from MceGeofence, with the tracking flags that
 * GeofenceStateManager persists and GeofenceBroadcastReceiver checks to suppress repeated enter,
 * exit and dwell transitions.
 */
package co.ralbevio.mobile.push.sdk.location;

public class GeofenceState extends MceGeofence {

    private boolean entered;
    private boolean dwelled;
    private boolean active;
    /**
     * Epoch milliseconds of the last enter, or -1 while not entered, as set by
     * GeofenceStateManager.setGeofenceEntered.
     */
    private long enterTime = -1;
    /**
     * Not a constructor argument, so a new state starts false until setSetOnDevice is called.
     */
    private boolean setOnDevice;

    public GeofenceState(String id, float lat, float lon, int radius, int dwelltime,
                  boolean entered, boolean dwelled, boolean active) {
        super(id, lat, lon, radius, dwelltime);
        this.entered = entered;
        this.dwelled = dwelled;
        this.active = active;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    public void setDwelled(boolean dwelled) {
        this.dwelled = dwelled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return "GeofenceState{" +
                "entered=" + entered +
                ", dwelled=" + dwelled +
                ", active=" + active +
                ", enterTime=" + enterTime +
                ", setOnDevice=" + setOnDevice +
                ", id='" + id + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", dwellTime=" + dwellTime +
                '}';
    }

    public boolean isEntered() {
        return entered;
    }

    public boolean isDwelled() {
        return dwelled;
    }

    public boolean isActive() {
        return active;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setSetOnDevice(boolean setOnDevice) {
        this.setOnDevice = setOnDevice;
    }

    public boolean isSetOnDevice() {
        return setOnDevice;
    }
}
