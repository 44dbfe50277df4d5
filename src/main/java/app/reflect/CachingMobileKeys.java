/*
 * Wraps the base key service with lazy caches of the endpoint info and the key list, and tells
 * registered listeners when a secure-element change alters either. The synchronized getters fetch
 * from the base class only while a cache is null. onSecureElementChange refetches both, compares
 * old with new, and posts a bit mask of what changed to the callback executor. The cache fields
 * are guarded by the object lock, while the listener set has its own lock.
 */
package app.reflect;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingMobileKeys extends MobileKeysImpl implements SecureElementListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Listener callbacks are run here rather than on the thread that holds the object lock during
     * a refresh.
     */
    private final Executor callbackExecutor;
    private final Set<MobileKeysListener> listeners = new HashSet<>();

    private EndpointInfo endpointInfo;
    /**
     * Null means not loaded yet or cleared by a failed refresh, so the next listMobileKeys call
     * fetches again.
     */
    private List<MobileKey> mobileKeys;

    /**
     * Holds the readerParams store passed to the constructor; the InitGuard argument named
     * apiHelper goes only to the superclass.
     */
    private final SettingsStore2 apiHelper;

    private static final Logger logger = LoggerFactory.getLogger(CachingMobileKeys.class);

    public CachingMobileKeys(SessionFactory2 localStorage, TaskExecutor taskExecutor, ApiConfiguration apiConfiguration, Queue<EventTag> pendingRequests, ErrorReporter reporter,
                             SettingsStore2 readerParams, SettingsStore2 responseHandler, ReaderTask sessionFactory, KeyListProvider mobileKeyLister,
                             EndpointInfoReader endpointInfoReader, Executor callbackExecutor, EndpointApi scanTimings, InitGuard apiHelper) {
        super(localStorage, taskExecutor, apiConfiguration, pendingRequests, reporter, readerParams, responseHandler, sessionFactory, mobileKeyLister, endpointInfoReader, scanTimings, apiHelper);
        this.apiHelper = readerParams;
        this.callbackExecutor = callbackExecutor;
    }

    private void notifyListeners(int changeFlags) {
        // The lambda captures the mask, so a later refresh cannot change what this dispatch
        // reports. Iteration holds the listeners lock, so add and remove wait until every listener
        // has been called.
        callbackExecutor.execute(() -> {
            synchronized (listeners) {
                for (MobileKeysListener listener : listeners) {
                    listener.onMobileKeysChanged(changeFlags);
                }
            }
        });
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        // A HashSet ignores a listener that is already present, so each listener is called once
        // per change however often it is added, in no fixed order.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        // A null result from the base class is not kept as a value, so every call retries until
        // one is non-null.
        if (endpointInfo == null) {
            endpointInfo = super.getEndpointInfo();
        }
        return endpointInfo;
    }

    @Override
    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (mobileKeys == null) {
            mobileKeys = super.listMobileKeys();
        }
        return mobileKeys;
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Synchronized with the getters, so a lazy load cannot run between the two refreshes. Example:
     * new endpoint info with an equal key list gives mask 1, both changed gives 3, and nothing
     * changed sends no notification.
     */
    @Override
    public synchronized void onSecureElementChange() {

        // bit 0: endpoint info changed, bit 1: mobile keys changed
        int changeFlags = 0;
        try {
            if (refreshEndpointInfo()) {
                changeFlags |= 1;
            }

            if (refreshMobileKeys()) {
                changeFlags |= 2;
            }
        } catch (Exception e) {
            // a failed refresh still reports what changed so far
        } finally {
            // Listeners hear of the event once, with the combined mask, after both refreshes have
            // run.
            if (changeFlags != 0) {
                notifyListeners(changeFlags);
            }
        }
    }

    /**
     * Reports a change only when the new value is non-null and differs from the old one. The first
     * successful load after an empty cache counts as a change, because equals against null is
     * false.
     */
    private boolean refreshEndpointInfo() {

        boolean changed = false;
        try {
            EndpointInfo oldEndpointInfo = endpointInfo;
            endpointInfo = super.getEndpointInfo();

            if (endpointInfo != null && !endpointInfo.equals(oldEndpointInfo)) {
                changed = true;
            }
        } catch (Exception e) {
            // Clearing the cache makes the next getEndpointInfo call fetch again instead of
            // returning stale data.
            endpointInfo = null;
        }
        return changed;
    }

    private boolean refreshMobileKeys() {

        try {
            List<MobileKey> oldMobileKeys = mobileKeys;
            mobileKeys = super.listMobileKeys();
            // List equality compares elements in order, so the same keys in a different order
            // count as a change. A null result throws here and ends up in the catch.
            return !mobileKeys.equals(oldMobileKeys);
        } catch (Exception e) {
            // As with the endpoint info, a failure empties the cache and reports no change.
            mobileKeys = null;
            return false;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Updates the cached endpoint info when a matching preference key changes.
        if (key != null && key.endsWith(StringDecoder.decodeNameWide("", (char) (DecodeSalt.value() ^ 0xaa99552f), (char) (DecodeSeed.value() ^ 0x98040450), (char) (DecodeSalt.value() ^ 0xaa995511)))) {
            // Nothing is updated while no endpoint info has been loaded.
            EndpointInfo currentInfo = endpointInfo;
            if (currentInfo != null) {
                String endpointId = currentInfo.getSeosId();
                // Because equals is called on the StringDecoder constant, a null Seos id still
                // passes on to the update.
                if (!StringDecoder.decodeNameWide("", (char) (DecodeMask.value() ^ 0xba093e1a), (char) (DecodeSeed.value() ^ 0x980404e3), (char) (DecodeSeed.value() ^ 0x980404cf)).equals(endpointId)) {
                    EndpointInfo latestInfo = endpointInfo;
                    // Looks up the expiry for this Seos id in the readerParams store and passes it
                    // to ТТ04220422ТТ0422 on the cached object in place, rather than replacing the
                    // cache.
                    latestInfo.ТТ04220422ТТ0422(apiHelper.getExpiryTime(latestInfo.getSeosId()));
                }
            }
        }
    }
}
