package app.reflect;

/** A poll command of an endpoint update ran. */
public final class SettingsListener {
}
