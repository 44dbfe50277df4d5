package app.reflect;

/** An APDU command of an endpoint update ran: the keys may have changed. */
public final class DefaultSettings {
}
