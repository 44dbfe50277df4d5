/*
 * Runnable that, only while the shared mode state is not scanning, calls a static no-argument
 * method through reflection, stores its Long result as the last-seen time, then finishes the scan
 * session. Any failure, checked or unchecked, leaves run() unchanged through rethrow.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class LastSeenUpdateTask implements Runnable {
    public final BluetoothModeState manager;

    public LastSeenUpdateTask(BluetoothModeState bluetoothModeState) {
        this.manager = bluetoothModeState;
    }

    @Override
    public final void run() {
        try {
            if (!this.manager.isScanning()) {
                BluetoothModeState.getLogger(this.manager);
                // Static no-argument method looked up by encoded class and method names
                Method method = Class.forName(StringDecoder.decode("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093e78),
                        (char) (XorKeyC.getConstantD() ^ 0x98040486),
                        (char) (CharTableB.getConstantC() ^ 0xaa995511)))
                        .getMethod(StringDecoder.decode("",
                        (char) (CharConstantD.getConstantA() ^ 0xba093e2e),
                        (char) (XorKeyC.getConstantD() ^ 0x980404bd),
                        (char) (CharTableB.getConstantC() ^ 0xaa995510)));
                // An empty argument array matches the no-argument lookup, and invoke with a null
                // receiver works because the target is static.
                Object[] args = new Object[0];
                Object result;
                try {
                    result = method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers see the target method's own
                    // exception rather than InvocationTargetException.
                    throw e.getCause();
                }
                // A return value that is not a Long fails this cast, and finish() is then skipped.
                BluetoothModeState.setLastSeenTime(this.manager, (Long) result);
                this.manager.getScanState().getSession().finish();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable propagates as-is; the return type
        // only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
