package app.reflect;

/** An uninstall command of an endpoint update ran. */
public final class SettingsExtra {
}
