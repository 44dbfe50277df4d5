/*
 * Keeps one process-wide MobileKeysApi that the app initializes once and then asks for the
 * MobileKeys and the ReaderConnectionController. initialize builds both from the application
 * context. One error reporter, one settings store and one init guard are shared among several
 * parts, and task results are posted to the main thread through a Handler-backed executor. Both
 * getters return null until initialize has run.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.util.concurrent.Executor;

import app.reflect.BleReaderConnection;
import app.reflect.CachingMobileKeys;
import app.reflect.EndpointHttpClient;
import app.reflect.EndpointInfoReader;
import app.reflect.ErrorReporter;
import app.reflect.InitGuard;
import app.reflect.InitState;
import app.reflect.KeyListProvider;
import app.reflect.NetworkReaderImpl;
import app.reflect.ReaderConfig;
import app.reflect.SecureElementFactory;
import app.reflect.SessionFactory2;
import app.reflect.SettingsStore;
import app.reflect.SharedPrefsQueue;
import app.reflect.TaskExecutorImpl;
import app.reflect.TaskFactory;

/** The engine's start: one shared instance, initialized once by the app, that gives the mobile keys. */
public final class MobileKeysApi {
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeys mobileKeys;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    /**
     * Initialization is judged by mobileKeys alone, which initialize assigns only after the key
     * engine is built and its listeners are registered.
     */
    public synchronized boolean isInitialized() {
        return mobileKeys != null;
    }

    /** Creates the engine: settings, the soft secure element and its vault, key queries, the task executor, the key server client. */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        // The application context outlives activities; the given context is used only when it has
        // none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Handler main = new Handler(Looper.getMainLooper());
        // Every Runnable handed to this executor runs later on the main looper's thread.
        Executor mainExecutor = main::post;
        ErrorReporter reporter = new ErrorReporter();
        SettingsStore settings = new SettingsStore(app);
        SecureElementConnection secureElement = new SecureElementFactory(app).openConnection(reporter);
        // The same guard goes to the session factory and to the key engine, so both see one
        // initialization state.
        InitGuard guard = new InitGuard();
        SessionFactory2 storage = new SessionFactory2(secureElement, guard);
        CachingMobileKeys keys = new CachingMobileKeys(storage, new TaskExecutorImpl(mainExecutor), apiConfiguration,
                new SharedPrefsQueue(app), reporter, settings, settings, new TaskFactory(app, reporter), new KeyListProvider(storage),
                new EndpointInfoReader(storage, settings, apiConfiguration.environment()), mainExecutor,
                new EndpointHttpClient(), guard);
        InitState.markInitialized();
        // The key engine listens to the secure element and to settings changes, so it also hears
        // of changes made outside its own calls.
        secureElement.registerListener(keys);
        settings.registerPreferenceListener(keys);
        // Assigned only after the listeners are registered, so isInitialized turns true only once
        // the engine is wired up.
        mobileKeys = keys;
        readerConnectionController = new BleReaderConnection(app, scanConfiguration, new NfcParameters(),
                new NetworkReaderImpl(new NetworkParameters(), new ReaderConfig(app)));
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    /** The BLE/NFC/network reader controller. */
    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
