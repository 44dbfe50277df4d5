/*
 * Runs endpoint setup, update and unregister against a local KeyServer, carrying the engine's HTTP
 * through Http and its key storage through a soft secure element with an in-memory vault. run
 * turns each callback job into a wait that yields null on success or the failure, and labels reads
 * the current key list. The setup test walks one endpoint from an empty vault to installed keys
 * and back to empty; the cookie test checks MemoryCookieJar on its own.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import keyserver.KeyServer;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The engine's endpoint jobs against the replacement key server (stubs/keyserver) on 127.0.0.1. */
public class KeyServerJobsTest {

    /**
     * Carries the engine's requests over HTTP, where EndpointHttpClient would: that class cannot be loaded
     * here, as its charset name is a hidden string (Charset.forName of the empty input fails).
     */
    private static final class Http implements EndpointApi {
        final OkHttpClient client = new OkHttpClient();
        /**
         * Body of the last response, kept so the test can read what the server sent during setup.
         */
        String lastBody;

        @Override public HttpResponse sendRequest(String url, String contentType, String body, HttpMethod method, String authorization) throws ApiException2 {
            // Every body goes out as application/json whatever contentType says; a null body stays
            // null, which OkHttp accepts for GET and DELETE but rejects for methods that need a
            // body.
            RequestBody content = body == null ? null : RequestBody.create(body, MediaType.get("application/json"));
            // try-with-resources closes the response, so the body is read into lastBody before the
            // block ends.
            try (Response response = client.newCall(new Request.Builder().url(url).method(method.name(), content).build()).execute()) {
                lastBody = response.body().string();
                return new HttpResponse(response.code(), lastBody);
            } catch (java.io.IOException e) {
                // I/O failures reach the engine as its own ApiException2, with the cause kept.
                throw new ApiException2(e.getMessage(), e);
            }
        }
        @Override public HttpResponse sendEmpty(String url, HttpMethod method, String authorization) throws ApiException2 {
            // The content type is left empty because sendRequest does not use it.
            return sendRequest(url, "", null, method, authorization);
        }
        @Override public HttpResponse sendWithBody(String url, String body, HttpMethod method, String authorization) throws ApiException2 {
            return sendRequest(url, "", body, method, authorization);
        }
        @Override public kotlin.jvm.functions.Function0<HttpResponse> sendAsync(String url, HttpMethod method, String authorization) throws ApiException2 {
            // The request is deferred until the returned function is invoked; a Function0 lambda
            // cannot throw a checked exception, so ApiException2 is wrapped in
            // IllegalStateException.
            return () -> {
                try {
                    return sendEmpty(url, method, authorization);
                } catch (ApiException2 e) {
                    throw new IllegalStateException(e);
                }
            };
        }
    }

    /**
     * Turns the callback pair into one future: null when the transaction completes, the exception
     * when it fails.
     */
    private static final class Result implements MobileKeysCallback {
        final CompletableFuture<MobileKeysException> done = new CompletableFuture<>();

        @Override public void handleMobileKeysTransactionCompleted() { done.complete(null); }
        @Override public void handleMobileKeysTransactionFailed(MobileKeysException exception) { done.complete(exception); }
    }

    /**
     * The port comes from the key.server.port system property, falling back to 0.
     */
    private final KeyServer server = new KeyServer(Integer.getInteger("key.server.port", 0), 4);
    private final Http http = new Http();
    private CachingMobileKeys mobileKeys;
    private final List<Integer> changes = new ArrayList<>();

    private static SettingsStore2 settings() {
        return (SettingsStore2) Proxy.newProxyInstance(SettingsStore2.class.getClassLoader(), new Class<?>[] {SettingsStore2.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == String.class) {
                        return method.getName().equals("getLocale") ? "en" : "user";
                    }
                    return type == boolean.class ? false : type == long.class ? 0L : null;
                });
    }

    private MobileKeysException run(java.util.function.Consumer<MobileKeysCallback> job) throws Exception {
        Result result = new Result();
        job.accept(result);
        // Waits at most ten seconds, so a callback that never fires ends the test with a
        // TimeoutException instead of hanging.
        return result.done.get(10, TimeUnit.SECONDS);
    }

    private List<String> labels() throws MobileKeysException {
        List<String> labels = new ArrayList<>();
        // Labels keep the list's order, so the list equality checks below depend on install order.
        for (MobileKey key : mobileKeys.listMobileKeys()) {
            labels.add(key.getLabel());
        }
        return labels;
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points the engine at the local server's URL.
        Environment local = new Environment("Local", server.url(), 4, "");
        InitState.markInitialized();
        // The soft element keeps its pages in a MemoryVault that lives only as long as this test
        // instance.
        SecureElementConnectionImpl element = new SecureElementConnectionImpl(new SeosFileSystemSession(new KeyBase() {
            @Override public byte[] deriveKey() { return new byte[20]; }
        }), new SoftSecureElementTest.MemoryVault());
        SessionFactory2 storage = new SessionFactory2(element, new InitGuard());
        SettingsStore2 settings = settings();
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d")
                .setEnvironment(local).build();
        mobileKeys = new CachingMobileKeys(storage, new TaskExecutorImpl(Runnable::run), configuration, new ArrayDeque<>(),
                new ErrorReporter(), settings, settings, null, new KeyListProvider(storage),
                new EndpointInfoReader(storage, settings, local), Runnable::run, http, new InitGuard());
        // Registers mobileKeys for the element's change notices, so installs and removals reach
        // its listeners and land in changes.
        element.registerListener(mobileKeys);
        mobileKeys.addListener(changes::add);
    }

    @After
    public void tearDown() {
        // Stops the server and clears the static InitState so the next test starts fresh.
        server.stop();
        InitState.initialized = false;
    }

    @Test
    public void setupRedeemsAnIssuedCodeOnceThenUpdatesInstallPushedKeysAndUnregisteringEmptiesTheVault() throws Exception {
        assertTrue(labels().isEmpty());
        assertFalse(mobileKeys.isEndpointSetupComplete());

        // A code the server never issued is refused before anything is stored.
        MobileKeysException unknown = run(cb -> mobileKeys.endpointSetup(cb, "4AAA-BBBB-CCCC-DDDD"));
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, unknown.getErrorCode());

        String code = server.issueInvitation();
        MobileKeysException setup = run(cb -> mobileKeys.endpointSetup(cb, code));
        // Read at once, while the last response is still the one the setup exchange received.
        String ake = http.lastBody;
        KeyServer.Endpoint endpoint = server.endpointByInvitation(code);
        assertNotNull("the server redeemed the code", endpoint);
        // The engine stops at SetupCommandParser: the command-type field name is a hidden string (README).
        assertEquals(MobileKeysApiErrorCode.INTERNAL_ERROR, setup.getErrorCode());
        // A redeemed code is refused on its second use, so each invitation works only once.
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE,
                run(cb -> mobileKeys.endpointSetup(cb, code)).getErrorCode());

        // Carried on past that site: the server's AKE command runs through a reader session on the soft
        // secure element, as RedeemInvitationTask.processAke runs it.
        ReaderSession session = mobileKeys.openReaderSession();
        // Each entry of the commands array is a hex APDU, processed in order; every one must
        // answer with a valid status.
        for (JsonElement apdu : JsonParser.parseString(ake)
                .getAsJsonObject().getAsJsonArray("commands")) {
            assertTrue(session.process(ApduCommand.parseHexString(apdu.getAsString())).isValidStatus());
        }
        session.close();
        // Setup counts as complete after those commands, and the endpoint id read back equals the
        // id the server gave it.
        assertTrue(mobileKeys.isEndpointSetupComplete());
        assertEquals(String.valueOf(endpoint.id), mobileKeys.getEndpointInfo().getSeosId());
        assertEquals(List.of("Key 1"), labels());

        // Cleared so only the notices caused by the update below are checked.
        changes.clear();
        server.pushKey(endpoint.id, "Spa", "77");
        // The pushed key is installed by the first update.
        assertNull(run(mobileKeys::endpointUpdate));
        assertEquals(List.of("Key 1", "Spa"), labels());
        // Flag 2 marks a change to the keys, as in the cached-list test.
        assertTrue("keys changed", changes.contains(2));
        assertEquals("the server keeps the acknowledged key", "Spa", endpoint.keys.get("0A0002"));
        assertNull("nothing more to install", run(mobileKeys::endpointUpdate));
        assertEquals(2, labels().size());

        // Unregistering empties the vault, clears setup and marks the endpoint uninstalled on the
        // server.
        assertNull(run(mobileKeys::unregisterEndpoint));
        assertTrue(labels().isEmpty());
        assertFalse(mobileKeys.isEndpointSetupComplete());
        assertTrue(endpoint.uninstalled);
    }

    @Test
    public void aLaterResponsesCookieKeepsTheHostsSessionCookie() {
        HttpUrl url = HttpUrl.get("https://keys.example.org/a");
        MemoryCookieJar jar = new MemoryCookieJar();
        // The first response sets session and lang; the second sends only lang, with a new value.
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "session=s1"), Cookie.parse(url, "lang=en")));
        jar.saveFromResponse(url, List.of(Cookie.parse(url, "lang=de")));
        List<String> sent = new ArrayList<>();
        for (Cookie cookie : jar.loadForRequest(url)) sent.add(cookie.name() + "=" + cookie.value());
        // The same-name cookie is replaced in its place and the other kept, so the order stays
        // session then lang.
        assertEquals(List.of("session=s1", "lang=de"), sent);
    }
}
