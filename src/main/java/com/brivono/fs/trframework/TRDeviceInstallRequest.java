/*
 * Carries the inputs and the running record of installing a device for an owner, optionally tied
 * to a device name. Static factories build it with or without operation authentication, and the
 * constructor starts it in State.NotStarted. Package code fills in the state, counters, flags and
 * resulting broker config as the install runs, and callers read them back through the public
 * getters. createBrokerConfig chooses the broker settings to program.
 */
package com.brivono.fs.trframework;

public final class TRDeviceInstallRequest extends DKOperationRequest {

    /**
     * Steps an install can be in, as recorded in the state field; a new request starts at
     * NotStarted.
     */
    public enum State {
        NotStarted,
        ProgramBroker,
        TransferInventory,
        AssignRoomOnServer,
        AssignModuleToProperty,
        ConfirmAssignmentOnServer,
        OpenLock,
        FinalizeInstall
    }

    final TROwner owner;

    final TRDeviceName deviceName;

    /**
     * Read and written only through the two synchronized accessors below, so threads see each
     * other's updates under this object's lock.
     */
    private boolean synchronizedFlag;

    synchronized void setSynchronizedFlag(boolean value) {
        synchronizedFlag = value;
    }

    synchronized boolean getSynchronizedFlag() {
        return synchronizedFlag;
    }

    int permissionsDownloaded;
    boolean inventoryTransferred;
    boolean remoteProgrammed;
    boolean openLockAttempted;
    State state;
    TRBrokerConfig configAfterProgram;
    String replacementReason;

    @Override
    public TRDevice getDevice() {
        return device;
    }

    /**
     * @deprecated Use requestWithDeviceName(TRDeviceName deviceName, TRDevice device, DKOperationAuthentication dkOperationAuthentication)
     */
    @Deprecated
    public static TRDeviceInstallRequest requestWithDeviceName(TRDeviceName deviceName, TRDevice device) {
        // The owner is taken from the device name, so deviceName must not be null here or in the
        // three-argument overload.
        return new TRDeviceInstallRequest(deviceName.getOwner(), device, deviceName, null);
    }

    /**
     * @deprecated Use requestWithOwner(TROwner owner, TRDevice device, DKOperationAuthentication dkOperationAuthentication)
     */
    @Deprecated
    public static TRDeviceInstallRequest requestWithOwner(TROwner owner, TRDevice device) {
        return new TRDeviceInstallRequest(owner, device, null, null);
    }

    public static TRDeviceInstallRequest requestWithDeviceName(TRDeviceName deviceName, TRDevice device, DKOperationAuthentication dkOperationAuthentication) {
        return new TRDeviceInstallRequest(deviceName.getOwner(), device, deviceName, dkOperationAuthentication);
    }

    public static TRDeviceInstallRequest requestWithOwner(TROwner owner, TRDevice device, DKOperationAuthentication dkOperationAuthentication) {
        return new TRDeviceInstallRequest(owner, device, null, dkOperationAuthentication);
    }

    private TRDeviceInstallRequest(TROwner iOwner, TRDevice iDevice, TRDeviceName iDeviceName, DKOperationAuthentication dkOperationAuthentication) {
        super(iDevice, dkOperationAuthentication);
        this.owner = iOwner;
        this.deviceName = iDeviceName;
        this.state = State.NotStarted;
    }

    /**
     * With a device name, starts from the config created for the device and overlays the name's
     * settings on it. If there is no name, or createWith returns null, it falls back to a new
     * config with advertising interval 1024 and TX power 100. These are the same defaults
     * TRDeviceName uses for a missing beacon period and TX power.
     */
    TRBrokerConfig createBrokerConfig() {
        if (deviceName != null) {
            TRBrokerConfig FromSerial = TRBrokerConfig.createWith(device);
            if (FromSerial != null) {
                FromSerial.setFromDeviceName(deviceName);
                return FromSerial;
            }
        }
        TRBrokerConfig brokerConfig = new TRBrokerConfig();
        brokerConfig.setAdvertisingInterval(1024);
        brokerConfig.setTxPower(100);
        return brokerConfig;
    }

    public boolean didAttemptOpenLock() {
        return openLockAttempted;
    }

    public boolean didRemoteProgram() {
        return remoteProgrammed;
    }

    public final boolean didTransferInventory() {
        return inventoryTransferred;
    }

    public final TRBrokerConfig getConfigAfterProgram() {
        return configAfterProgram;
    }

    public TRDeviceName getDeviceName() {
        return deviceName;
    }

    public TROwner getOwner() {
        return owner;
    }

    public int getPermissionsDownloaded() {
        return permissionsDownloaded;
    }

    public String getReplacementReason() {
        return replacementReason;
    }

    public State getState() {
        return state;
    }

    /**
     * Returns the same field as getPermissionsDownloaded.
     */
    public int numberOfPermissionsDownloaded() {
        return permissionsDownloaded;
    }

    public void setReplacementReason(String newReplacementReason) {
        replacementReason = newReplacementReason;
    }
}
