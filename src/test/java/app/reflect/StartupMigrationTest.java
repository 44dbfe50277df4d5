/*
 * Checks that applicationStartup with a real TaskFactory completes on a fresh soft secure element.
 * The test builds a CachingMobileKeys over an in-memory SecureElementConnectionImpl and
 * SessionFactory2, and passes a callback that appends each outcome to a list. The list is checked
 * right after applicationStartup returns, so the test expects the callback to have run by then.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupMigrationTest {

    @After
    public void reset() {
        // InitState's flag is static, so it is cleared after the test to keep it from leaking into
        // the next one.
        InitState.initialized = false;
    }

    /** The start-up runs the task factory's storage migrations: on a fresh install none fails and it completes. */
    @Test
    public void startupRunsTheMigrationsAndCompletes() {
        InitState.markInitialized();
        Context context = RuntimeEnvironment.getApplication();
        SecureElementConnectionImpl element = new SecureElementConnectionImpl(new SeosFileSystemSession(new KeyBase() {
            @Override public byte[] deriveKey() { return new byte[20]; }
        }), new SoftSecureElementTest.MemoryVault());
        // The same storage backs the key engine, the key list and the endpoint reader, so all
        // three see one vault.
        SessionFactory2 storage = new SessionFactory2(element, new InitGuard());
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d").build();
        ErrorReporter reporter = new ErrorReporter();
        CachingMobileKeys keys = new CachingMobileKeys(storage, new TaskExecutorImpl(Runnable::run), configuration, new ArrayDeque<>(),
                reporter, EndpointLifecycleTest.settings(), EndpointLifecycleTest.settings(), new TaskFactory(context, reporter),
                new KeyListProvider(storage), new EndpointInfoReader(storage, EndpointLifecycleTest.settings(), EndpointLifecycleTest.LOCAL),
                Runnable::run, null, new InitGuard());
        // The callback appends instead of asserting. An unexpected failure then shows up in the
        // final comparison as a "failed:" entry carrying the exception's text.
        List<String> outcomes = new ArrayList<>();
        keys.applicationStartup(new MobileKeysCallback() {
            @Override public void handleMobileKeysTransactionCompleted() { outcomes.add("completed"); }
            @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) { outcomes.add("failed: " + e); }
        });
        assertEquals(List.of("completed"), outcomes);
    }
}
