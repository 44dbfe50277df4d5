/*
 * Pairs the alarm form and the job form of phone home as one repeating task, which is shared
 * through a single instance built when the class loads.
 */
package co.ralbevio.mobile.push.sdk.registration;

import co.ralbevio.mobile.push.sdk.task.MceSdkRepeatingTask;

public class PhoneHomeTask extends MceSdkRepeatingTask {
    private static final PhoneHomeTask INSTANCE = new PhoneHomeTask();

    public PhoneHomeTask() {
        super(new PhoneHomeIntentService(), new PhoneHomeJob());
    }

    public static PhoneHomeTask getInstance() {
        return INSTANCE;
    }
}
