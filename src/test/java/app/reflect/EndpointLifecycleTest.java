/*
 * Drives MobileKeysImpl's endpoint jobs (update, unregister and setup) against a scripted server
 * over an in-memory vault. The server stub records each request as "METHOD url body" and answers
 * through a lambda that each test swaps in. This lets the tests check both what is sent and how
 * the replies change the vault. Each job reports through a Result callback that completes a future
 * the test waits on. setUp marks the runtime initialised and reset clears that global flag, so no
 * test inherits it.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EndpointLifecycleTest {

    /**
     * Code 4 matches the descriptor's last integer, and the leading digit of the invitation code
     * that is accepted below.
     */
    static final Environment LOCAL = new Environment("Local", "http://127.0.0.1:8099/tsm", 4, "");
    /** SEQUENCE { INTEGER 1, INTEGER 4242 (the endpoint id), INTEGER 4 (the environment code) } */
    private static final String DESCRIPTOR = "300A02010102021092020104";

    /** Answers the engine's requests as the test says, keeping "METHOD url body" of each. */
    private static final class Server implements EndpointApi {
        final List<String> requests = new ArrayList<>();
        /**
         * Each test sets this before starting a job; a request made while it is still null throws
         * NullPointerException.
         */
        BiFunction<HttpMethod, String, HttpResponse> answer;

        @Override public HttpResponse sendRequest(String url, String contentType, String body, HttpMethod method, String authorization) {
            // The body is appended only when present, so GET and DELETE read as "METHOD url".
            requests.add(method + " " + url + (body == null ? "" : " " + body));
            return answer.apply(method, url);
        }
        @Override public HttpResponse sendEmpty(String url, HttpMethod method, String authorization) {
            return sendRequest(url, "", null, method, authorization);
        }
        @Override public HttpResponse sendWithBody(String url, String body, HttpMethod method, String authorization) {
            return sendRequest(url, "", body, method, authorization);
        }
        @Override public kotlin.jvm.functions.Function0<HttpResponse> sendAsync(String url, HttpMethod method, String authorization) {
            return () -> sendEmpty(url, method, authorization);
        }
    }

    private static final class Result implements MobileKeysCallback {
        /**
         * Completes with null on success or with the failure itself, so the test can tell the two
         * apart without catching exceptions.
         */
        final CompletableFuture<MobileKeysException> done = new CompletableFuture<>();

        @Override public void handleMobileKeysTransactionCompleted() { done.complete(null); }
        @Override public void handleMobileKeysTransactionFailed(MobileKeysException exception) { done.complete(exception); }

        MobileKeysException await() throws Exception {
            // Waits at most ten seconds, so a job that never calls back fails the test with a
            // timeout instead of hanging it.
            return done.get(10, TimeUnit.SECONDS);
        }
    }

    private final Server server = new Server();
    private SessionFactory2 storage;
    private MobileKeysImpl mobileKeys;

    /**
     * A dynamic proxy answers every SettingsStore2 call by its return type: "en" for getLocale,
     * "user" for other strings, and false, 0 or null otherwise.
     */
    static SettingsStore2 settings() {
        return (SettingsStore2) Proxy.newProxyInstance(SettingsStore2.class.getClassLoader(), new Class<?>[] {SettingsStore2.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == String.class) {
                        return method.getName().equals("getLocale") ? "en" : "user";
                    }
                    return type == boolean.class ? false : type == long.class ? 0L : null;
                });
    }

    /**
     * Builds one server command in the JSON the engine reads: an id, a command type, and an APDU
     * list that is empty when apdu is null.
     */
    private static String command(String id, String type, String apdu) {
        return "{\"commandId\":\"" + id + "\",\"seosCommandType\":\"" + type + "\",\"snmpApdus\":["
                + (apdu == null ? "" : "\"" + apdu + "\"") + "]}";
    }

    @Before
    public void setUp() {
        InitState.markInitialized();
        // The same SessionFactory2 is handed to the key list and endpoint info readers below, so
        // they see whatever scripts install.
        storage = new SessionFactory2(new SecureElementConnectionImpl(new SeosFileSystemSession(new KeyBase() {
            @Override public byte[] deriveKey() { return new byte[20]; }
        }), new SoftSecureElementTest.MemoryVault()), new InitGuard());
        SettingsStore2 settings = settings();
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d")
                .setEnvironment(LOCAL).build();
        // Runnable::run runs each task it is given on the thread that submits it.
        mobileKeys = new MobileKeysImpl(storage, new TaskExecutorImpl(Runnable::run), configuration, new ArrayDeque<>(),
                new ErrorReporter(), settings, settings, null, new KeyListProvider(storage),
                new EndpointInfoReader(storage, settings, LOCAL), server, new InitGuard());
    }

    @After
    public void reset() {
        // Clears the flag set in setUp so the next test starts uninitialised.
        InitState.initialized = false;
    }

    @Test
    public void anUpdateInstallsWhatTheServerSendsAndUnregisteringRemovesTheEndpoint() throws Exception {
        assertFalse("a new vault holds no endpoint", mobileKeys.isEndpointSetupComplete());
        // Writes the endpoint descriptor straight into the vault with an offline script, so an
        // endpoint exists without any server setup.
        storage.executeScript(OfflineScript.fromApdus(List.of("80DAFF010C" + DESCRIPTOR)));
        assertTrue(mobileKeys.isEndpointSetupComplete());
        // getSeosId reads the endpoint id 4242 from the descriptor.
        assertEquals("4242", mobileKeys.getEndpointInfo().getSeosId());

        String key = "0A01" + "04" + HexUtils.toHex("Room".getBytes()) + "01" + HexUtils.toHex("7".getBytes()) + "00" + "00";
        // The length byte is the key record's byte count plus one for the leading 02. Here
        // key.length()/2 is 11, so the byte is 0C. GET fetches this command, and any other method,
        // such as the PUT of the result, gets an empty 200.
        server.answer = (method, url) -> method == EndpointApi.HttpMethod.GET
                ? new HttpResponse(200, command("c1", "APDU", "80E00000" + String.format("%02X", key.length() / 2 + 1) + "02" + key))
                : new HttpResponse(200, null);
        Result update = new Result();
        mobileKeys.endpointUpdate(update);
        // Null means the callback reported completion.
        assertNull(update.await());
        assertEquals("Room", mobileKeys.listMobileKeys().get(0).getLabel());
        // The first request is the GET for endpoint 4242 under the environment URL.
        assertEquals("GET http://127.0.0.1:8099/tsm/endpoints/4242", server.requests.get(0));
        // The PUT path ends with the endpoint id and command id, and its body reports OK with the
        // card's 9000 status word.
        assertTrue(server.requests.get(1), server.requests.get(1).matches(
                "PUT http://127.0.0.1:8099/tsm/endpoints/4242/.*:4242:c1 .*\"commandStatus\":\"OK\".*\"9000\".*"));

        // Cleared so that the unregister's requests start at index 0.
        server.requests.clear();
        // DELETE returns an UNINSTALL command with no APDUs, and any later request gets an empty
        // 200.
        server.answer = (method, url) -> method == EndpointApi.HttpMethod.DELETE
                ? new HttpResponse(200, command("c2", "UNINSTALL", null))
                : new HttpResponse(200, null);
        Result unregister = new Result();
        mobileKeys.unregisterEndpoint(unregister);
        assertNull(unregister.await());
        assertTrue(server.requests.get(0).startsWith("DELETE "));
        assertTrue(mobileKeys.listMobileKeys().isEmpty());
        // Unregistering removes the endpoint as well as its keys.
        assertFalse(mobileKeys.isEndpointSetupComplete());
    }

    @Test
    public void aServerFailureFailsTheUpdateWithItsCode() throws Exception {
        storage.executeScript(OfflineScript.fromApdus(List.of("80DAFF010C" + DESCRIPTOR)));
        // Every request, the first GET included, gets a 503.
        server.answer = (method, url) -> new HttpResponse(503, "busy");
        Result update = new Result();
        mobileKeys.endpointUpdate(update);
        // The 503 reaches the callback as SERVER_UNREACHABLE.
        assertEquals(MobileKeysApiErrorCode.SERVER_UNREACHABLE, update.await().getErrorCode());
    }

    @Test
    public void setupRedeemsAValidCodeOfTheConfiguredEnvironmentOnly() throws Exception {
        Result wrongEnvironment = new Result();
        // The leading 6 differs from environment code 4, so the code is refused.
        mobileKeys.endpointSetup(wrongEnvironment, "6ABC-1234-WXYZ-0000");
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, wrongEnvironment.await().getErrorCode());
        Result malformed = new Result();
        // Two groups instead of four makes the code malformed.
        mobileKeys.endpointSetup(malformed, "4ABC-1234");
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, malformed.await().getErrorCode());
        // Both refusals came from local checks; nothing reached the server.
        assertTrue(server.requests.isEmpty());

        server.answer = (method, url) -> new HttpResponse(200, null);
        Result setup = new Result();
        mobileKeys.endpointSetup(setup, "4ABC-1234-WXYZ-0000");
        assertNull(setup.await());
        // The POST body starts with the code exactly as given, dashes kept.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith(
                "POST http://127.0.0.1:8099/tsm/setup {\"invitationCode\":\"4ABC-1234-WXYZ-0000\""));
    }
}
