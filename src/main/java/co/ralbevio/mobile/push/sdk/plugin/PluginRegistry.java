/*
 * A process-wide, thread-safe map from names to plugins, where registering a name again replaces
 * the plugin registered before.
 */
package co.ralbevio.mobile.push.sdk.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plugins by name. */
public class PluginRegistry {
    /**
     * ConcurrentHashMap rejects a null name or plugin with a NullPointerException.
     */
    private static final Map<String, Plugin> PLUGINS = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Plugin plugin) {
        PLUGINS.put(name, plugin);
    }

    /** Null when no plugin has that name. */
    public static Plugin getRegisteredPlugin(String name) {
        return PLUGINS.get(name);
    }
}
