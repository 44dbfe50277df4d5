/*
 * SdkBuilderImpl registers a new install when AbsentAppInstall is what is stored.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

/** The app install the SDK keeps: a registered one, or none. */
sealed class SdkInternalAppInstall

object AbsentAppInstall : SdkInternalAppInstall()
