package co.ralbevio.mobile.push.sdk.messaging.fcm;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * Firebase Cloud Messaging. FCM hands the token to FcmMessagingService.onNewToken, which reports
 * it; nothing is fetched here.
 */
public class Fcm implements MessagingManager.MessagingServiceImpl {
    @Override
    public String getName() {
        return MceSdkConfiguration.MessagingService.fcm.name();
    }

    @Override
    public void init(Context context, MceSdkConfiguration configuration) {
        Logger.d("Fcm", "FCM messaging for sender " + configuration.getSenderId(), "MsgSvc");
    }
}
