/*
 * Runnable that restarts advertising. It fetches the advertiser from the controller, clears the
 * current session, and records a Long timestamp from a static method found by reflection. It then
 * starts advertising. Errors from any step escape run() unchanged through rethrow.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SignalTimestampTask implements Runnable {
    public final BleSessionController manager;

    public SignalTimestampTask(BleSessionController peripheralHandler) {
        this.manager = peripheralHandler;
    }

    @Override
    public final void run() {
        try {
            BleSessionController.getLog(this.manager);
            // Fetched before the session is cleared, so if this throws, the current session is
            // left as it was.
            PeripheralAdvertiser advertiser = BleSessionController.getBleScannerOrThrow(this.manager);
            BleSessionController.setCurrentSession(this.manager, null);
            // Static no-argument method looked up by encoded class and method names
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharTableB.getConstantC() ^ 0xaa9955f4),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef998),
                    (char) (CharConstantB.getConstantB() ^ 0x4cdef9a2)))
                    .getMethod(StringDecoder.decode("",
                    (char) (XorKeyC.getConstantD() ^ 0x98040420),
                    (char) (CharTableB.getConstantC() ^ 0xaa9955db),
                    (char) (XorKeyC.getConstantD() ^ 0x980404c9)));
            Object[] args = new Object[0];
            Object result;
            try {
                result = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Unwraps to the target method's own exception, which leaves run() before
                // advertising starts.
                throw e.getCause();
            }
            // A return value that is not a Long fails this cast before startAdvertising(), so
            // advertising starts only after a timestamp is stored.
            BleSessionController.setSignalTimestamp(this.manager, (Long) result);
            advertiser.startAdvertising();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is unchecked and erased, so the throwable is rethrown as-is whether it
        // is checked or not.
        throw (T) thrown;
    }
}
