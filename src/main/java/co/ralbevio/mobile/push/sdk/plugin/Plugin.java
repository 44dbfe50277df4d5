/*
 * The contract an SDK add-on implements so that its stored data is cleared along with the SDK's
 * own data.
 */
package co.ralbevio.mobile.push.sdk.plugin;

import android.content.Context;

/** An add-on registered with the SDK; it drops its data when the SDK clears its own. */
public interface Plugin {
    void clearData(Context context);
}
