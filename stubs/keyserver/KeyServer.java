// Replacement key-issuing server (stand-in for the mobile-keys vendor's key server, which this project
// cannot reach). In-memory, on 127.0.0.1, port from the first argument or -Dkey.server.port (default
// 18432); base path /tsm, so an Environment with url http://127.0.0.1:<port>/tsm points the engine at it.
// It issues invitation codes and redeems only those, once each; runs the setup command loop (AKE: the
// applet commands that personalize the endpoint and install its first key), and for each endpoint the
// update loop (APDU commands installing keys pushed by an administrator) and the uninstall loop; it keeps
// each endpoint's keys as the engine acknowledges them. Applet commands are the soft secure element's own
// (see SeosFileSystemSession). Admin routes: POST /tsm/invitations, POST /tsm/endpoints/{id}/keys. See README.
package keyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

public class KeyServer {
    public static final int DEFAULT_PORT = 18432;
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** One endpoint (a phone's vault): its keys as acknowledged, and the commands waiting for it. */
    public static class Endpoint {
        public final int id;
        public final String invitationCode;
        public final Map<String, String> keys = new LinkedHashMap<>();
        public boolean personalized;
        public boolean uninstalled;
        int keyCount = 1;
        final Queue<JsonObject> setup = new ArrayDeque<>();
        final Queue<JsonObject> pending = new ArrayDeque<>();
        final Map<String, Runnable> onAcknowledged = new HashMap<>();

        Endpoint(int id, String invitationCode) {
            this.id = id;
            this.invitationCode = invitationCode;
        }
    }

    private final int port;
    private final int environmentCode;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> invitations = new HashMap<>();
    private final Map<Integer, Endpoint> endpoints = new HashMap<>();
    private int nextEndpointId = 4200;
    private int nextCommandId = 1;
    private HttpServer server;

    /** @param environmentCode the environment digit the issued codes start with (the engine checks it) */
    public KeyServer(int port, int environmentCode) {
        this.port = port;
        this.environmentCode = environmentCode;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("key.server.port", DEFAULT_PORT);
        KeyServer server = new KeyServer(port, 4).start();
        System.out.println("Key server on http://127.0.0.1:" + server.port() + "/tsm; invitation " + server.issueInvitation());
    }

    public synchronized KeyServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tsm/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/tsm";
    }

    /** Issues a new invitation code of this server's environment. */
    public synchronized String issueInvitation() {
        StringBuilder code = new StringBuilder().append(Character.forDigit(environmentCode, 16));
        for (int i = 1; i < 16; i++) {
            if (i % 4 == 0) {
                code.append('-');
            }
            code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        String issued = code.toString().toUpperCase();
        invitations.put(issued, null);
        return issued;
    }

    /** Queues a key for an endpoint; it is installed on the endpoint's next update. */
    public synchronized void pushKey(int endpointId, String label, String cardNumber) {
        Endpoint endpoint = endpoints.get(endpointId);
        if (endpoint == null) {
            throw new IllegalArgumentException("No endpoint " + endpointId);
        }
        String oid = String.format("0A%04X", ++endpoint.keyCount);
        JsonObject command = updateCommand("APDU", installKey(oid, label, cardNumber));
        endpoint.pending.add(command);
        endpoint.onAcknowledged.put(command.get("commandId").getAsString(), () -> endpoint.keys.put(oid, label));
    }

    public synchronized Endpoint endpointByInvitation(String code) {
        return invitations.get(code);
    }

    public synchronized Endpoint endpoint(int id) {
        return endpoints.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().substring("/tsm/".length()).split("/");
        String method = exchange.getRequestMethod();
        int status = 404;
        String answer = "";
        synchronized (this) {
            try {
                if (path[0].equals("invitations") && method.equals("POST")) {
                    status = 200;
                    answer = issueInvitation();
                } else if (path[0].equals("setup") && method.equals("POST")) {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String code = request.get("invitationCode").getAsString();
                    Endpoint endpoint = path.length == 1 ? redeem(code) : invitations.get(code);
                    if (endpoint != null && (path.length == 1 || acknowledge(endpoint, endpoint.setup, path[1], request))) {
                        status = 200;
                        answer = next(endpoint.setup);
                    }
                } else if (path[0].equals("endpoints") && path.length >= 2 && endpoints.containsKey(Integer.parseInt(path[1]))) {
                    Endpoint endpoint = endpoints.get(Integer.parseInt(path[1]));
                    status = 200;
                    if (path.length == 3 && path[2].equals("keys") && method.equals("POST")) {
                        JsonObject key = JsonParser.parseString(body).getAsJsonObject();
                        pushKey(endpoint.id, key.get("label").getAsString(), key.get("cardNumber").getAsString());
                    } else if (path.length >= 3 && method.equals("PUT")) {
                        // the acknowledgement id ends with ":<command id>"
                        String ackId = path[path.length - 1];
                        if (!acknowledge(endpoint, endpoint.pending, ackId.substring(ackId.lastIndexOf(':') + 1),
                                JsonParser.parseString(body).getAsJsonObject())) {
                            status = 409;
                        }
                        answer = next(endpoint.pending);
                    } else if (path.length == 2 && method.equals("GET")) {
                        answer = next(endpoint.pending);
                    } else if (path.length == 2 && method.equals("DELETE")) {
                        JsonObject uninstall = updateCommand("UNINSTALL");
                        endpoint.pending.clear();
                        endpoint.pending.add(uninstall);
                        endpoint.onAcknowledged.put(uninstall.get("commandId").getAsString(), () -> {
                            endpoint.keys.clear();
                            endpoint.uninstalled = true;
                            endpoints.remove(endpoint.id);
                        });
                        answer = next(endpoint.pending);
                    } else {
                        status = 405;
                    }
                }
            } catch (RuntimeException e) {
                status = 400;
                answer = String.valueOf(e.getMessage());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Redeems an issued, unused code: a new endpoint whose setup personalizes it and installs a first key. */
    private Endpoint redeem(String code) {
        if (!invitations.containsKey(code) || invitations.get(code) != null) {
            return null;
        }
        Endpoint endpoint = new Endpoint(nextEndpointId++, code);
        invitations.put(code, endpoint);
        endpoints.put(endpoint.id, endpoint);
        String descriptor;
        try {
            descriptor = hex(new DERSequence(new ASN1Integer[] {new ASN1Integer(1), new ASN1Integer(endpoint.id),
                    new ASN1Integer(environmentCode)}).getEncoded());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String oid = "0A0001";
        JsonObject ake = new JsonObject();
        ake.addProperty("commandType", "AKE");
        ake.addProperty("commandId", String.valueOf(nextCommandId++));
        JsonArray apdus = new JsonArray();
        apdus.add(apdu(0xDA, 0xFF, 0x01, descriptor));
        apdus.add(installKey(oid, "Key 1", "1"));
        ake.add("commands", apdus);
        ake.addProperty("keepSession", false);
        endpoint.setup.add(ake);
        endpoint.onAcknowledged.put(ake.get("commandId").getAsString(), () -> {
            endpoint.personalized = true;
            endpoint.keys.put(oid, "Key 1");
        });
        return endpoint;
    }

    /** Takes the engine's acknowledgement of the command at the head of the endpoint's queue. */
    private boolean acknowledge(Endpoint endpoint, Queue<JsonObject> queue, String commandId, JsonObject ack) {
        JsonObject head = queue.peek();
        if (head == null || !head.get("commandId").getAsString().equals(commandId)) {
            return false;
        }
        queue.remove();
        Runnable done = endpoint.onAcknowledged.remove(commandId);
        if ("OK".equals(ack.has("commandStatus") ? ack.get("commandStatus").getAsString() : null) && done != null) {
            done.run();
        }
        return true;
    }

    private String next(Queue<JsonObject> queue) {
        JsonObject head = queue.peek();
        return head == null ? "" : gson.toJson(head);
    }

    private JsonObject updateCommand(String type, String... apdus) {
        JsonObject command = new JsonObject();
        command.addProperty("commandId", String.valueOf(nextCommandId++));
        command.addProperty("seosCommandType", type);
        JsonArray list = new JsonArray();
        for (String apdu : apdus) {
            list.add(apdu);
        }
        command.add("snmpApdus", list);
        return command;
    }

    /** The applet's create-key command: the key's id, then its label, card number, external id, readback URL. */
    private static String installKey(String oid, String label, String cardNumber) {
        StringBuilder data = new StringBuilder(lv(oid));
        for (String text : new String[] {label, cardNumber, "", ""}) {
            data.append(lv(hex(text.getBytes(StandardCharsets.UTF_8))));
        }
        return apdu(0xE0, 0, 0, data.toString());
    }

    private static String apdu(int ins, int p1, int p2, String data) {
        return String.format("80%02X%02X%02X", ins, p1, p2) + lv(data);
    }

    private static String lv(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
