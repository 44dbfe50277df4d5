/*
 * A get/set pair over one stored install; setting the absent install is how
 * AppInstallPersisterImpl forgets the stored one.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence;

import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall;

/** Keeps this device's app install; AbsentAppInstall until one is registered. */
public interface AppInstallPersister {
	SdkInternalAppInstall getAppInstall();

	void setAppInstall(SdkInternalAppInstall appInstall);
}
