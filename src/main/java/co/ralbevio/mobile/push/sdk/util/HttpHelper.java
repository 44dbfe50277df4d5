/*
 * Sends one HTTP request per call over HttpURLConnection and returns the status code, reason
 * phrase, body text and Retry-After header as a Response. Each call opens and disconnects its own
 * connection, so calls share no state. Only I/O failures throw. Error statuses come back as
 * ordinary Responses, and callers such as RegistrationManager judge success from the code.
 */
package co.ralbevio.mobile.push.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the push server with JSON bodies.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Applied to both connecting and reading, so either step can wait up to 30 s before an
     * IOException.
     */
    private static final int TIMEOUT_MS = 30000;

    public static Response get(String url) throws IOException {
        return send("GET", url, null);
    }

    public static Response post(String url, String json) throws IOException {
        return send("POST", url, json);
    }

    public static Response put(String url, String json) throws IOException {
        return send("PUT", url, json);
    }

    /**
     * DELETE also carries the JSON body when it is not null, just as POST and PUT do.
     */
    public static Response delete(String url, String json) throws IOException {
        return send("DELETE", url, json);
    }

    private static Response send(String method, String url, String json) throws IOException {
        Logger.d(TAG, method + " " + url);
        // openConnection does not connect yet. The settings below must be made before the body is
        // written or the code is read, because HttpURLConnection rejects them after the connection
        // is made.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // A null json means no body and no Content-Type header, as for GET.
            if (json != null) {
                // Content-Length is the UTF-8 byte count, not the character count; é counts as 2.
                // Fixed-length streaming sends the body without buffering it, and it must be set
                // before getOutputStream.
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // For 4xx and 5xx codes getInputStream would throw, so the body is read from the error
            // stream. That stream can be null when the server sent no body, and the body is then
            // the empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String message = in == null ? "" : read(in);
            // Of all the headers, only Retry-After is kept; Response has no way to return any
            // other.
            return new Response(code, connection.getResponseMessage(), message, connection.getHeaderField("Retry-After"));
        } finally {
            // Runs after success and failure alike, once the body has been read in full.
            connection.disconnect();
        }
    }

    /**
     * Reads until read returns -1 or 0, then decodes all the bytes as UTF-8 at the end, so a
     * multi-byte character split across two 4096-byte chunks still decodes. try-with-resources
     * closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Immutable result of one request. responseMessage is the body and httpResponseMessage is the
     * reason phrase of the status line, e.g. OK for 200.
     */
    public static class Response {
        private final int httpResponseCode;
        private final String httpResponseMessage;
        private final String responseMessage;
        private final String retryAfter;

        public Response(int httpResponseCode, String httpResponseMessage, String responseMessage, String retryAfter) {
            this.httpResponseCode = httpResponseCode;
            this.httpResponseMessage = httpResponseMessage;
            this.responseMessage = responseMessage;
            this.retryAfter = retryAfter;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        public String getHttpResponseMessage() {
            return httpResponseMessage;
        }

        /** The response body. */
        public String getResponseMessage() {
            return responseMessage;
        }

        public String getHttpResponseHeaderValue(String name) {
            // The name match ignores case, so retry-after also matches; any other name gives null.
            return "Retry-After".equalsIgnoreCase(name) ? retryAfter : null;
        }

        @Override
        public String toString() {
            // Includes the full body, so logging a failed response also logs what the server sent
            // back.
            return "Response{" + httpResponseCode + " " + httpResponseMessage + ": " + responseMessage + "}";
        }
    }
}
