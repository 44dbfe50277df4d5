package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DKModuleSession is an interactive session used to send commands to and receive responses
 * from TRDevices.
 */
public class DKModuleSession
{
    private boolean active;

    private final TRDevice device;
    private TRBrokerSession brokerSession;

    private DKModuleSessionStartedDelegate sessionStartedDelegate;
    private DKModuleSessionEndedDelegate sessionEndedDelegate;

    private static final HashMap<String, DKModuleSession> sessionRegistry = new HashMap<>();
    private final SessionType sessionType = SessionType.HostSession;

    /**
     * Create a module session for the provided TRDevice.
     */
    public DKModuleSession(TRDevice device)
    {
        this.device = device;
        this.active = false;
    }

    protected TRBrokerSession createInternalModuleSession(BeaconPeripheral peripheral, DKOperationRequest request)
    {
        return InternalSessionFactory.create(peripheral, request);
    }

    /**
     * Get the mode that the TRDevice is connected with.
     *
     * @return The ConnectionMode for a connected
     * TRDevice or null if the Device is not connected.
     */
    public Integer getConnectionMode()
    {
        // The result is null before a successful start and after the session ends with an error.
        if (brokerSession == null || brokerSession.connectionInfo == null)
        {
            return null;
        }
        else
        {
            return brokerSession.connectionInfo.connectionMode;
        }
    }

    /**
     * End this session when you are done sending commands and receiving responses.
     * Call {@link #start(DKOperationAuthentication)} to begin using this Session again.
     */
    public void endSession()
    {
        // The broker session is released, so start can use it again.
        if (brokerSession != null)
        {
            brokerSession.inUse = false;
            brokerSession.disconnect();
        }
        active = false;
        unregisterSession(this);
        brokerSession = null;
    }

    /**
     * Sends a command to the connected TRDevice.
     *
     * @param data               The command data to send.
     * @param commandCompletedOn The callback to call when a response is received or the
     *                           command fails.
     */
    public void sendHostCommand(byte[] data, DKErrorDataDelegate commandCompletedOn)
    {
        // Each guard reports its error through the delegate instead of throwing.
        if (brokerSession == null)
        {
            TRError error = TRError.invalidOperation("sendCommand", "Session is not connected. Call startSession first.");
            DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, null);
        }
        else if (data == null)
        {
            TRError error = TRError.invalidParameter("data", "Data must not be null");
            DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, null);
        }
        else
        {
            brokerSession.sendCommand(data, (error, response) -> {
                DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, response);
            });
        }
    }

    /**
     * Sends an open command to the connected TRDevice.
     *
     * @param commandCompletedOn The callback to call when a response is received or the
     *                           command fails.
     */
    public void sendOpen(DKErrorDelegate commandCompletedOn)
    {
        if (brokerSession == null)
        {
            TRError error = TRError.invalidOperation("sendOpen", "Session is not connected. Call startSession first.");
            DKErrorDelegate.safeNotifyOnMainThread(commandCompletedOn, error);
        }
        else
        {
            TRBrokerSession session = brokerSession;
            session.sendOpen((error, deviceResponse) -> {
                DKErrorDelegate.safeNotifyOnMainThread(commandCompletedOn, error);
                // The completion flag is set after the caller's notification is dispatched.
                session.commandCompleted = true;
            });
        }
    }


    /**
     * Sends a command to the connected TRDevice.
     *
     * @param data               The command data to send.
     * @param commandCompletedOn The callback to call when a response is received or the
     *                           command fails.
     */
    public void sendRawCommand(byte[] data, DKErrorDataDelegate commandCompletedOn)
    {
        if (brokerSession == null)
        {
            TRError error = TRError.invalidOperation("sendRawCommand", "Session is not connected. Call startSession first.");
            DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, null);
        }
        else if (data == null)
        {
            TRError error = TRError.invalidParameter("data", "Data must not be null");
            DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, null);
        }
        else
        {
            brokerSession.sendRawCommand(data, (error, response) -> {
                DKErrorDataDelegate.safeNotifyOnMainThread(commandCompletedOn, error, response);
            });
        }
    }

    /**
     * Writes an RTC value to the connected TRDevice.
     *
     * @param rtcValue           The RTC value to write to the device.
     * @param commandCompletedOn The callback to call when a response is received or the
     *                           write fails.
     */
    public void writeRtc(Long rtcValue, DKErrorDelegate commandCompletedOn)
    {
        if (brokerSession == null)
        {
            TRError error = TRError.invalidOperation("writeRtc", "Session is not connected. Call startSession first.");
            DKErrorDelegate.safeNotifyOnMainThread(commandCompletedOn, error);
        }
        else
        {
            TRBrokerSession session = brokerSession;
            session.writeRtc(rtcValue, (error, deviceResponse) -> {
                DKErrorDelegate.safeNotifyOnMainThread(commandCompletedOn, error);
                // The completion flag is set after the caller's notification is dispatched.
                session.commandCompleted = true;
            });
        }
    }

    private void notifyStarted()
    {
        // active is set before any delegate runs. Exceptions from listeners are swallowed, so a
        // throwing listener doesn't interrupt start.
        active = true;
        try
        {
            DKModuleSessionStartedDelegate.safeNotifyOnMainThread(sessionStartedDelegate, this);
            {
                FrameworkListener frameworkListener = TRFramework.getFrameworkListener();
                if (frameworkListener != null)
                {
                    frameworkListener.onSessionStarted(brokerSession);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Start this ModuleSession.
     */
    public void start(DKOperationAuthentication authentication)
    {
        // A missing device or peripheral makes start return silently, without calling either
        // delegate.
        if (device == null)
        {
            return;
        }

        BeaconPeripheral peripheral = device.getPeripheral();
        if (peripheral == null)
        {
            return;
        }

        DKOperationRequest request = new DKOperationRequest(device, authentication);
        TRBrokerSession session = createInternalModuleSession(peripheral, request);
        // The factory may return a broker session that is already in use. In that case this start
        // is rejected. If fromCode yields null, no ended callback fires at all.
        if (session.inUse)
        {
            // already have session in-process
            TRError error = TRError.fromCode(TRFrameworkError.TRFrameworkErrorSessionInUse.code);
            if (error != null)
            {
                endWithError(error);
            }
            return;
        }

        // mark the session as in use
        session.inUse = true;

        // save a reference to the session
        brokerSession = session;

        // The registry is keyed by the target identifier, so a later session for the same target
        // replaces this entry. Exceptions are swallowed, which leaves the session unregistered if
        // the identifier can't be read.
        registerSession(this);

        // Callbacks are installed before begin() so that events raised during or after begin are
        // handled. If the state is already Connected after begin, onConnected is called directly
        // below to authenticate.
        session.onConnected = (newSession) -> newSession.authenticate(request);

        session.onAuthenticated = (callbackSession) -> {
            callbackSession.activate();
            notifyStarted();
        };

        session.onFailed = (eventSession, errorCode) -> {
            endWithError(TRError.forSessionFailure(errorCode));
            FrameworkListener frameworkListener = TRFramework.getFrameworkListener();
            if (frameworkListener != null)
            {
                frameworkListener.onSessionFailed(eventSession, errorCode);
            }
        };

        session.begin();

        // if already connected, re-auth or notifyStarted
        if (session.state == SessionState2.Authenticated)
        {
            // An already authenticated broker session skips authentication and reports started
            // straight away.
            notifyStarted();
        }
        else if (session.state != SessionState2.Connected)
        {
            // Any state other than Connected or Authenticated starts a connect. If there is no
            // shared framework instance, nothing happens and no delegate is notified.
            TRFramework framework = TRFramework.sharedInstance();
            if (framework != null)
            {
                SessionStartRequest joinRequest = framework.createSessionStartRequest();
                joinRequest.sessionType = sessionType;
                joinRequest.stateCode = session.state.code;
                joinRequest.device = device;
                joinRequest.request = request;
                session.connect(joinRequest);
            }
        }
        else
        {
            // already connected, authenticate
            session.onConnected.handle(session);
        }
    }

    private static void unregisterSession(DKModuleSession moduleSession)
    {
        try
        {
            synchronized (sessionRegistry)
            {
                // A null brokerSession or target throws here. That exception is swallowed, so
                // unregistering never fails outward.
                sessionRegistry.remove(moduleSession.brokerSession.target.getIdentifier());
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private void endWithError(TRError sessionError)
    {
        // Unregistering reads brokerSession.target, so it must happen before brokerSession is
        // cleared.
        active = false;
        unregisterSession(this);
        brokerSession = null;
        DKModuleSessionEndedDelegate.safeNotifyOnMainThread(sessionEndedDelegate, this, sessionError);
    }

    /* package */
    static ArrayList<DKModuleSession> getActiveSessions()
    {
        synchronized (sessionRegistry)
        {
            // A copy is taken under the lock so callers can iterate without holding it.
            return new ArrayList<>(sessionRegistry.values());
        }
    }

    private static void registerSession(DKModuleSession moduleSession)
    {
        try
        {
            synchronized (sessionRegistry)
            {
                sessionRegistry.put(moduleSession.brokerSession.target.getIdentifier(), moduleSession);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * @return The TRDevice this ModuleSession is intended to operate with.
     */
    public TRDevice getDevice()
    {
        return device;
    }

    /**
     * The delegate that should handle notifications about the completion of the target
     * session.
     *
     * @return The delegate that will be notified of session completion.
     */
    public DKModuleSessionEndedDelegate getSessionEndedDelegate()
    {
        return sessionEndedDelegate;
    }

    /**
     * The delegate to handle start of the target session.
     *
     * @return The delegate to be notified once the session has started.
     */
    public DKModuleSessionStartedDelegate getSessionStartedDelegate()
    {
        return sessionStartedDelegate;
    }

    /**
     * @return Whether this ModuleSession has been started.
     */
    public boolean isActive()
    {
        return active;
    }

    public void setSessionEndedDelegate(DKModuleSessionEndedDelegate sessionEndedDelegate)
    {
        this.sessionEndedDelegate = sessionEndedDelegate;
    }

    public void setSessionStartedDelegate(DKModuleSessionStartedDelegate sessionStartedDelegate)
    {
        this.sessionStartedDelegate = sessionStartedDelegate;
    }
}
