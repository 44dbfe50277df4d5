/*
 * Wraps a handler so it can be posted to a TaskQueue, run with a stored payload after a delay,
 * cancelled, and optionally repeated. The scheduled flag gates every run: schedule sets it before
 * posting, cancel clears it, and a one-shot run clears it afterwards.
 */
package app.reflect;

public class DelayedTask2<TCallbackObject> implements Runnable
{

    private final TaskQueue scheduler;

    private final long delayMillis;

    private final TaskCallback<TCallbackObject> handler;

    private final boolean repeating;
    private boolean scheduled;
    private TCallbackObject payload;


    public DelayedTask2(TaskQueue scheduler, TaskCallback<TCallbackObject> handler, long delayMillis)
    {
        this(scheduler, handler, delayMillis, false);
    }

    public DelayedTask2(TaskQueue scheduler, TaskCallback<TCallbackObject> handler, long delayMillis, boolean repeating)
    {
        this.scheduler = scheduler;
        this.delayMillis = delayMillis;
        this.handler = handler;
        this.repeating = repeating;
        this.scheduled = false;
    }

    @Override
    public void run()
    {
        // Checking the flag means a run that still arrives after cancel does nothing.
        if(this.scheduled) {
            this.handler.onTaskRun(this.payload);

            // A repeating task re-posts itself after each run; a one-shot task runs once.
            if(this.repeating) {
                // Repeats use the configured delay, not the delay given to schedule, and keep the
                // same payload.
                this.scheduler.scheduleTask(this, this.delayMillis);
                this.scheduled = true;
            }
            else {
                this.scheduled = false;
            }
        }
    }

    public boolean isScheduled()
    {
        return scheduled;
    }

    public void schedule(TCallbackObject payload, long delay)
    {
        this.payload = payload;
        this.scheduled = true;
        this.scheduler.scheduleTask(this, delay);
    }

    public void cancel()
    {
        this.scheduled = false;
        this.scheduler.unscheduleTask(this);
    }

    /**
     * Clears any earlier payload, so the handler then receives null.
     */
    public void schedule(long delay)
    {
        this.schedule(null, delay);
    }

    public long getDelay()
    {
        return this.delayMillis;
    }

    /**
     * Uses the delay fixed at construction instead of one given by the caller.
     */
    public void reschedule(TCallbackObject payload)
    {
        this.schedule(payload, this.delayMillis);
    }

    public void reschedule()
    {
        this.schedule(null, this.delayMillis);
    }
}
