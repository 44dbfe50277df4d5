/*
 * Session that does nothing on reset, events or data and never reports busy; its only active step
 * is starting the session's connect timer when stopped.
 */
package app.reflect;

public class BleSessionAdapter extends BleSessionBase {

    @Override
    public void onReset() {

    }

    public BleSessionAdapter(BleEvent bleEvent, DataBuffer dataBuffer,
                             ReadBuffer readBuffer, TaskQueue workerGroup, ConnectionConfig commandQueue, FrameSink frameBuffer, DeviceFilter unexpectedDeviceListener, ReaderSessionController readerSessionController) {
        super(bleEvent, dataBuffer, readBuffer, workerGroup, commandQueue, frameBuffer, unexpectedDeviceListener, readerSessionController);
    }

    @Override
    public void onStop() {
        getSession().startConnectTimer();
    }

    @Override
    public void onEvent(ScanDevice readerEvent) {

    }

    @Override
    public void onData(byte[] leData, byte[] extraData) {

    }

    @Override
    public boolean isBusy() {
        return false;
    }
}
