/*
 * Runs a readback exchange between an HTTP endpoint and a reader session. It first posts an Open
 * request built from openId and openToken as JSON. The reply is a batch of hex APDUs.
 * performReadback sends each APDU to the reader through processApdus and posts the responses back
 * with the batch's session id. This repeats until the endpoint returns an empty APDU list. The
 * reader session opens only when the first batch is non-empty and is closed in a finally block on
 * every path. Any non-successful HTTP status ends the exchange with a ProtocolException.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReadbackRequest {

    private final SessionFactory2 storage;
    private final String openId;
    private final String openToken;

    /**
     * Defaults to EndpointHttpClient. setClient can replace it before performReadback is called.
     */
    private EndpointApi client = new EndpointHttpClient();

    public ReadbackRequest(SessionFactory2 storage, String openId, String openToken) {
        this.storage = storage;
        this.openId = openId;
        this.openToken = openToken;
    }

    /**
     * Returns the hex of every reader result, in order, including chained more-data responses.
     * Example: for APDUs A, B, C, suppose A answers with more data and then success, and B fails.
     * The list then holds three entries and C is never sent.
     */
    private List<String> processApdus(ReaderSession readerSession, List<String> apdus) {
        List<String> response = new ArrayList<>(apdus.size());
        for (String apdu : apdus) {
            ApduCommand command = ApduCommand.parseHexString(apdu);
            ApduResult result;
            // While the reader signals that more data is available, a get-response command built
            // from that status is sent. Each partial result is recorded.
            while (true) {
                result = readerSession.process(command);
                response.add(result.toHexString());
                if (!result.isMoreDataStatus()) {
                    break;
                }
                command = SeosApduFactory.getResponseCommand(result.status());
            }
            if (result.isValidStatus()) {
                continue;
            }
            // The last result of this APDU was not valid, so the remaining APDUs are skipped. The
            // partial list, ending with the failing response, goes back to the endpoint.
            return response;
        }
        return response;
    }

    public void performReadback(String url) throws CommunicationException {
        ReaderSession session = null;
        try {
            String openRequest = new Gson().toJson(new Open(openId, openToken));
            HttpResponse response = client.sendWithBody(url, openRequest, EndpointApi.HttpMethod.POST, null);
            if (!response.isSuccessful()) {
                throw new ProtocolException(StringDecoder.decodeText("", (char) (OblivionGlow.getConstantC() ^ 0xaa99558d), (char) (Isotope.getConstantB() ^ 0x4cdef9a5)) + response.getStatusCode());
            }
            Apdus apdus = new Gson().fromJson(response.getBody(), Apdus.class);
            // An empty first batch means there is nothing to read back, so no reader session is
            // opened.
            if (apdus.getReadbackApdus().isEmpty()) {
                return;
            }
            session = storage.openReaderSession(SeosConstants.getSeosAppletAid(), false);
            // The loop ends only when the endpoint replies with an empty APDU list. Every round
            // posts to the same url.
            while (!apdus.getReadbackApdus().isEmpty()) {
                List<String> readerResponse = processApdus(session, apdus.getReadbackApdus());
                // Echoes the session id from the latest batch, so the endpoint can match the
                // responses to its request.
                String apduRequests = new Gson().toJson(new Apdus(apdus.getSessionId(), readerResponse));
                response = client.sendWithBody(url, apduRequests, EndpointApi.HttpMethod.POST, null);
                if (!response.isSuccessful()) {
                    throw new ProtocolException(StringDecoder.decodeText("", (char) (Isotope.getConstantB() ^ 0x4cdef99e), (char) (EyeCatch.getConstantD() ^ 0x980404cc)) + response.getStatusCode());
                }
                apdus = new Gson().fromJson(response.getBody(), Apdus.class);
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Replaces the client used by later performReadback calls.
     */
    public void setClient(EndpointApi client) {
        this.client = client;
    }
}
