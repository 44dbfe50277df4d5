/*
 * Manages four delayed timers (scan, connect, read and retry) that share one task queue and report
 * every expiry to a single TimerCallback, together with the timer's type and delay. configure must
 * run before any start or stop call, because the timers and the callback are unset until then.
 * Starting a timer that is already scheduled throws BleException instead of restarting it.
 * Stopping a timer that is not pending does nothing. Each start and stop method is synchronized on
 * the controller, and resetAll cancels all four.
 */
package app.reflect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReaderSessionController implements TaskCallback<TCallbackObject<ReaderSettings>> {

    private static final Logger log = LoggerFactory.getLogger(ReaderSessionController.class);
    private DelayedTask2<TCallbackObject<ReaderSettings>> scanTimer;
    private TimerCallback<ReaderSettings> callback;
    private DelayedTask2<TCallbackObject<ReaderSettings>> connectTimer;
    private DelayedTask2<TCallbackObject<ReaderSettings>> readTimer;
    private DelayedTask2<TCallbackObject<ReaderSettings>> retryTimer;

    public void configure(TaskQueue taskQueue, TimerCallback<ReaderSettings> timerCallback
            , long scanDelay, long connectDelay, long readDelay, long retryDelay) {
        this.callback = timerCallback;
        this.scanTimer = new DelayedTask2<>(taskQueue, this,  scanDelay, true);
        this.connectTimer = new DelayedTask2<>(taskQueue, this, connectDelay, true);
        this.readTimer = new DelayedTask2<>(taskQueue, this,  readDelay, true);
        this.retryTimer = new DelayedTask2<>(taskQueue, this,  retryDelay, true);

    }

    /**
     * Cancels only a pending timer, so calling stop twice, or before the timer was ever started,
     * has no effect.
     */
    private static void cancelTimer(DelayedTask2<TCallbackObject<ReaderSettings>> timer, ReaderSettings timerType) {
        if (timer.isScheduled()) {
            String timerLabel = timerType.label;
            timer.cancel();
        }
    }

    /**
     * Refuses a second start while the timer is pending, so a running countdown is never silently
     * reset. Otherwise it builds the event from the timer type and the timer's own delay and
     * schedules it.
     */
    private static void scheduleTimer(DelayedTask2<TCallbackObject<ReaderSettings>> timer, ReaderSettings timerType) {
        if(timer.isScheduled()){
            throw new BleException(timerType.label + StringDecoder.decode("",
                    (char) (XorKeyProvider.key() ^ 0xaa99556f),
                    (char) (XorKeyProvider.key() ^ 0xaa9955b1),
                    (char) (XorSeedProvider.seed() ^ 0xba093eba)), true);
        } else {
            // The event carries the delay as getDelay reports it. For example, a connect timer
            // configured with connectDelay 5000 would later pass 5000 as the time to onTick.
            TCallbackObject<ReaderSettings> tickEvent = new TCallbackObject<>(timerType, timer.getDelay());
            String timerLabel = timerType.label;
            timer.reschedule(tickEvent);
        }
    }

    @Override
    public void onTaskRun(TCallbackObject<ReaderSettings> event) {
        // Shared by all four timers; the event's target tells the callback which timer fired.
        callback.onTick(event.getTarget(), event.getTime());
    }

    public synchronized void startConnectTimer() {
        scheduleTimer(connectTimer, ReaderSettings.CONNECT_KEY);
    }

    public synchronized void stopConnectTimer() {
        cancelTimer(connectTimer,  ReaderSettings.CONNECT_KEY);
    }

    public synchronized void startScanTimer() {
        scheduleTimer(scanTimer, ReaderSettings.SCAN_KEY);
    }

    public synchronized void stopScanTimer() {
        cancelTimer(scanTimer, ReaderSettings.SCAN_KEY);
    }

    public synchronized void startReadTimer() {
        scheduleTimer(readTimer, ReaderSettings.READ_KEY);
    }

    public synchronized void stopReadTimer() {
        cancelTimer(readTimer, ReaderSettings.READ_KEY);
    }

    public synchronized void startRetryTimer() {
        scheduleTimer(retryTimer, ReaderSettings.RETRY_KEY);
    }

    public synchronized void stopRetryTimer() {
        cancelTimer(retryTimer, ReaderSettings.RETRY_KEY);
    }

    /**
     * Not synchronized as a whole. Each stop call takes the lock separately, so another thread can
     * start a timer between two of these stops.
     */
    public void resetAll() {
        stopReadTimer();
        stopRetryTimer();
        stopScanTimer();
        stopConnectTimer();
    }

    public interface TimerCallback<T> {
        void onTick(T target, long time);
    }
}
