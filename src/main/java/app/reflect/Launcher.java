/*
 * Opens a URI with optional Intent data. The one-argument launchWithIntent forwards to the
 * two-argument form through Defaults with mask 2, so the intent that reaches the implementation is
 * null.
 */
package app.reflect;

import android.content.Intent;

public interface Launcher
{
    void launch(String uri);
    void launchWithExtras(String uri, Intent extras);
    void launchWithIntent(String uri, Intent intent);

    default void launchWithIntent(String uri) {
        Defaults.launchWithIntentDefault(this, uri, null, 2, null);
    }

    final class Defaults
    {
        public static void launchWithIntentDefault(
            Launcher launcher,
            String uri,
            Intent intent,
            int flags,
            Object ctx
            )
        {
            // A non-null ctx is rejected before anything is launched.
            if (ctx != null)
            {
                throw new UnsupportedOperationException(StringDecoder.decodeText("", (char) (ConstantSourceA.getConstantD() ^ 0x9804049b), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a7)));
            }

            // Bit 2 of the default-argument mask selects a null intent.
            if ((flags & 2) != 0)
            {
                // Set it to null.
                intent = null;
            }

            // Only the two-argument launchWithIntent is called here, so each implementer decides
            // what a null intent means.
            launcher.launchWithIntent(uri, intent);
        }
    }
}
