/*
 * Holds the SDK fields parsed from a notification payload. Setters are package-private, so only
 * code in this package fills it, and each getter returns null until its setter has run. The alert
 * action list is returned as stored, not copied.
 */
package co.ralbevio.mobile.push.sdk.notification;

import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationPayload;

import java.util.List;

public class MceNotificationPayloadImpl implements MceNotificationPayload {
    private String attribution;
    private String mailingId;
    private String group;
    private List<AlertActionEntry> alertActions;

    void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    void setMailingId(String mailingId) {
        this.mailingId = mailingId;
    }

    void setGroup(String group) {
        this.group = group;
    }

    void setAlertActions(List<AlertActionEntry> alertActions) {
        this.alertActions = alertActions;
    }

    @Override
    public List<AlertActionEntry> getAlertActionEntries() {
        return alertActions;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public String getAttribution() {
        return attribution;
    }

    @Override
    public String getMailingId() {
        return mailingId;
    }
}
