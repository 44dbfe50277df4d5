/*
 * Redeems an invitation code with a server and then carries out the setup commands the server
 * returns, one at a time, until a response comes back with no body. resolve drives the flow.
 * nextResponse either sends the redeem request or replays a request left in the shared queue. Each
 * response body is parsed into a command, and executeSetupCommand either waits or runs it as APDUs
 * through a reader session; the result is posted back as an acknowledgement. The reader session
 * and the session id persist across these steps, and the session is closed in resolve's finally
 * block. Progress and errors go to the CommandReporter, and every path ends in a CallbackOutcome.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.assaabloy.mobilekeys.endpointApi.dto.v2.RedeemInvitationRequest;
import com.assaabloy.mobilekeys.endpointApi.dto.v2.SetupAcknowledge;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedeemInvitationTask implements Response2 {

    private static final Logger log = LoggerFactory.getLogger(RedeemInvitationTask.class);

    private final MobileKeysCallback callback;
    private final ApplicationProperty[] appProperties;
    private final CommandReporter reporter;
    /**
     * Queue supplied by the caller. queueAndSend adds a request before sending and clears the
     * queue once the send returns, so a send that throws leaves its request here for nextResponse
     * to replay on a later resolve.
     */
    private final Queue<EventTag> pendingCommands;
    private final Environment environment;
    private final EndpointApi tsmClient;
    private final String invitationCode;
    private final SettingsStore2 endpointApi;
    private final EndpointContext propertyMapper;
    /**
     * Passed with every request. resolve sets it from the credentials' user name, or from the
     * profile name when the user name is null.
     */
    private String activeSessionId = null;
    /**
     * Kept open between AKE commands that ask to keep the session, so later commands reuse the
     * same session. Closed by closeSession.
     */
    private ReaderSession readerSession;

    public RedeemInvitationTask(Queue<EventTag> pendingCommands, Environment environment, EndpointApi tsmClient, String invitationCode, MobileKeysCallback callback, EndpointContext builder, ErrorReporter errorReporter, SettingsStore2 endpointApi, ApplicationProperty... selectedProperties) {
        this.pendingCommands = pendingCommands;
        this.environment = environment;
        this.tsmClient = tsmClient;
        this.callback = callback;
        this.invitationCode = invitationCode;
        this.propertyMapper = builder;
        this.endpointApi = endpointApi;
        this.appProperties = selectedProperties;
        this.reporter = new CommandReporter(errorReporter);
    }

    private HttpResponse redeemInvitationRequest() throws CommunicationException, RedeemException {
        // Builds the endpoint property map from the context and the selected application
        // properties, then sends it with the invitation code as a JSON POST. This request bypasses
        // queueAndSend, so it is never queued for replay.
        Map<EndpointApiProperty, String> properties = EndpointPropertyBuilder.buildPropertiesFromEndpoint(propertyMapper, appProperties);

        RedeemInvitationRequest invitationRequest = new RedeemInvitationRequest();
        invitationRequest.setInvitationCode(invitationCode);
        invitationRequest.setProperties(properties);

        HttpResponse httpResponse = tsmClient.sendWithBody(redeemInvitation(), new Gson().toJson(invitationRequest), EndpointApi.HttpMethod.POST, activeSessionId);
        reporter.recordStatus(httpResponse.getStatusCode());

        // Only 400 and 404 are treated as an unknown invitation. Other failing statuses return
        // normally and are reported by resolve from the status code.
        if (httpResponse.getStatusCode() == 404 || httpResponse.getStatusCode() == 400) {
            throw new RedeemException(StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD() ^ 0x98040412), (char) (ConstantSourceB.getConstantA() ^ 0xba093ee3), (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)), InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
        return httpResponse;
    }

    private String redeemInvitation() {
        return UrlFormatter.format(environmentUrl());
    }

    private HttpResponse pollSetupCommand() throws CommunicationException {
        // Removes the queued request, and queueAndSend adds it back until the resend finishes. A
        // replay that fails again therefore stays queued.
        EventTag req = pendingCommands.poll();
        return queueAndSend(req.getCategory(), req.getLabel(), req.getSource());
    }

    private void waitPollInterval(SetupCommand command) {
        try {
            // Any interrupt is caught here, so the poll step still acknowledges OK after a
            // shortened wait.
            Thread.sleep(((PollForMoreData) command).getPollIntervalMillis());
        } catch (InterruptedException ignored) {
        }
    }

    private void closeSession(int step) {
        try {
            if (this.readerSession != null && this.readerSession.isSessionOpen()) {
                this.readerSession.close();
            }
        } catch (Exception e) {
            // A failure while closing is reported under the current step and not rethrown, so it
            // cannot replace the outcome resolve returns.
            ApiException apiException = new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
            reporter.reportError(apiException, step);
        }
    }

    private SetupAcknowledge executeSetupCommand(SetupCommand command, int step) {
        SetupCommandType commandType = command.getCommandType();
        // Dispatch uses the enum position, not the constant name, so reordering SetupCommandType
        // would change which branch runs.
        int ordinal = commandType.ordinal();
        if (ordinal == 1) {
            waitPollInterval(command);
            return new SetupAcknowledge().withCommandStatus(CommandStatus.OK);
        } else if (ordinal == 3) {
            return processAke((AkeCommand) command, step);
        } else {
            // This is not an ApiException, so handleCommand sends no FAILED acknowledgement for
            // it. resolve's generic catch reports it as UNKNOWN_ERROR.
            throw new IllegalArgumentException(StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9f4), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a0)) + command.getCommandType());
        }
    }

    private HttpResponse handleCommand(HttpResponse httpResponse, int step) throws RedeemException, CommunicationException {
        SetupCommand command = SetupCommandParser.parseSetupCommand(httpResponse.getBody());
        try {
            SetupAcknowledge ack = executeSetupCommand(command, step);
            // The invitation code goes on every acknowledgement, successful or failed. Each
            // acknowledgement is posted to the environment URL combined with the command id.
            ack.setInvitationCode(invitationCode);

            HttpResponse response = queueAndSend(resolveUrl(command.getCommandId()), new Gson().toJson(ack), EndpointApi.RequestKind.ACKNOWLEDGEMENT);
            reporter.reportCommandResult(command, response.getStatusCode());
            return response;

        } catch (ApiException e) {
            // On a command failure, the server still receives a FAILED acknowledgement before the
            // error is rethrown as a RedeemException carrying the same error code. That error then
            // ends resolve's loop.
            SetupAcknowledge ack = new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED);
            ack.setInvitationCode(invitationCode);

            HttpResponse response = queueAndSend(resolveUrl(command.getCommandId()), new Gson().toJson(ack), EndpointApi.RequestKind.ACKNOWLEDGEMENT);
            reporter.reportCommandFailure(command, e.getErrorCode(), response.getStatusCode());
            throw new RedeemException(e.getMessage(), e.getErrorCode());
        }
    }

    private HttpResponse nextResponse() throws RedeemException, CommunicationException {
        // An empty queue means nothing is pending, so the flow starts with a fresh redeem request.
        if (pendingCommands.isEmpty()) {
            return redeemInvitationRequest();
        } else {
            return pollSetupCommand();
        }
    }

    private String resolveUrl(String commandId) {
        return UrlFormatter.format(environmentUrl(), commandId);
    }

    private EndpointInfo fetchEndpointInfo(SessionFactory2 localStorage) {
        try {
            EndpointInfoReader infoReader = new EndpointInfoReader(localStorage, endpointApi, environment);
            return infoReader.read();
        } catch (Exception e) {
            return null;
        }
    }

    private String environmentUrl() {
        return environment.url();
    }

    private HttpResponse queueAndSend(String url, String body, EndpointApi.RequestKind requestKind) throws CommunicationException {
        pendingCommands.add(new EventTag(url, body, requestKind));
        HttpResponse httpResponse = tsmClient.sendWithBody(url, body, EndpointApi.HttpMethod.POST, activeSessionId);
        pendingCommands.clear();
        return httpResponse;
    }

    private CallbackOutcome handleFailure(InternalErrorCode internalErrorCode, Exception exception, int step) {
        ApiException e = new ApiException(internalErrorCode, exception);
        reporter.reportError(e, step);
        return new CallbackOutcome(callback, e);
    }

    private SetupAcknowledge processAke(com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand akeCommand, int step) {
        ReaderSession currentSession = this.readerSession;
        // Reuses a session left open by an earlier AKE command. Otherwise it opens a new one on
        // the applet AID.
        if (currentSession == null || !currentSession.isSessionOpen()) {
            this.readerSession = propertyMapper.getStorage().openReaderSession(SeosConstants.getSeosAppletAid(), false);
        }
        List<String> responses = new ArrayList<>();
        for (String cmd : akeCommand.getCommands()) {
            com.assaabloy.seos.access.apdu.ApduResult result = this.readerSession.process(com.assaabloy.seos.access.apdu.ApduCommand.parseHexString(cmd));
            // The first APDU with an invalid status aborts the whole command, and the responses
            // collected so far are discarded.
            if (!result.isValidStatus()) {
                throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
            }
            responses.add(result.toHexString());
        }
        // When keepSession is set, the session stays open for the next command. resolve's finally
        // block closes it in any case.
        if (!akeCommand.isKeepSession()) {
            closeSession(step);
        }
        SetupAcknowledge setupAcknowledge = new SetupAcknowledge();
        setupAcknowledge.setCommandStatus(CommandStatus.OK);
        setupAcknowledge.setResponseApdus(responses);
        return setupAcknowledge;
    }

    @Override
    public Response3 resolve() {
        // Step numbering for error reports: 0 covers the initial request, and 1 onwards covers
        // each handled command. For example, a failure in the second command is reported as step
        // 2.
        int step = 0;
        try {
            if ((activeSessionId = propertyMapper.getCredentials().getUserName()) == null) {
                activeSessionId = propertyMapper.getCredentials().getProfileName();
            }
            HttpResponse response = nextResponse();
            step = 1;
            // Execute each setup command the server sends until a response carries none.
            while (response.isSuccessful() && response.hasBody()) {
                response = handleCommand(response, step);
                step++;
            }
            // A successful empty response marks the end of setup. Endpoint info is stored, the key
            // alias is cleared, and the callback receives success.
            if (response.isSuccessful()) {
                EndpointInfo endpointInfo = fetchEndpointInfo(propertyMapper.getStorage());
                if (endpointInfo != null) {
                    reporter.reportServer(endpointInfo.getServer());
                    endpointApi.setCounter(endpointInfo.getSeosId(), System.currentTimeMillis());
                    endpointApi.setSiteId(endpointInfo.getDirectDownloadURL());
                }
                endpointApi.setKeyAlias(null);
                reporter.reportCompleted();
                return new CallbackOutcome(callback);
            }
            // The error code is derived from the HTTP status. The message joins the status code
            // and the response body.
            ApiException apiException = new ApiException(InternalErrorCode.fromStatusCode(response.getStatusCode()), StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9ce), (char) (CharKeyA.getConstantC() ^ 0xaa9955b5), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb9)) + response.getStatusCode() + StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9e2), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a2)) + response.getBody());
            reporter.reportError(apiException, step);
            return new CallbackOutcome(callback, apiException);
        } catch (CommunicationException e) {
            return handleFailure(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e, step);
        } catch (RedeemException e) {
            // Uses the error code carried by the exception, such as UNKNOWN_INVITATION_CODE for a
            // 400 or 404 on redeem.
            return handleFailure(RedeemException.getErrorCode(e), e, step);
        } catch (Exception e) {
            return handleFailure(InternalErrorCode.UNKNOWN_ERROR, e, step);
        } finally {
            // Runs on every exit path, so a session left open by keepSession is closed here.
            closeSession(step);
        }
    }


    /**
     * Checked exception that carries an InternalErrorCode so resolve can report the specific cause
     * rather than a generic one.
     */
    public static class RedeemException extends Exception {

        private final InternalErrorCode errorCode;

        public RedeemException(String s, InternalErrorCode errorCode) {
            super(s);
            this.errorCode = errorCode;
        }

        public static InternalErrorCode getErrorCode(RedeemException redeemException) {
            return redeemException.errorCode;
        }
    }
}
