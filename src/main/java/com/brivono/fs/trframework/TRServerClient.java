/*
 * Talks to the sync server with blocking OkHttp calls on the calling thread and writes each reply
 * straight into TRCoreDatabase. Each call returns null on success or a TRError describing the
 * failure. Every call after authorize sends the authorization id that authorize stored. Failing
 * HTTP statuses and caught I/O or JSON exceptions all pass through the two errorOf overloads,
 * which decide the error kind.
 */
package com.brivono.fs.trframework;

import android.util.Base64;
import android.util.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The framework's calls to its sync server, whose base URL is the database's "dns" value:
 * POST {base}/authorize with {"AuthCode", "PhonePublicKey"} gives the phone's authorization
 * (AuthorizationId, EncryptionKey, KpinToken as Base64, SerialNumber, ServerApiVersion);
 * POST {base}/credentials with the Authorization-Id header (and Sync-Token once known) gives the
 * credential-sync JSON TRCoreDatabase imports. An install reports a lock with POST {base}/inventory,
 * assigns it to its owner with POST {base}/assignments and confirms with POST
 * {base}/assignments/confirm (each with the Authorization-Id header and a JSON body naming the
 * lock's SerialNumber). Tracking records and debug logs go to POST {base}/tracking and {base}/logs
 * as {"Records": [...]}. POST {base}/owners gives {"Owners": [{Id, Name, SystemCode, Description,
 * DeviceNames: [...]}]}, which replaces the stored owners' device names. Errors come back as TRError.
 */
final class TRServerClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final TRCoreDatabase db;
    private final OkHttpClient http;

    TRServerClient(TRCoreDatabase db) {
        this.db = db;
        // The timeout is read from the database only once, here, so a later change to the sync
        // timeout affects only clients built afterwards. OkHttp's call timeout bounds the whole
        // call, from connecting through reading the response body.
        this.http = new OkHttpClient.Builder().callTimeout(db.getSyncTimeout(), TimeUnit.MILLISECONDS).build();
    }

    /** Sends the auth code and the phone's public key; stores the authorization the server gives. */
    TRError authorize(String authCode, byte[] phonePublicKey) {
        JSONObject body = new JSONObject();
        JsonUtils.put(body, "AuthCode", authCode);
        // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the JSON string.
        JsonUtils.put(body, "PhonePublicKey", Base64.encodeToString(phonePublicKey, Base64.NO_WRAP));
        Request request = new Request.Builder().url(db.getDns() + "/authorize").post(RequestBody.create(body.toString(), JSON)).build();
        // try-with-resources closes the response and its body on every path, including early error
        // returns.
        try (Response response = http.newCall(request).execute()) {
            TRError error = errorOf(response);
            if (error != null) return error;
            JSONObject json = new JSONObject(response.body().string());
            db.setAuthorizationId(JsonUtils.getBytes(json, "AuthorizationId"));
            db.setEncryptionKey(JsonUtils.getBytes(json, "EncryptionKey"));
            db.setKpinToken(JsonUtils.getBytes(json, "KpinToken"));
            db.setSerialNumber(JsonUtils.getLong(json, "SerialNumber"));
            db.setServerApiVersion(JsonUtils.getInt(json, "ServerApiVersion"));
            return null;
        } catch (IOException | JSONException e) {
            return errorOf(e);
        }
    }

    /** Fetches the credentials, permissions and environment keys and replaces the stored ones. */
    TRError syncCredentials() {
        Request.Builder request = new Request.Builder().url(db.getDns() + "/credentials")
                .header("Authorization-Id", Base64.encodeToString(db.getAuthorizationId(), Base64.NO_WRAP))
                .post(RequestBody.create("{}", JSON));
        String syncToken = db.getSyncToken();
        // The first sync sends no Sync-Token; each later sync sends the token that the previous
        // successful reply carried.
        if (syncToken != null) request.header("Sync-Token", syncToken);
        try (Response response = http.newCall(request.build()).execute()) {
            TRError error = errorOf(response);
            if (error != null) return error;
            // The body is streamed into the import through a JsonReader instead of being read
            // whole into memory.
            db.bulkInsertCookiesFromJsonReader(new JsonReader(response.body().charStream()));
            String newToken = response.header("Sync-Token");
            // A reply without the header keeps the stored token. The sync time below is set only
            // once the import has returned.
            if (newToken != null) db.setSyncToken(newToken);
            db.setLastCredentialSyncTime(System.currentTimeMillis());
            return null;
        } catch (IOException e) {
            return errorOf(e);
        }
    }

    /** Fetches the owners and their device names; each owner's stored names are replaced. */
    TRError syncOwners() {
        Request request = new Request.Builder().url(db.getDns() + "/owners")
                .header("Authorization-Id", Base64.encodeToString(db.getAuthorizationId(), Base64.NO_WRAP))
                .post(RequestBody.create("{}", JSON)).build();
        try (Response response = http.newCall(request).execute()) {
            TRError error = errorOf(response);
            if (error != null) return error;
            JSONObject json = new JSONObject(response.body().string());
            // For each owner, in reply order, this upserts the owner row, deletes its stored
            // device names, then inserts the names sent. Each listed owner therefore ends with
            // exactly the names in the reply. Owners missing from the reply are not touched.
            for (JSONObject owner : JsonUtils.toObjectList(JsonUtils.getJsonArray(json, "Owners"))) {
                TROwnerRecord record = TROwnerRecord.fromServerJson(owner);
                db.insertOrUpdate(TROwnerRecord.class, record);
                db.deleteDeviceNamesForOwner(record.getId());
                for (JSONObject name : JsonUtils.toObjectList(JsonUtils.getJsonArray(owner, "DeviceNames"))) {
                    db.insert(TRDeviceNameRecord.class, TRDeviceNameRecord.fromServerJson(name, record.getId()));
                }
            }
            // Runs once, after every owner and device name has been written.
            db.updateCookieOwners();
            return null;
        } catch (IOException | JSONException e) {
            return errorOf(e);
        }
    }

    /** Posts one install step to the server. */
    TRError post(String path, JSONObject body) {
        Request request = new Request.Builder().url(db.getDns() + path)
                .header("Authorization-Id", Base64.encodeToString(db.getAuthorizationId(), Base64.NO_WRAP))
                .post(RequestBody.create(body.toString(), JSON)).build();
        try (Response response = http.newCall(request).execute()) {
            // Install steps use only the status; any reply body is discarded.
            return errorOf(response);
        } catch (IOException e) {
            return errorOf(e);
        }
    }

    private static TRError errorOf(Response response) {
        // Any 2xx status counts as success. 401 and 403 mean the authorization was refused. Every
        // other status, such as 404 or 500, becomes a server error with the code in its message.
        if (response.isSuccessful()) return null;
        if (response.code() == 401 || response.code() == 403) {
            return new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, "The server refused the authorization (" + response.code() + ")");
        }
        return new TRError(TRFrameworkError.TRFrameworkErrorServerError, "Server answered " + response.code());
    }

    private static TRError errorOf(Exception e) {
        // OkHttp reports an expired call timeout as InterruptedIOException, and
        // SocketTimeoutException is a subclass of it, so both become ServerTimeout. Other
        // exceptions, JSONException included, become ServerError. A null message becomes the text
        // "null".
        TRFrameworkError kind = e instanceof InterruptedIOException ? TRFrameworkError.TRFrameworkErrorServerTimeout : TRFrameworkError.TRFrameworkErrorServerError;
        return new TRError(kind, String.valueOf(e.getMessage()));
    }
}
