/*
 * Maps alert action type names to their handlers in a process-wide map, seeded with the two
 * built-in types before first use.
 */
package co.ralbevio.mobile.push.sdk.notification;

import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The alert actions an "mce" payload may name under "actions", by type: "report" sends a
 * received-push report, "certified" also shows each certified message once.
 */
public class AlertActionRegistry {
    /**
     * A concurrent map, so registration and lookup may happen on different threads. It rejects
     * null keys and values with NullPointerException.
     */
    private static final Map<String, MceNotificationPayload.AlertAction> ACTIONS = new ConcurrentHashMap<>();

    static {
        ACTIONS.put("report", new ReportAlertAction());
        ACTIONS.put("certified", new CertificationAlertAction());
    }

    /**
     * A later registration replaces any earlier one for the same type, including the built-ins.
     */
    public static void registerAlertAction(String type, MceNotificationPayload.AlertAction action) {
        ACTIONS.put(type, action);
    }

    /** Null for a type nothing is registered for. */
    public static MceNotificationPayload.AlertAction getAlertAction(String type) {
        return ACTIONS.get(type);
    }
}
