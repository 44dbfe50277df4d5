// Replacement push server (stand-in for the push SDK's vendor server, which this project cannot
// reach). In-memory, on 127.0.0.1, port from the first argument or -Dpush.server.port (default
// 18431, the port src/main/assets/mce.properties names). Serves the /3.0 routes the SDK builds:
// registration, time zone, phone home, user/channel attributes, events, and /dla/1.0 locations
// near a point; /admin routes let a tester delete a user, forget a channel or set the phone-home
// frequency. See README.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServer {
    public static final int DEFAULT_PORT = 18431;

    /** A registered app install: its user, app key, device, push token and stored data. */
    public static class Channel {
        public final String id;
        public final String userId;
        public String appKey;
        public String deviceId;
        public String pushToken;
        public String timezone;
        public final JSONObject attributes = new JSONObject();
        public final List<JSONObject> events = new ArrayList<>();
        /** How many requests brought the events. */
        public int eventRequests;

        Channel(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private final int port;
    private HttpServer server;
    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, JSONObject> userAttributes = new HashMap<>();
    private final Set<String> deletedUsers = new HashSet<>();
    private long phoneHomeFrequencyHours;
    private final List<JSONObject> locations = new ArrayList<>();

    public PushServer(int port) throws IOException {
        this.port = port;
        listen();
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts listening; after stop, listens again with the state it held (a server back up). */
    public void start() throws IOException {
        if (server == null) {
            listen();
        }
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("push.server.port", DEFAULT_PORT);
        new PushServer(port).start();
        System.out.println("Push server on 127.0.0.1:" + port);
    }

    public synchronized Channel getChannel(String channelId) {
        return channels.get(channelId);
    }

    public synchronized int getChannelCount() {
        return channels.size();
    }

    public synchronized JSONObject getUserAttributes(String userId) {
        return userAttributes.get(userId);
    }

    /** The user is gone (a "forget me" request): phone home reports it deleted. */
    public synchronized void deleteUser(String userId) {
        deletedUsers.add(userId);
    }

    /** The channel is dropped: phone home reports it unknown. */
    public synchronized void forgetChannel(String channelId) {
        channels.remove(channelId);
    }

    public synchronized void setPhoneHomeFrequencyHours(long hours) {
        phoneHomeFrequencyHours = hours;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String body;
        try {
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String in = read(exchange.getRequestBody());
            Object[] answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, in);
            }
            code = (Integer) answer[0];
            body = answer[1] == null ? "" : answer[1].toString();
        } catch (JSONException e) {
            code = 400;
            body = JSONObject.quote(String.valueOf(e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Object[] answer(int code, Object body) {
        return new Object[]{code, body};
    }

    private Object[] route(String method, String[] p, String in) throws JSONException {
        // /dla/1.0/apps/{appKey}/locations
        if (p.length == 5 && p[0].equals("dla") && p[4].equals("locations")) {
            return findLocations(method, in);
        }
        // /3.0/registration/gcm/{appKey}
        if (p.length == 4 && p[0].equals("3.0") && p[1].equals("registration")) {
            JSONObject request = new JSONObject(in);
            return method.equals("POST") ? register(p[3], request) : method.equals("PUT") ? updateRegistration(p[3], request)
                    : answer(405, null);
        }
        // /3.0/apps/{appKey}/users/{userId}/...
        if (p.length >= 6 && p[0].equals("3.0") && p[1].equals("apps") && p[3].equals("users")) {
            String userId = p[4];
            if (p.length == 6 && p[5].equals("attributes")) {
                if (deletedUsers.contains(userId) || !hasUser(userId)) {
                    return answer(404, null);
                }
                JSONObject stored = userAttributes.get(userId);
                if (stored == null) {
                    stored = new JSONObject();
                    userAttributes.put(userId, stored);
                }
                return changeAttributes(method, stored, in);
            }
            if (p.length == 8 && p[5].equals("channels")) {
                Channel channel = channels.get(p[6]);
                if (p[7].equals("admin") && method.equals("GET")) {
                    return phoneHome(userId, p[6], channel);
                }
                if (channel == null || !channel.userId.equals(userId) || deletedUsers.contains(userId)) {
                    return answer(404, null);
                }
                switch (p[7]) {
                    case "timezoneId":
                        channel.timezone = new JSONObject(in).getString("timezoneId");
                        return answer(200, new JSONObject().put("timezoneId", channel.timezone));
                    case "attributes":
                        return changeAttributes(method, channel.attributes, in);
                    case "events":
                        JSONArray events = new JSONArray(in);
                        channel.eventRequests++;
                        for (int i = 0; i < events.length(); i++) {
                            channel.events.add(events.getJSONObject(i));
                        }
                        return answer(202, new JSONObject().put("received", events.length()));
                    default:
                        return answer(404, null);
                }
            }
        }
        // /admin/users/{userId}, /admin/channels/{channelId}, /admin/phoneHomeFrequencyHours
        if (p.length >= 2 && p[0].equals("admin")) {
            if (p.length == 3 && p[1].equals("users") && method.equals("DELETE")) {
                deleteUser(p[2]);
                return answer(204, null);
            } else if (p.length == 3 && p[1].equals("channels") && method.equals("DELETE")) {
                forgetChannel(p[2]);
                return answer(204, null);
            } else if (p.length == 2 && p[1].equals("phoneHomeFrequencyHours") && method.equals("PUT")) {
                setPhoneHomeFrequencyHours(Long.parseLong(in.trim()));
                return answer(204, null);
            }
        }
        return answer(404, null);
    }

    private boolean hasUser(String userId) {
        for (Channel channel : channels.values()) {
            if (channel.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** A new channel; its device's live user is kept unless the request asks to invalidate it. */
    private Object[] register(String appKey, JSONObject request) throws JSONException {
        String deviceId = request.optString("deviceId", null);
        String userId = null;
        if (!request.optBoolean("invalidateExistingUser", false)) {
            for (Channel channel : channels.values()) {
                if (deviceId != null && deviceId.equals(channel.deviceId) && !deletedUsers.contains(channel.userId)) {
                    userId = channel.userId;
                }
            }
        }
        Channel channel = new Channel(UUID.randomUUID().toString(), userId != null ? userId : UUID.randomUUID().toString());
        channel.appKey = appKey;
        channel.deviceId = deviceId;
        channel.pushToken = request.optString("pushToken", "");
        channels.put(channel.id, channel);
        return answer(201, new JSONObject().put("userId", channel.userId).put("channelId", channel.id));
    }

    private Object[] updateRegistration(String appKey, JSONObject request) throws JSONException {
        Channel channel = channels.get(request.optString("channelId"));
        if (channel == null || deletedUsers.contains(channel.userId)) {
            return answer(404, null);
        }
        channel.appKey = appKey;
        channel.pushToken = request.optString("pushToken", channel.pushToken);
        return answer(200, new JSONObject().put("userId", channel.userId).put("channelId", channel.id));
    }

    private Object[] phoneHome(String userId, String channelId, Channel channel) throws JSONException {
        JSONObject state = new JSONObject().put("userId", userId).put("channelId", channelId);
        if (channel == null || !channel.userId.equals(userId)) {
            return answer(200, state.put("channelState", "unknown"));
        }
        if (deletedUsers.contains(userId)) {
            return answer(200, state.put("userState", "deleted"));
        }
        return answer(200, state.put("channelState", "active").put("registrationState", "registered")
                .put("deviceToken", channel.pushToken).put("phoneHomeFrequencyHours", phoneHomeFrequencyHours));
    }

    /** PUT merges, POST replaces, DELETE removes the listed keys; an attribute without a key is refused (400). */
    private static Object[] changeAttributes(String method, JSONObject stored, String in) throws JSONException {
        JSONArray items = new JSONArray(in);
        if (method.equals("POST")) {
            for (String key : new ArrayList<>(toList(stored.names()))) {
                stored.remove(key);
            }
        }
        for (int i = 0; i < items.length(); i++) {
            if (method.equals("DELETE")) {
                stored.remove(items.getString(i));
            } else {
                JSONObject attribute = items.getJSONObject(i);
                if (attribute.getString("key").isEmpty()) {
                    throw new JSONException("An attribute needs a key");
                }
                stored.put(attribute.getString("key"), attribute.get("value"));
            }
        }
        return answer(200, stored);
    }

    private static List<String> toList(JSONArray names) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            list.add(names.getString(i));
        }
        return list;
    }

    // Locations: the SDK's location sync. Locations are events' subjects too: the SDK reports
    // enter/exit/dwell of one as a "location" event on the events route.

    /** A location apps are handed: a geofence of this radius (metres) and dwell time (seconds). */
    public synchronized void addLocation(String id, double latitude, double longitude, int radius, int dwellTime) throws JSONException {
        locations.add(new JSONObject().put("id", id).put("latitude", latitude).put("longitude", longitude)
                .put("radius", radius).put("dwellTime", dwellTime));
    }

    /** POST {latitude, longitude, radius}: the locations whose centre lies within radius metres. */
    private Object[] findLocations(String method, String in) throws JSONException {
        if (!method.equals("POST")) {
            return answer(405, null);
        }
        JSONObject query = new JSONObject(in);
        JSONArray found = new JSONArray();
        for (JSONObject location : locations) {
            if (distance(query.getDouble("latitude"), query.getDouble("longitude"), location.getDouble("latitude"),
                    location.getDouble("longitude")) <= query.getDouble("radius")) {
                found.put(location);
            }
        }
        return answer(200, new JSONObject().put("locations", found));
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
