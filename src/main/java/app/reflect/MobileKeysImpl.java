/*
 * Implements the mobile keys API by checking state synchronously and handing longer work to a task
 * executor as chains of response tasks. Most public entry points first call
 * initGuard.ensureInitialized and read endpoint info, then either fail the callback at once or
 * submit a ResponseChain asynchronously. Endpoint info that fails with VAULT_CORRUPT is treated as
 * absent, which leads to a state event and a deferred callback instead of a failure. Key
 * activation and last-authentication reads open an admin access session, run one command, check
 * its result and close the session in a finally block. Exceptions are normalized: anything else
 * becomes an ApiException with UNKNOWN_ERROR, and an ApiException becomes a MobileKeysException
 * carrying its code, cause and status.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.AuthenticationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default {@link MobileKeys} implementation.
 */
public class MobileKeysImpl implements MobileKeys, EventDispatcherProvider {

    private final SessionFactory2 accessManager;
    private final TaskExecutor taskExecutor;
    private final SdkStatus sdkStatus;
    private final KeyListProvider keyStore;
    private final EndpointInfoReader endpointApi;
    private final SettingsStore2 endpointStore;
    private final ErrorReporter eventDispatcher;
    private InitGuard initGuard;
    /**
     * Shared with the setup and startup tasks; setup counts as complete only while this queue is
     * empty, and clearState empties it when the invitation code changes.
     */
    private final Queue<EventTag> pendingTasks;
    private final ApiConfiguration configuration;
    private final EndpointApi endpointService;
    private final ReaderTask taskFactory;
    /**
     * Set after the first environment report, so reportEnvironment runs at most once per instance
     * even across repeated startups.
     */
    private boolean environmentNotified = false;
    private final ReadbackScheduler readbackScheduler;

    private static final Logger logger = LoggerFactory.getLogger(MobileKeysImpl.class);

    /**
     * The deviceInfo store is not kept as a field; it only goes into the ReadbackScheduler, which
     * shares the executor and access manager with this class.
     */
    public MobileKeysImpl(SessionFactory2 accessManager, TaskExecutor taskExecutor,
            ApiConfiguration configuration,
            Queue<EventTag> pendingTasks,
            ErrorReporter eventDispatcher,
            SettingsStore2 endpointStore, SettingsStore2 deviceInfo,
            ReaderTask taskFactory, KeyListProvider keyStore,
            EndpointInfoReader endpointApi, EndpointApi endpointService, InitGuard initGuard) {
        this.accessManager = accessManager;
        this.taskExecutor = taskExecutor;
        this.configuration = configuration;
        this.pendingTasks = pendingTasks;
        this.endpointStore = endpointStore;
        this.eventDispatcher = eventDispatcher;
        this.taskFactory = taskFactory;
        this.endpointService = endpointService;
        this.readbackScheduler = new ReadbackScheduler(taskExecutor, deviceInfo, accessManager);
        this.keyStore = keyStore;
        this.endpointApi = endpointApi;
        this.sdkStatus = new SdkStatus();
        this.initGuard = initGuard;
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties) {
        initGuard.ensureInitialized();

        // Migrations run before anything else, so a failure is converted, reported through the
        // callback, and the method returns without touching endpoint state.
        try {
            // the storage migrations; a failed one (MigrationException) ends the start-up
            taskFactory.buildTasks().resolve();
        } catch (Exception e) {
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(toApiException(e)));
            return;
        }
        try {
            // Failures inside this call are swallowed, so a missing endpoint never stops startup
            // here.
            updateEnvironmentInfo(eventDispatcher);

            // Null means the vault read failed with VAULT_CORRUPT; any other read failure is
            // thrown and handled by the catch blocks below.
            EndpointInfo endpointInfo = getEndpointInfoOrNull();
            if (endpointInfo != null) {
                List<Response2> tasks = new ArrayList<Response2>();
                // An endpoint that is not personalized has nothing to sync, so the callback
                // completes at once and no tasks or readback check run.
                if (!endpointInfo.isPersonalized()) {
                    callback.handleMobileKeysTransactionCompleted();
                    return;
                }

                EndpointContext endpointProps = new EndpointContext(
                        endpointInfo, endpointStore, configuration, accessManager);
                // The callback task, the factory's tasks and the properties updater are added in
                // this order and submitted together as one ResponseChain.
                tasks.add(new CallbackTask(callback, eventDispatcher, endpointStore));
                tasks.add(taskFactory.buildTasksWithCallback(callback, endpointService, endpointProps, endpointStore,
                        pendingTasks, Arrays.asList(applicationProperties)));
                tasks.add(new PropertiesUpdater(endpointService, callback, endpointProps, applicationProperties));
                executeTaskAsync(new ResponseChain(tasks));
            } else {
                // With no readable endpoint, a not-set-up state event is posted and the callback
                // is answered through a task queued on the executor.
                postStateEvent(false);
                queueCallback(callback);
            }

            // Reached after both branches above, but not after the early return for an
            // unpersonalized endpoint or after an exception.
            readbackScheduler.checkPendingReadback();
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    @Override
    public void activateKey(MobileKey key) throws MobileKeysException {
        setKeyActive(key, true);
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deactivateKey(MobileKey key) throws MobileKeysException {
        setKeyActive(key, false);
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... applicationProperties) {
        // Wraps the bare properties in a default setup configuration so both overloads share one
        // path.
        endpointSetup(callback, invitationCode, new EndpointSetupConfiguration.Builder()
                .setApplicationProperties(applicationProperties).build());
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration setupConfig) {
        initGuard.ensureInitialized();

        // A null configuration becomes a default one, so later calls on setupConfig cannot meet
        // null.
        if (setupConfig == null) {
            setupConfig = new EndpointSetupConfiguration.Builder().build();
        }

        try {
            // Handlers are registered before validation, so even a malformed code's failure goes
            // through the registered error keys.
            registerEventHandlers();
            if (InvitationCode.validateCodeFormat(invitationCode) == false) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }

            EndpointInfo endpointInfo = getEndpointInfoOrNull();
            // On a corrupt vault the vault is cleared and read again; this second read throws if
            // it still fails, and the catch below turns that into UNKNOWN_ERROR.
            if (endpointInfo == null) {
                resetAccessManager();
                endpointInfo = getEndpointInfo();
            }

            // State is cleared only when setup is incomplete and the code differs from the stored
            // one; repeating the same code keeps the pending tasks.
            if (!isSetupComplete(endpointInfo)) {
                if (!invitationCode.equals(endpointStore.getInvitationCode())) {
                    // Clear state only if changing invitation code
                    clearState();
                }
            }
            endpointStore.setInvitationCode(invitationCode);

            Environment env;
            // A configured environment wins but must agree with the invitation code; without one,
            // the environment is taken from the code itself.
            if (configuration.environment() == null) {
                // Use environment from invitation code
                env = InvitationEnvironment.environmentFromInvitationCode(invitationCode);
            } else {
                // Use the configured environment
                env = configuration.environment();
                InvitationEnvironment.checkInvitationCode(env, invitationCode);
            }

            // Checks the chosen environment against the current endpoint before any task is
            // submitted.
            InvitationEnvironment.validateInvitationEnvironment(env, endpointInfo);

            List<Response2> tasks = new ArrayList<Response2>();
            tasks.add(new CallbackTask(callback, eventDispatcher, endpointStore));
            tasks.add(new RedeemInvitationTask(pendingTasks, env, endpointService, invitationCode, callback,
                    new EndpointContext(endpointInfo, endpointStore, configuration, accessManager),
                    eventDispatcher, endpointStore, setupConfig.applicationProperties()));

            // The key is prepared synchronously here, after the tasks are built but before the
            // chain is submitted.
            if (setupConfig.setupAkeKey() != null) {
                AkeKeySetupKt.prepareKey(setupConfig.setupAkeKey());
            }

            executeTaskAsync(new ResponseChain(tasks));
        } catch (ApiException e) {
            MobileKeysException ex = toMobileKeysException(e);
            postFailure(e);
            callback.handleMobileKeysTransactionFailed(ex);
        } catch (Exception e) {
            ApiException ex = toApiException(e);
            postFailure(ex);
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(ex));
        }
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        initGuard.ensureInitialized();

        try {
            EndpointInfo endpointInfo = getEndpointInfoOrNull();
            if (endpointInfo != null) {
                // An endpoint that exists but is not personalized is an error here, unlike in
                // applicationStartup where it completes normally.
                if (!endpointInfo.isPersonalized()) {
                    throw new ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP);
                }
                // Both values are needed for the update task; an empty string counts as missing,
                // so a blank URL gives INTERNAL_ERROR.
                if (isNullOrEmpty(endpointInfo.getSeosId()) || isNullOrEmpty(endpointInfo.getDirectDownloadURL())) {
                    throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
                }
                List<Response2> tasks = new ArrayList<Response2>();
                String directDownloadURL = endpointInfo.getDirectDownloadURL();
                String seosId = endpointInfo.getSeosId();
                tasks.add(new EndpointUpdateTask(directDownloadURL, seosId, endpointStore, endpointService,
                        accessManager, callback, eventDispatcher));
                executeTaskAsync(new ResponseChain(tasks));
            } else {
                postStateEvent(false);
                queueCallback(callback);
            }

            readbackScheduler.checkPendingReadback();
        } catch (ApiException e) {
            callback.handleMobileKeysTransactionFailed(toMobileKeysException(e));
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    @Override
    public String generateOtp(MobileKey key) throws MobileKeysException {
        try {
            // Fails with SDK_BUSY while the executor is busy; unlike most entry points this does
            // not call ensureInitialized.
            checkNotBusy();
            return new OtpReader(accessManager, key).readOtpValue();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        initGuard.ensureInitialized();

        try {
            // Any failure, including a VAULT_CORRUPT error, surfaces through wrapException;
            // getEndpointInfoOrNull relies on that code being kept.
            return endpointApi.read();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public AuthenticationInfo getLastAuthenticationInfo() throws MobileKeysException {
        initGuard.ensureInitialized();
        try {
            return readLastAuthenticationInfo();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public long getOtpCounter(MobileKey key) throws MobileKeysException {
        try {
            checkNotBusy();
            return new OtpReader(accessManager, key).readOtpCounter();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        // True only when the endpoint is personalized and no pending tasks remain.
        return isSetupComplete(getEndpointInfo());
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        initGuard.ensureInitialized();
        try {
            return keyStore.listKeys();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        initGuard.ensureInitialized();
        try {
            return accessManager.openReaderSession(
                    accessManager.getAppletAid(),
                    true
            );

        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException {
        initGuard.ensureInitialized();
        try {
            return accessManager.openSession(sessionParameters);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterEndpoint(MobileKeysCallback callback) {
        initGuard.ensureInitialized();
        try {
            // A DirectDownloadTask is submitted on its own rather than in a ResponseChain; a
            // submission failure is an unchecked ApiException, so it leaves this method instead of
            // reaching the callback.
            startEndpointUpdate(callback);
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
        }
    }

    @Override
    public void scheduleReadback() {
        readbackScheduler.scheduleReadback();
    }

    private void checkNotBusy() throws MobileKeysException {
        if (taskExecutor.isBusy()) {
            throw new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY);
        }
    }

    private void registerEventHandlers() {
        eventDispatcher.register(ErrorKeys.ErrorKeysInner.ENDPOINT_SETUP);
        eventDispatcher.register(ErrorKeys.ErrorKeysInner.INVITATION_REDEEM);
    }

    private void startEndpointUpdate(MobileKeysCallback callback) throws MobileKeysException {
        EndpointInfo endpointInfo = getEndpointInfo();
        String directDownloadURL = endpointInfo.getDirectDownloadURL();
        String seosId = endpointInfo.getSeosId();
        executeTaskAsync(new DirectDownloadTask(directDownloadURL, seosId, endpointStore, endpointService,
                accessManager, callback, eventDispatcher));
    }

    private AuthenticationInfo readLastAuthenticationInfo() throws MobileKeysException {
        Session session = null;
        try {
            session = openSeosAccessApiSession(ADMIN_SESSION_PARAMS);
            // The result is checked before the cast below, so a failed command raises an error
            // instead of returning its response data.
            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.LAST_AUTHENTICATION_INFO));
            ResultChecker.checkSuccess(result, StringDecoder.decodeName("", (char) (CharConstantB.getConstantB() ^ 0x4cdef997), (char) (CharKeyA.getConstantC() ^ 0xaa995514)));
            return (AuthenticationInfo) result.responseData();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Resets the access manager's setup state and drops the pending tags, after which
     * isSetupComplete depends only on personalization.
     */
    private void clearState() {
        accessManager.setSetupState(null);
        pendingTasks.clear();
    }

    private void resetAccessManager() {
        accessManager.clearVault();
    }

    private void executeTaskAsync(Response2 task) throws ApiException {
        executeOperation(task, false);
    }

    /**
     * The sync flag picks submit over submitAsync; any failure from either is rethrown as an
     * ApiException.
     */
    private void executeOperation(Response2 op, boolean sync)
            throws ApiException {
        try {
            if (sync) {
                taskExecutor.submit(op);
            } else {
                taskExecutor.submitAsync(op);
            }
        } catch (Exception e) {
            throw toApiException(e);
        }
    }

    /**
     * An ApiException passes through unchanged; for example, an IllegalStateException becomes an
     * ApiException with UNKNOWN_ERROR and the original as its cause.
     */
    private ApiException toApiException(Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else {
            return new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    /**
     * A MobileKeysException is returned as is, an ApiException is converted keeping its code, and
     * anything else becomes INTERNAL_ERROR with the original as cause.
     */
    private MobileKeysException wrapException(Exception e) {
        if (e instanceof MobileKeysException) {
            return (MobileKeysException) e;
        } else if (e instanceof ApiException) {
            return toMobileKeysException((ApiException) e);
        } else {
            Object[] logArgs = {e.getClass().getName(), e.getMessage(), e};
            return new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e);
        }
    }

    private MobileKeysException toMobileKeysException(ApiException e) {
        Object[] logArgs = {e.getClass().getName(), e.getMessage(), e};
        // The new exception takes the ApiException's code, status and cause, not the ApiException
        // itself.
        return new MobileKeysException(e.getErrorCode(), e.getCause(), e.getErrorStatus());
    }

    private void queueCallback(MobileKeysCallback callback) {
        // Answering through the executor keeps the callback on the same asynchronous path as the
        // normal task chains.
        executeTaskAsync(new DeferredCallbackTask(callback, accessManager));
    }

    /**
     * The parameter shadows the field of the same name; the key count is read on every call, even
     * after the report has already been sent.
     */
    private void updateEnvironmentInfo(ErrorReporter eventDispatcher) {
        try {
            EndpointInfo info = getEndpointInfo();
            if (info.isPersonalized()) {
                Environment env = InvitationEnvironment
                        .findByDisplayName(info.getServer());
                int nkeys = listMobileKeys().size();
                if ( !environmentNotified ) {
                    eventDispatcher.reportEnvironment(
                            env.displayName(), nkeys);
                    environmentNotified = true;
                }
            }
        } catch (Exception e) {
            // No endpoint info, do nothing
        }
    }

    private EndpointInfo getEndpointInfoOrNull() throws MobileKeysException {
        try {
            return getEndpointInfo();
        } catch (MobileKeysException e) {
            // Only a corrupt vault maps to null; every other error code is rethrown to the caller.
            if (e.getErrorCode() == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                return null;
            }
            throw e;
        }
    }

    private void postStateEvent(boolean isSetup) {
        // The boolean says whether the endpoint is set up; the callers here always pass false.
        eventDispatcher.post(new ErrorEvent(ErrorEvent.Kind.ENDPOINT_STATE, isSetup));
    }

    private void setKeyActive(MobileKey key, boolean active)
            throws MobileKeysException {
        Session session = null;
        try {
            session = openSeosAccessApiSession(ADMIN_SESSION_PARAMS);
            // The key's identifier oid selects what is enabled or disabled, and the result is
            // checked so a refused command throws instead of passing silently.
            ResultChecker.checkSuccess(
                    session.execute(Commands.enableDisableAdf(key
                            .getIdentifier().oid(), active)), StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955a3), (char) (CharConstantD.getConstantA() ^ 0xba093ebb)));
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private boolean isSetupComplete(EndpointInfo endpointInfo) {
        return endpointInfo.isPersonalized() && pendingTasks.isEmpty();
    }

    private static boolean isNullOrEmpty(String string) {
        // Null and the zero-length string are both treated as missing; a string of spaces is not.
        return string == null || string.length() == 0;
    }

    private void postFailure(ApiException e) {
        eventDispatcher.post(new ApiErrorEvent(e));
    }

    /**
     * Created once in the constructor, so every caller gets the same instance.
     */
    public SdkStatus getSdkStatus() {
        return sdkStatus;
    }

    @Override
    public ErrorReporter getEventDispatcher() {
        return eventDispatcher;
    }
}
