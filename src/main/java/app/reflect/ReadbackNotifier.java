/*
 * Reads every stored key and sends a readback request for each key that has a readback URL,
 * building the request from the key's external id and identifier.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackNotifier {
    private static final Logger LOG = LoggerFactory.getLogger(ReadbackNotifier.class);

    private final SessionFactory2 storage;

    public ReadbackNotifier(SessionFactory2 storage) {
        this.storage = storage;
    }

    /**
     * Synchronized, so overlapping calls on one notifier run one after another; any failure while
     * listing the keys ends the pass with no error raised.
     */
    public synchronized void notifyReadback() {

        try {
            KeyListProvider keyListProvider = new KeyListProvider(storage);
            List<MobileKey> keys = keyListProvider.listAllKeys();
            notifyKeys(keys);
        } catch (Exception e) {

        }
    }

    private void notifyKeys(List<MobileKey> keys) {
        for (MobileKey key : keys) {
            // The catch covers each key on its own, so a failing request still lets the remaining
            // keys be processed.
            try {
                String readbackUrl = key.getReadbackURL();
                if (readbackUrl != null && readbackUrl.length() > 0) {
                    ReadbackRequest readbackRequest = new ReadbackRequest(storage, key.getExternalId(), key.getIdentifier().value());
                    readbackRequest.performReadback(readbackUrl);
                }
            } catch (Exception ex) {
                key.getIdentifier().value();
            }
        }
    }
}
