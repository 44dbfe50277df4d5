/*
 * Gives the applet its time through a Clock. current() returns one shared instance that reads
 * System.currentTimeMillis, and the constructor accepts any other Clock.
 */
package app.reflect;

/** What the applet reads from its surroundings: the time. */
public final class SessionEnvironment {
    private static final SessionEnvironment CURRENT = new SessionEnvironment(System::currentTimeMillis);

    private final Clock clock;

    public SessionEnvironment(Clock clock) {
        this.clock = clock;
    }

    public static SessionEnvironment current() {
        return CURRENT;
    }

    public long now() {
        return clock.now();
    }
}
