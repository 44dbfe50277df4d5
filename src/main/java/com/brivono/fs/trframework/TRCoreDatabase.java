/*
 * Stores and retrieves the local state of a framework built on an encrypted SQLite database:
 * configuration values, credential cookies with their metadata, owners, devices and time slots,
 * firmware sets, tracking and beacon events, and debug logs. Nearly every typed getter and setter
 * passes through one group of private config helpers, which read or upsert a TRConfig row keyed by
 * name and fall back to a default when the row is absent. Secret values (kpin token, phone key
 * pair, sync token) are encrypted with a device storage key and a fresh IV that is stored next to
 * the ciphertext. Cookie queries choose rows by legacy type or protobuf type columns, and the
 * "active" lookups prefer the protobuf row and fall back to the legacy one. The schema is
 * described three times, in getTablesForVersion, handleUpgrade's add/drop steps and getVersion,
 * and all three must move together when the version changes.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

final class TRCoreDatabase extends TRBaseDatabase
{
    /**
     * Lazily loaded copy of the serial_number config value, used by getCachedSerialNumber for log
     * records; setSerialNumber sets it to null so the next read goes back to the database.
     */
    private Long serialNumberCache;
    /**
     * Lazily loaded copy of the debug_logging_enabled flag; null means not read yet.
     * setDebugLoggingEnabled updates it together with the stored value.
     */
    private Boolean debugLoggingEnabled;

    public TRCoreDatabase()
    {
    }

    /**
     * Opens the shared database using the given password, with this class as the concrete type;
     * getInstance casts the shared instance back to this class.
     */
    static TRError initializeWithPassword(Context context, String password)
    {
        return TRBaseDatabase.initializeDatabaseWithPassword(context, TRCoreDatabase.class, password);
    }

    /**
     * Same as initializeWithPassword but without a caller-supplied password; both pass this class
     * so the base creates a TRCoreDatabase.
     */
    static TRError initialize(Context context)
    {
        return TRBaseDatabase.initializeDatabase(context, TRCoreDatabase.class);
    }

    final boolean isDefaultFilterByPermission()
    {
        return getConfigBooleanOrDefault("default_filter_by_permission", true);
    }

    /**
     * Returns a nullable Boolean: the stored value when a row exists, otherwise the request
     * default; setIncludeOwnerPermissions(null) deletes the row so this falls back to that default
     * again.
     */
    final Boolean getIncludeOwnerPermissions()
    {
        return getConfigBooleanObject("include_owner_permissions", TRDiscoveryRequest.DEFAULT_INCLUDE_OWNER_PERMISSIONS);
    }

    /**
     * Float settings are written through setConfigDouble and read back as float through
     * getConfigFloatOrDefault, so precision beyond float is lost on read.
     */
    final float getDefaultIntentToOpenRssi()
    {
        return getConfigFloatOrDefault("default_intent_to_open_rssi", -60.0f);
    }

    final float getDefaultIntentToOpenTime()
    {
        return getConfigFloatOrDefault("default_intent_to_open_time", 1.0f);
    }

    final float getDefaultOutOfRangeTimeout()
    {
        return getConfigFloatOrDefault("default_out_of_range_timeout", 10.0f);
    }

    final float getDefaultRssiAvgParam()
    {
        return getConfigFloatOrDefault("default_rssi_avg_param", 0.75f);
    }

    /**
     * Builds one parameterized DELETE for the batch, e.g. three records give "id IN (?,?,?)" with
     * their ids as arguments; callers keep batches at 100 or fewer so each statement has a bounded
     * number of placeholders.
     */
    private void deleteBeaconRecords(ArrayList<TRBeaconRecord> records)
    {
        StringBuilder whereClause = new StringBuilder("id IN (");
        String[] whereArguments = new String[records.size()];

        for(int i = 0; i < records.size(); i++)
        {
            whereClause.append("?");
            whereArguments[i] = records.get(i).getId().toString();
            if(i < records.size() - 1)
            {
                whereClause.append(",");
            }
        }

        whereClause.append(")");

        deleteWhere("tr_beacon", whereClause.toString(), whereArguments);
    }

    /**
     * Consumes the caller's list: records are removed from the front in groups of up to 100 and
     * deleted per group, so 250 records give deletes of 100, 100 and 50 and the list is empty
     * afterwards. An empty list issues no delete.
     */
    final void deleteBeaconRecordsInBatches(ArrayList<TRBeaconRecord> beaconList)
    {
        while(beaconList.size() > 0)
        {
            ArrayList<TRBeaconRecord> batch = new ArrayList<>();

            for (int i = 0; i < 100 && beaconList.size() > 0; i++)
            {
                batch.add(beaconList.remove(0));
            }
            if (batch.size() > 0)
            {
                deleteBeaconRecords(batch);
            }
        }
    }

    /**
     * Same placeholder-building scheme as deleteBeaconRecords, against the debug log table.
     */
    private void deleteDebugLogRecords(ArrayList<TRDebugLogRecord> records)
    {
        StringBuilder whereClause = new StringBuilder("id IN (");
        String[] whereArguments = new String[records.size()];

        for(int i = 0; i < records.size(); i++)
        {
            whereClause.append("?");
            whereArguments[i] = records.get(i).getId().toString();
            if(i < records.size() - 1)
            {
                whereClause.append(",");
            }
        }

        whereClause.append(")");

        deleteWhere("tr_debug_log", whereClause.toString(), whereArguments);
    }

    /**
     * Drains the passed list in groups of up to 100 debug logs per DELETE; the caller's list ends
     * empty.
     */
    final void deleteDebugLogRecordsInBatches(ArrayList<TRDebugLogRecord> debugLogRecordList)
    {
        while(debugLogRecordList.size() > 0)
        {
            ArrayList<TRDebugLogRecord> batch = new ArrayList<>();

            for (int i = 0; i < 100 && debugLogRecordList.size() > 0; i++)
            {
                batch.add(debugLogRecordList.remove(0));
            }
            if (batch.size() > 0)
            {
                deleteDebugLogRecords(batch);
            }
        }
    }

    /**
     * Same placeholder-building scheme, against the remote programming completion table.
     */
    private void deleteRemoteProgrammingCompletions(ArrayList<RemoteProgrammingCompletion> records)
    {
        StringBuilder whereClause = new StringBuilder("id IN (");
        String[] whereArguments = new String[records.size()];

        for(int i = 0; i < records.size(); i++)
        {
            whereClause.append("?");
            whereArguments[i] = records.get(i).getId().toString();
            if(i < records.size() - 1)
            {
                whereClause.append(",");
            }
        }

        whereClause.append(")");

        deleteWhere("tr_remote_programming_completion", whereClause.toString(), whereArguments);
    }

    /**
     * Drains the passed list in groups of up to 100 completion records per DELETE; the caller's
     * list ends empty.
     */
    final void deleteRemoteProgrammingCompletionsInBatches(ArrayList<RemoteProgrammingCompletion> records)
    {
        while (records.size() > 0)
        {
            ArrayList<RemoteProgrammingCompletion> batch = new ArrayList<>();

            for (int i = 0; i < 100 && records.size() > 0; i++)
            {
                batch.add(records.remove(0));
            }
            if (batch.size() > 0)
            {
                deleteRemoteProgrammingCompletions(batch);
            }
        }
    }

    /**
     * Same placeholder-building scheme, against the tracking table.
     */
    private void deleteTrackingRecords(ArrayList<TRTrackingRecord> records)
    {
        StringBuilder whereClause = new StringBuilder("id IN (");
        String[] whereArguments = new String[records.size()];

        for(int i = 0; i < records.size(); i++)
        {
            whereClause.append("?");
            whereArguments[i] = records.get(i).getId().toString();
            if(i < records.size() - 1)
            {
                whereClause.append(",");
            }
        }

        whereClause.append(")");

        deleteWhere("tr_tracking", whereClause.toString(), whereArguments);
    }

    /**
     * Drains the passed list in groups of up to 100 tracking records per DELETE; the caller's list
     * ends empty.
     */
    final void deleteTrackingRecordsInBatches(ArrayList<TRTrackingRecord> tracking)
    {
        while(tracking.size() > 0)
        {
            ArrayList<TRTrackingRecord> batch = new ArrayList<>();

            for (int i = 0; i < 100 && tracking.size() > 0; i++)
            {
                batch.add(tracking.remove(0));
            }
            if (batch.size() > 0)
            {
                deleteTrackingRecords(batch);
            }
        }
    }

    final int getInvalidFrameAckLimit() {
        return getConfigIntOrDefault("invalid_frame_ack_limit", 2);
    }

    void setInvalidFrameAckLimit(int limit)
    {
        setConfigInt("invalid_frame_ack_limit", limit);
    }

    /**
     * Reading is gated by isPinReleaseShackleAllowed: without that permission an empty string is
     * returned whatever is stored, and with it the stored value or a built-in default.
     */
    final String getInventoryDns()
    {
        if(isPinReleaseShackleAllowed())
        {
            return getConfigStringOrDefault("inventory_dns", "stock-service.example");
        }
        return "";
    }

    /**
     * Writes are dropped when isPinReleaseShackleAllowed is false, so the stored value only
     * changes while the active cookie grants the option.
     */
    final void setInventoryDns(String dns)
    {
        if(isPinReleaseShackleAllowed())
        {
            setConfigValue("inventory_dns", dns);
        }
    }

    final String getDns()
    {
        return getConfigString("dns");
    }

    final void setDns(String dns)
    {
        setConfigValue("dns", dns);
    }

    /**
     * Stored as a plain config blob, unlike the kpin token and phone keys, which go through
     * CryptoUtils before storage.
     */
    final byte[] getEncryptionKey()
    {
        return getConfigBytes("encryption_key");
    }

    final void setEncryptionKey(byte[] key)
    {
        setConfigBytes("encryption_key", key);
    }

    final byte[] getAuthorizationId()
    {
        return getConfigBytes("authorization_id");
    }

    final void setAuthorizationId(byte[] id)
    {
        setConfigBytes("authorization_id", id);
    }

    /**
     * Takes the IV from the legacy type-1 cookie blob: 16 bytes starting at offset 8, i.e. bytes 8
     * through 23. A blob of 24 bytes or fewer, or no such cookie, yields null.
     */
    final byte[] getBeaconKeyIv()
    {
        byte[] cookieData = getCookieDataByType(1);
        if(cookieData != null && cookieData.length > 24)
        {
            byte[] iv = new byte[16];
            ByteUtils2.copyBytes(cookieData, 8, iv, 0, iv.length);
            return iv;
        }
        return null;
    }

    /**
     * Decrypts the stored token with the device storage key and the IV saved next to it; null when
     * any of the three is missing or when decrypt returns null.
     */
    final byte[] getKpinToken()
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        byte[] iv           = getConfigBytes("kpin_token_iv");
        byte[] token        = getConfigBytes("kpin_token");

        if(encryptionKey != null && iv != null && token != null)
        {
            return CryptoUtils.decrypt(encryptionKey, iv, token, true);
        }

        return null;
    }

    /**
     * Generates a new IV sized from the storage key length on every write and stores ciphertext
     * and IV under separate keys; nothing is written if there is no storage key, no IV or a null
     * token.
     */
    final void setKpinToken(byte[] token)
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        if(encryptionKey != null)
        {
            byte[] iv = CryptoUtils.generateIv(encryptionKey.length);
            if(iv != null && token != null)
            {
                setConfigBytes("kpin_token", CryptoUtils.encrypt(encryptionKey, iv, token));
                setConfigBytes("kpin_token_iv", iv);
            }
        }
    }

    // A 12-byte token is prefixed with the 4-byte serial number to fill 16 bytes
    final byte[] getPaddedKpinToken(long serialNumber)
    {
        // Returns null when no token is stored; otherwise a 16-byte array where unfilled bytes
        // stay zero.
        byte[] token = getKpinToken();
        if(token == null)
        {
            return null;
        }

        byte[] result = new byte[16];
        int offset;
        // For a 12-byte token, bytes 0 to 3 hold the serial number and bytes 4 to 15 the token;
        // any other length is copied from offset 0, so a 16-byte token fills the array as is.
        if(token.length == 12)
        {
            ByteUtils2.writeUInt32(1, result, 0, serialNumber);
            offset = 4;
        }
        else
        {
            offset = 0;
        }
        ByteUtils2.copyBytes(token, 0, result, offset, token.length);
        return result;
    }

    final long getSerialNumber() {
        return getConfigLong("serial_number");
    }

    /**
     * Clears the cached value first so log records written after this call pick up the new serial
     * number.
     */
    final void setSerialNumber(long serialNumber)
    {
        serialNumberCache = null;
        setConfigLong("serial_number", serialNumber);
    }

    /**
     * Reads the system code from the active credential cookie: protobuf cookies must parse to a
     * KeyIdentityCredential, legacy cookies supply a 32-bit value read at offset 8 of their data.
     * Any other case, including no cookie, returns 0.
     */
    final long getSystemCodeNumber()
    {
        TRCookie activeCookie = getActiveCredentialCookie();
        if(activeCookie != null)
        {
            if (activeCookie.isProtobuf()) {
                Object message = CredentialFactory.parse(activeCookie);
                if (message instanceof NextGenCredential.KeyIdentityCredential) {
                    return ByteUtils2.toLong(((NextGenCredential.KeyIdentityCredential) message).getSystemCode());
                }
            }
            else
            {
                byte[] data = activeCookie.getData();
                if(data != null)
                {
                    return ByteUtils2.readUInt32(1, data, 8);
                }
            }
        }

        return 0;
    }

    final String getSystemCodeHex()
    {
        long systemCode = getSystemCodeNumber();
        // Zero is treated as "no system code" and maps to null; otherwise the value is upper-case
        // hex padded to eight digits, e.g. 0x1A2B gives "00001A2B", the same form
        // getOwnerIdBySystemCode uses to match owner rows.
        return systemCode != 0 ? String.format(Locale.US, "%08X", systemCode) : null;
    }

    private boolean hasConfigCookie()
    {
        // Counts rows in the same two categories getActiveCookie looks for (protobuf_type 2 or
        // legacy type 1); queryInt's fallback of -1 makes a failed query count as no cookie.
        String query = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d OR %s = %d;", "tr_cookie", "type", 1, "protobuf_type", 2);
        return queryInt(query, -1) > 0;
    }

    /**
     * True only while the current wall-clock time lies inside the active cookie's start and end
     * times, both ends inclusive; no active cookie gives false.
     */
    private boolean isConfigCookieUpdatedForToday()
    {
        TRCookie checkCookie = getActiveCookie();
        if(checkCookie != null)
        {
            long start = checkCookie.getStartTime();
            long end = checkCookie.getEndTime();
            long utcNow = System.currentTimeMillis();

            Log2.debug(TRCoreDatabase.class, "isConfigCookieUpdatedForToday", "CookieStart: " + DateHelper.formatTimestamp(start) + ", CookieEnd: " + DateHelper.formatTimestamp(end) + ", UTCNow: " + DateHelper.formatTimestamp(utcNow));

            return (utcNow >= start && utcNow <= end);
        }
        return false;
    }

    /**
     * Both checks must pass: a matching cookie row exists, and the active cookie's validity window
     * covers now.
     */
    final boolean hasCurrentConfigCookie()
    {
        return hasConfigCookie() && isConfigCookieUpdatedForToday();
    }

    final long getLastCredentialSyncTime()
    {
        return getConfigLong("last_credential_sync_time");
    }

    final void setLastCredentialSyncTime(long time)
    {
        setConfigLong("last_credential_sync_time", time);
    }

    final void setLastAutoSyncTime(long time)
    {
        setConfigLong("last_auto_sync_time", time);
    }

    /**
     * Looks up the owner row whose system_code text equals the active credential's hex system
     * code; null when there is no system code or no matching owner. Photos are not loaded here,
     * unlike getOwnerByName.
     */
    final TROwner getOwner()
    {
        String systemCode = getSystemCodeHex();
        if(systemCode == null)
        {
            return null;
        }

        String whereArgs[] = {systemCode};
        // The match is a plain text comparison, so owner rows must store the code in the same
        // eight-digit upper-case form produced by getSystemCodeHex.
        TROwnerRecord ownerRecord = selectOne(TROwnerRecord.class, "system_code = ?", whereArgs, null);
        return ownerRecord != null ? new TROwner(ownerRecord) : null;
    }

    final int getNoDeviceOnScanSyncDelay()
    {
        return getConfigIntOrDefault("no_device_on_scan_sync_delay", 10);
    }

    final int getNumBackReads() {
        return getConfigInt("num_back_reads");
    }

    final String getPendingUserPin() {
        return getConfigString("pending_user_pin");
    }

    final void setPendingUserPin(String pin)
    {
        setConfigValue("pending_user_pin", pin);
    }

    /**
     * Same decrypt path as getKpinToken, with its own ciphertext and IV keys.
     */
    final byte[] getPhonePrivateKey()
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        byte[] iv           = getConfigBytes("phone_private_iv_key");
        byte[] key          = getConfigBytes("phone_private_key");

        if(encryptionKey != null && iv != null && key != null)
        {
            return CryptoUtils.decrypt(encryptionKey, iv, key, true);
        }

        return null;
    }

    /**
     * Same encrypt-and-store path as setKpinToken; a fresh IV is created per write.
     */
    final void setPhonePrivateKey(byte[] key)
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        if(encryptionKey != null)
        {
            byte[] iv = CryptoUtils.generateIv(encryptionKey.length);
            if(iv != null && key != null)
            {
                setConfigBytes("phone_private_key", CryptoUtils.encrypt(encryptionKey, iv, key));
                setConfigBytes("phone_private_iv_key", iv);
            }
        }
    }

    /**
     * Same decrypt path as getKpinToken, for the public key's ciphertext and IV keys.
     */
    final byte[] getPhonePublicKey()
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        byte[] iv           = getConfigBytes("phone_public_iv_key");
        byte[] key          = getConfigBytes("phone_public_key");

        if(encryptionKey != null && iv != null && key != null)
        {
            return CryptoUtils.decrypt(encryptionKey, iv, key, true);
        }

        return null;
    }

    /**
     * Same encrypt-and-store path as setKpinToken, for the public key.
     */
    final void setPhonePublicKey(byte[] key)
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        if(encryptionKey != null)
        {
            byte[] iv = CryptoUtils.generateIv(encryptionKey.length);
            if(iv != null && key != null)
            {
                setConfigBytes("phone_public_key", CryptoUtils.encrypt(encryptionKey, iv, key));
                setConfigBytes("phone_public_iv_key", iv);
            }
        }
    }

    final int getServerApiVersion(){
        return getConfigIntOrDefault("server_api_version", 0);
    }

    /**
     * Returns logs whose upload_state is 1, the value markAllDebugLogsPending sets and
     * getPendingDebugLogCount counts, oldest first and capped at limit rows.
     */
    final ArrayList<TRDebugLogRecord> getDebugLogsByUploadState(int limit)
    {
        String sort = String.format(Locale.US, "%s ASC", "timestamp"); // oldest first
        String whereArguments[] = {String.valueOf(1)};
        return select(TRDebugLogRecord.class, "upload_state = ?", whereArguments, sort, String.valueOf(limit));
    }

    final long getSyncTimeout()
    {
        return getConfigLongOrDefault("sync_timeout", 60000L);
    }

    /**
     * Returns all tracking rows with no filter, oldest key_timestamp first, capped at limit;
     * deleteTrackingRecordsInBatches removes them by id.
     */
    final ArrayList<TRTrackingRecord> getTrackingRecords(int limit)
    {
        String sort = String.format(Locale.US, "%s ASC", "key_timestamp"); // oldest first
        return select(TRTrackingRecord.class, null, null, sort, String.valueOf(limit));
    }

    /**
     * The token is kept as raw bytes: setSyncToken converts the hex string to bytes before
     * encrypting, and this method converts the decrypted bytes back to hex.
     */
    final String getSyncToken()
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        byte[] iv           = getConfigBytes("sync_token_iv");
        byte[] token        = getConfigBytes("sync_token");

        if(encryptionKey != null && iv != null && token != null)
        {
            byte[] decrypted = CryptoUtils.decrypt(encryptionKey, iv, token, true);
            if(decrypted != null)
            {
                return HexUtils2.toHex(decrypted);
            }
        }

        return null;
    }

    /**
     * Nothing is stored when the storage key is missing or when the token cannot be converted from
     * hex to bytes.
     */
    final void setSyncToken(String token)
    {
        byte[] encryptionKey = CryptoUtils.getStorageKey(getContext());
        if(encryptionKey != null)
        {
            byte[] iv = CryptoUtils.generateIv(encryptionKey.length);
            byte[] data = HexUtils2.fromHex(token);
            if(iv != null && data != null)
            {
                setConfigBytes("sync_token", CryptoUtils.encrypt(encryptionKey, iv, data));
                setConfigBytes("sync_token_iv", iv);
            }
        }
    }

    final void setNumBackReads(int numBackReads) {
        setConfigInt("num_back_reads", numBackReads);
    }

    /**
     * Reads the data blob of the type-51 cookie for the given system code; blobs of 33 bytes or
     * fewer, or no row, give null, otherwise a sub-range from offset 15 is returned.
     */
    final byte[] getCookieDataBySystemCode(long systemCode)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d AND %s = %d;",
                "data",
                "tr_cookie",
                "type",
                51,
                "system_code",
                systemCode);

        byte[] bytes = queryBlob(query, (byte[])null);
        if(bytes != null && bytes.length > 33)
        {
            return ByteUtils2.subArray(bytes, 15, 18);
        }
        return null;
    }

    /**
     * Returns the data of the first row of the given legacy type, or null when there is none.
     */
    final byte[] getCookieDataByType(int type)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", "data", "tr_cookie", "type", type);
        return queryBlob(query, (byte[])null);
    }

    /**
     * Same lookup as getCookieDataByType but keyed on the protobuf_type column, using the enum's
     * protobuf number.
     */
    final byte[] getCookieDataByCredentialType(NextGenCredential.CredentialType type)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", "data", "tr_cookie", "protobuf_type", type.getNumber());
        return queryBlob(query, (byte[])null);
    }

    final void setDefaultUpdateFrequency(float frequency)
    {
        setConfigDouble("default_update_frequencey", (double) frequency);
    }

    /**
     * True when at least one legacy type-52 or any protobuf_type-5 cookie exists, whatever its
     * auth type.
     */
    final boolean hasTrackingCookie()
    {
        String whereClause = String.format(Locale.US, "%s = %d OR %s = %d",
                "type",
                52,
                "protobuf_type",
                5);
        return countRows("tr_cookie", whereClause, null) > 0;
    }

    /**
     * Counts the same rows getCookiesByAuthType53 pages through: legacy type 52, or protobuf_type
     * 5 with auth type 53.
     */
    final int getKeyCookieCount()
    {
        String whereClause = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)", "type", "protobuf_type", "protobuf_auth_type");
        return countRows("tr_cookie", whereClause, new String[]{String.valueOf(52), String.valueOf(5), String.valueOf(53)});
    }

    /**
     * Counts type 49 or 51 cookies for the given system code. For a zero code no condition or
     * argument is added, so the count runs with an empty clause and an empty argument array.
     */
    synchronized boolean hasSystemAuthCookie(long systemCode)
    {
        Log2.debug(TRCoreDatabase.class, "hasSystemAuthCookie", "SystemCode: " + Long.toHexString(systemCode));

        ArrayList<String> argList = new ArrayList<>();
        StringBuilder whereClause = new StringBuilder();
        if(systemCode != 0)
        {
            whereClause.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "system_code", "type"));
            argList.add(String.valueOf(systemCode));
            argList.add(String.valueOf(49));
            argList.add(String.valueOf(51));
        }

        String[] args = new String[argList.size()];
        for(int i = 0; i < argList.size(); i++)
        {
            args[i] = argList.get(i);
        }

        Log2.debug(TRCoreDatabase.class, "hasSystemAuthCookie", "WHERE: " + whereClause.toString() + ", Args: " + String.join(", ", args));
        return countRows("tr_cookie", whereClause.toString(), args) > 0;
    }

    /**
     * Deletes legacy rows whose type is neither 0 nor 1 and protobuf rows whose protobuf_type is
     * neither 1 nor 2. Under SQL rules a NOT IN test on a NULL column is not true, so rows with
     * both columns NULL are kept.
     */
    final void deleteInvalidCookies()
    {
        String whereClause = String.format(Locale.US, "(%s NOT IN (?, ?) AND %s IS NULL) OR (%s NOT IN (?, ?) AND %s IS NULL)",
                "type", "protobuf_type", "protobuf_type", "type");
        deleteWhere("tr_cookie", whereClause, new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(1), String.valueOf(2)});
    }

    final void setServerApiVersion(int serverApiVersion){
        setConfigInt("server_api_version", serverApiVersion);
    }

    /**
     * Authorized means hasCompleteKeys holds and a non-empty kpin token can be decrypted.
     */
    final boolean isAuthorized()
    {
        if(hasCompleteKeys())
        {
            byte[] token = getKpinToken();
            return token != null && token.length > 0;
        }
        return false;
    }

    /**
     * Requires all three values to be present and non-empty: DNS, authorization id and encryption
     * key.
     */
    final boolean hasCompleteKeys()
    {
        String dns = getDns();
        if(dns != null && dns.length() > 0)
        {
            byte[] id = getAuthorizationId();
            if (id != null && id.length > 0)
            {
                byte[] key = getEncryptionKey();
                if(key != null && key.length > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    final boolean hasPhonePrivateKey()
    {
        byte[] privateKey = getPhonePrivateKey();
        return privateKey != null && privateKey.length > 0;
    }

    final boolean hasPhonePublicKey()
    {
        byte[] publicKey = getPhonePublicKey();
        return publicKey != null && publicKey.length > 0;
    }

    final int getBtleMessageTimeout()
    {
        return getConfigIntOrDefault("btle_message_timeout", 2000);
    }

    final void setBtlePostConnectSleep(int btlePostConnectSleep)
    {
        setConfigInt("btle_post_connect_sleep", btlePostConnectSleep);
    }

    final int getBtlePostConnectSleep()
    {
        return getConfigIntOrDefault("btle_post_connect_sleep", 500);
    }

    final int getPendingDebugLogCount()
    {
        return countRows("tr_debug_log", "upload_state = ?", new String[]{String.valueOf(1)});
    }

    final void setNoDeviceOnScanSyncDelay(int minutes)
    {
        setConfigInt("no_device_on_scan_sync_delay", minutes);
    }

    /**
     * For every protobuf_type-5 cookie with auth type 54, fills a missing or zero owner id from
     * the owner table by system code, then writes every such cookie back, changed or not. A system
     * code with no owner row leaves the id null.
     */
    final void updateCookieOwners()
    {
        String whereClause = String.format(Locale.US, "%s = %d AND %s = %d", "protobuf_type", 5, "protobuf_auth_type", 54);
        ArrayList<TRCookie> cookies = select(TRCookie.class, whereClause, null, "number", null);

        for (TRCookie c : cookies)
        {
            if (c.getOwnerId() == null || c.getOwnerId().longValue() == 0)
            {
                c.setOwnerId(getOwnerIdBySystemCode(c.getSystemCode()));
            }
            insertOrUpdate(TRCookie.class, c);
        }
    }

    final int getCredentialSyncFrequency()
    {
        return getConfigIntOrDefault("credential_sync_frequency", 1440);
    }

    final void setCredentialSyncFrequency(int minutes)
    {
        setConfigInt("credential_sync_frequency", minutes);
    }

    /**
     * Loads every device and then one query per device for its time slots, linked by the device's
     * row id and ordered by time_slot; the device's slot list is cleared first so repeated loads
     * do not duplicate entries.
     */
    ArrayList<TRDeviceRecord> getDeviceRecordsWithSlots()
    {
        ArrayList<TRDeviceRecord> devices = select(TRDeviceRecord.class, null, null, null, null);

        for(TRDeviceRecord d: devices)
        {
            String where = String.format(Locale.US, "%s = ?", "device_row_id");
            String args[] = new String[]{String.valueOf(d.getRowId())};
            ArrayList<TimedAccessRecord> slots = select(TimedAccessRecord.class, where, args, "time_slot ASC", null);
            d.timedAccessRecords.clear();
            d.timedAccessRecords.addAll(slots);
        }

        return devices;
    }

    final void setBrokerCommSetupTimeout(long brokerCommSetupTimeout)
    {
        setConfigLong("broker_comm_setup_timeout", brokerCommSetupTimeout);
    }

    final long getBrokerCommSetupTimeout()
    {
        return getConfigLongOrDefault("broker_comm_setup_timeout", 60000L);
    }

    /**
     * Each owner gets its photos attached by loadOwnerDeviceEntities, one extra query per owner.
     */
    final ArrayList<TROwnerRecord> getOwnerRecords()
    {
        ArrayList<TROwnerRecord> ownerRecords = select(TROwnerRecord.class, null, null, "id", null);
        for(TROwnerRecord o: ownerRecords)
        {
            loadOwnerDeviceEntities(o);
        }

        return ownerRecords;
    }

    final void setSyncTimeout(long timeout)
    {
        setConfigLong("sync_timeout", timeout);
    }

    /**
     * Returns the ids of all owner rows, in no specified order.
     */
    ArrayList<Long> getOwnerDataIds()
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s", "id", "tr_owner_data");
        return queryLongList(query, (String[]) null);
    }

    final long getBrokerConnectTimeout()
    {
        return getConfigLongOrDefault("broker_connect_timeout", 10000L);
    }

    final void setBrokerConnectTimeout(long timeout)
    {
        setConfigLong("broker_connect_timeout", timeout);
    }

    /**
     * Sets every debug log, already uploaded or not, back to upload_state 1 so
     * getDebugLogsByUploadState returns them all again.
     */
    final void markAllDebugLogsPending()
    {
        String query = String.format(Locale.US, "UPDATE %s SET %s = %d;", "tr_debug_log", "upload_state", 1);
        execSql(query);
    }

    final int getBrokerConnectAttempts()
    {
        return getConfigIntOrDefault("broker_connect_attempts", 5);
    }

    final void setBrokerConnectAttempts(int brokerConnectAttempts)
    {
        setConfigInt("broker_connect_attempts", brokerConnectAttempts);
    }

    final void setBtleMessageTimeout(int btleMessageTimeout)
    {
        setConfigInt("btle_message_timeout", btleMessageTimeout);
    }

    final boolean isTrustKeyTimeSet() {
        return getConfigBoolean("trust_key_time");
    }

    final void setTrustKeyTime(boolean value) {
        setConfigBoolean("trust_key_time", value);
    }

    /**
     * Defaults to enabled when the row has never been written.
     */
    final boolean isAutoSyncEnabled()
    {
        return getConfigBooleanOrDefault("auto_sync_enabled", true);
    }

    final void setAutoSyncEnabled(boolean value)
    {
        setConfigBoolean("auto_sync_enabled", value);
    }

    final void setDefaultFilterByPermission(boolean value) {
        setConfigBoolean("default_filter_by_permission", value);
    }

    /**
     * A null value removes the row instead of storing false, so getIncludeOwnerPermissions returns
     * its default rather than an explicit choice.
     */
    final void setIncludeOwnerPermissions(Boolean value)
    {
        if(value == null)
        {
            deleteConfig("include_owner_permissions");
        }
        else
        {
            setConfigBoolean("include_owner_permissions", value.booleanValue());
        }
    }

    /**
     * Protobuf active cookies must parse to a KeyConfigurationCredential and report the option
     * flag; legacy cookies supply a 32-bit value at offset 24 whose bit 8 is tested. Anything
     * else, including no active cookie, yields false.
     */
    final boolean isPinReleaseShackleAllowed()
    {
        TRCookie activeCookie = getActiveCookie();
        if(activeCookie != null)
        {
            if (activeCookie.isProtobuf()) {
                Object message = CredentialFactory.parse(activeCookie);
                if (message instanceof NextGenCredential.KeyConfigurationCredential) {
                    NextGenCredential.KeyConfigurationCredential configuration = (NextGenCredential.KeyConfigurationCredential) message;
                    if(configuration.getOptions() != null)
                    {
                        return configuration.getOptions().getAllowPINReleaseShackle();
                    }
                }
            }
            else
            {
                byte[] data = activeCookie.getData();
                if(data != null)
                {
                    return ByteUtils2.isBitSet((int) ByteUtils2.readUInt32(1, data, 24), 8);
                }
            }
        }

        return false;
    }

    /**
     * Prefers the protobuf row (protobuf_type 2) and falls back to the legacy row (type 1);
     * ordering by row_id makes the earliest inserted row win when several match.
     */
    final TRCookie getActiveCookie()
    {
        String where = String.format(Locale.US, "%s = ?", "protobuf_type");
        String args[] = {String.valueOf(2)};
        TRCookie cookie = selectOne(TRCookie.class, where, args, "row_id");
        if(cookie == null)
        {
            String legacyWhere = String.format(Locale.US, "%s = ?", "type");
            String legacyArgs[] = {String.valueOf(1)};
            cookie = selectOne(TRCookie.class, legacyWhere, legacyArgs, "row_id");
        }
        return cookie;
    }

    /**
     * Same preference order as getActiveCookie for the credential cookie: protobuf_type 1 first,
     * then legacy type 0.
     */
    final TRCookie getActiveCredentialCookie()
    {
        String where = String.format(Locale.US, "%s = ?", "protobuf_type");
        String args[] = {String.valueOf(1)};
        TRCookie cookie = selectOne(TRCookie.class, where, args, "row_id");
        if(cookie == null)
        {
            String legacyWhere = String.format(Locale.US, "%s = ?", "type");
            String legacyArgs[] = {String.valueOf(0)};
            cookie = selectOne(TRCookie.class, legacyWhere, legacyArgs, "row_id");
        }
        return cookie;
    }

    final void setDefaultRssiFilterLevel(int value)
    {
        setConfigInt("default_rssi_filter_level", value);
    }

    final int getDefaultRssiFilterLevel()
    {
        return getConfigIntOrDefault("default_rssi_filter_level", -120);
    }

    final void setDefaultRssiOutOfRangeFilterLevel(int value)
    {
        setConfigInt("default_rssi_out_of_range_filter_level", value);
    }

    final int getDefaultRssiOutOfRangeFilterLevel()
    {
        return getConfigIntOrDefault("default_rssi_out_of_range_filter_level", -130);
    }

    final void setBeaconLoggingMode(TRBeaconLoggingMode mode)
    {
        setConfigValue("beacon_logging_mode", mode.name());
    }

    /**
     * The mode is stored as the enum constant's name and read with valueOf, which throws
     * IllegalArgumentException for a name that no longer exists, so renaming constants breaks
     * stored values. A missing row gives Off.
     */
    final TRBeaconLoggingMode getBeaconLoggingMode()
    {
        return TRBeaconLoggingMode.valueOf(getConfigStringOrDefault("beacon_logging_mode", TRBeaconLoggingMode.Off.name()));
    }

    final void setDefaultRssiAvgParam(float value)
    {
        setConfigDouble("default_rssi_avg_param", (double) value);
    }

    final float getDefaultUpdateFrequency()
    {
        return getConfigFloatOrDefault("default_update_frequencey", 1.0f);
    }

    final void setDefaultOutOfRangeTimeout(float timeout)
    {
        setConfigDouble("default_out_of_range_timeout", (double) timeout);
    }

    final void setDefaultIntentToOpenRssi(float rssi)
    {
        setConfigDouble("default_intent_to_open_rssi", (double) rssi);
    }

    final void setDefaultIntentToOpenTime(float time)
    {
        setConfigDouble("default_intent_to_open_time", (double) time);
    }

    final void setDefaultScanRestartWatchdog(float timeout)
    {
        setConfigDouble("default_scan_restart_watchdog", (double) timeout);
    }

    final float getDefaultScanRestartWatchdog()
    {
        return getConfigFloatOrDefault("default_scan_restart_watchdog", 6.0f);
    }

    /**
     * Returns all legacy type-52 cookies for the serial, ordered by number, each with its metadata
     * attached.
     */
    final ArrayList<TRCookie> getType52CookiesBySerial(long serialNumber) {
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 52, "serial_number");
        String args[] = new String[]{String.valueOf(serialNumber)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", null);
        attachCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Returns the first type-52 cookie by number without metadata, unlike the list variant.
     */
    final TRCookie getType52CookieBySerial(long serialNumber)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 52, "serial_number");
        String args[] = {String.valueOf(serialNumber)};
        return selectOne(TRCookie.class, where, args, "number");
    }

    final TRCookie getCookieBySerialAuth53(long serialNumber)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = %d AND %s = ?", "protobuf_type", 5, "protobuf_auth_type", 53, "serial_number");
        String args[] = {String.valueOf(serialNumber)};
        return selectOne(TRCookie.class, where, args, "number");
    }

    /**
     * Prefers the protobuf cookie with auth type 53 and falls back to the legacy type-52 cookie
     * for the same serial; null when neither exists.
     */
    final TRCookie getKeyCookieBySerial(long serialNumber)
    {
        TRCookie cookie = getCookieBySerialAuth53(serialNumber);
        if(cookie != null)
        {
            return cookie;
        }
        return getType52CookieBySerial(serialNumber);
    }

    final TRCookie getCookieBySystemCode51(long systemCode)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 51, "system_code");
        String args[] = {String.valueOf(systemCode)};
        return selectOne(TRCookie.class, where, args, "number");
    }

    /**
     * Metadata rows point at their cookie through cookie_number, which insertCookie sets to the
     * row id returned by the cookie insert; this runs one query per cookie.
     */
    private void attachCookieMetaData(ArrayList<TRCookie> cookies)
    {
        String where = String.format(Locale.US, "%s = ?", "cookie_number");
        for(TRCookie cookie : cookies)
        {
            String args[] = new String[]{String.valueOf(cookie.getRowId())};
            cookie.setMetaData(select(TRCookieMetaData.class, where, args, null, null));
        }
    }

    /**
     * Replaces the owner's firmware wholesale: the old sets and images are deleted first, then
     * every set and image is stamped with the owner id so deleteFirmwareForOwner can find them
     * later, then sets and images are inserted.
     */
    void replaceFirmwareSetsForOwner(ArrayList<FirmwareSetRecord> firmwareSets, long ownerId)
    {
        deleteFirmwareForOwner(ownerId);

        for(FirmwareSetRecord f: firmwareSets)
        {
            f.setOwnerId(Long.valueOf(ownerId));
            for(FirmwareImage i: f.getImages())
            {
                i.setOwnerId(Long.valueOf(ownerId));
            }
        }

        insertAll(FirmwareSetRecord.class, firmwareSets);
        // Images are collected across all sets and inserted in one insertAll call after the sets.
        ArrayList<FirmwareImage> images = new ArrayList<>();
        for(FirmwareSetRecord f: firmwareSets)
        {
            images.addAll(f.getImages());
        }
        insertAll(FirmwareImage.class, images);
    }

    /**
     * Unlike replaceFirmwareSetsForOwner, no owner id is stamped here; the set and its images are
     * saved with whatever owner ids they already carry.
     */
    void saveFirmwareSet(FirmwareSetRecord fs)
    {
        insert(FirmwareSetRecord.class, fs);
        insertAll(FirmwareImage.class, fs.getImages());
    }

    void deleteFirmwareForOwner(long ownerId)
    {
        deleteWhere("tr_firmware_set", String.format(Locale.US, "%s = ?", "owner_id"), new String[] {String.valueOf(ownerId)});
        deleteWhere("tr_firmware_image", String.format(Locale.US, "%s = ?", "owner_id"), new String[] {String.valueOf(ownerId)});
    }

    /**
     * Removes the set and its images by guid; images linked only by firmware_set_id are not
     * matched by this delete.
     */
    void deleteFirmwareSet(TRFirmwareSet firmwareSet)
    {
        deleteWhere("tr_firmware_set", String.format(Locale.US, "%s = ?", "guid"), new String[] {firmwareSet.guid});
        deleteWhere("tr_firmware_image", String.format(Locale.US, "%s = ?", "firmware_set_guid"), new String[] {firmwareSet.guid});
    }

    /**
     * Returns an empty list when the image has no id or no matching record; when a set guid is
     * known it narrows the match to that set, since the image id alone may match images of other
     * sets.
     */
    ArrayList<byte[]> getFirmwareImageData(TRFirmwareImage image)
    {
        ArrayList<byte[]> bytes = new ArrayList<>();

        if(image.id != null)
        {
            String where = String.format(Locale.US, "%s = ?", "firmware_image_id");
            String args[] = new String[]{String.valueOf(image.id)};
            if(image.firmwareSetGuid != null)
            {
                where += " AND firmware_set_guid = ?";
                args = new String[]{String.valueOf(image.id), image.firmwareSetGuid};
            }
            FirmwareImage imageRecord = selectOne(FirmwareImage.class, where, args, null);

            if(imageRecord != null)
            {
                bytes.addAll(imageRecord.getData());
            }
        }

        return bytes;
    }

    /**
     * The device is inserted first because its generated row id is needed to link each time slot;
     * both tables are then announced as changed.
     */
    void addDeviceRecord(TRDeviceRecord record)
    {
        TRDeviceRecord r = insert(TRDeviceRecord.class, record);
        for(TimedAccessRecord slot: record.timedAccessRecords)
        {
            slot.deviceRowId = r.getRowId();
        }
        insertAll(TimedAccessRecord.class, record.timedAccessRecords);
        notifyTableChanged("tr_device_entity", "addDeviceEntity");
        notifyTableChanged("dk_timed_access", "addDeviceEntity");
    }

    /**
     * Deletes the device and then its slots by the device's row id, announcing both tables as
     * changed.
     */
    void deleteDeviceRecord(TRDeviceRecord record)
    {
        deleteRecord(TRDeviceRecord.class, record);
        deleteWhere("dk_timed_access", String.format(Locale.US, "%s = ?", "device_row_id"), new String[] {String.valueOf(record.getRowId())});
        notifyTableChanged("tr_device_entity", "deleteDeviceEntity");
        notifyTableChanged("dk_timed_access", "deleteDeviceEntity");
    }

    /**
     * Records that a device was programmed now, with the session's serial number and system code
     * and the given owner id.
     */
    void addRemoteProgrammingCompletion(ConnectionInfo session, long ownerId)
    {
        RemoteProgrammingCompletion complete = new RemoteProgrammingCompletion();
        complete.setDeviceSerialNumber(Long.valueOf(session.lockSerialNumber));
        complete.setProgrammedDate(Long.valueOf(System.currentTimeMillis()));
        complete.setProgrammedOwnerId(Long.valueOf(ownerId));
        complete.setProgrammedSystemCode(Long.valueOf(session.lockSystemCode));
        insert(RemoteProgrammingCompletion.class, complete);
    }

    RemoteProgrammingCookie getRemoteProgrammingCookie(long deviceSerial)
    {
        String where = String.format(Locale.US, "%s = ?", "device_serial_number");
        String args[] = new String[]{String.valueOf(deviceSerial)};
        return selectOne(RemoteProgrammingCookie.class, where, args, "number");
    }

    boolean hasFirmwareSet(String description)
    {
        String where = String.format(Locale.US, "%s = ?", "desc");
        return countRows("tr_firmware_set", where, new String[]{description}) > 0;
    }

    /**
     * Stored product values carry a leading underscore, so a product "abc" is matched as "_abc"; a
     * null or empty product returns every set.
     */
    ArrayList<TRFirmwareSet> getFirmwareSets(String product)
    {
        String where = null;
        String args[] = null;
        if(product != null && product.length() > 0)
        {
            where = String.format(Locale.US, "%s = ?", "product");
            args = new String[]{"_" + product};
        }
        ArrayList<FirmwareSetRecord> firmwareSets = select(FirmwareSetRecord.class, where, args, null, null);

        ArrayList<TRFirmwareSet> fs = new ArrayList<>();

        for(FirmwareSetRecord f: firmwareSets)
        {
            where = String.format(Locale.US, "%s = ?", "firmware_set_id");
            args = new String[]{String.valueOf(f.getFirmwareSetId())};

            // Images are linked by guid when the set has a non-empty one, otherwise by the numeric
            // firmware_set_id.
            String guid = f.getGuid();
            if(guid != null && guid.length() > 0)
            {
                where = String.format(Locale.US, "%s = ?", "firmware_set_guid");
                args = new String[]{String.valueOf(f.getGuid())};
            }

            ArrayList<FirmwareImage> images = select(FirmwareImage.class, where, args, null, null);
            f.setImages(images);
            fs.add(new TRFirmwareSet(f));
        }

        return fs;
    }

    /**
     * Wraps each name record with the given owner object; the owner's id is the filter.
     */
    ArrayList<TRDeviceName> getDeviceNamesForOwner(TROwner owner)
    {
        String where = String.format(Locale.US, "%s = ?", "owner_id");
        String args[] = new String[]{String.valueOf(owner.getId())};
        ArrayList<TRDeviceNameRecord> deviceNameRecords = select(TRDeviceNameRecord.class, where, args, null, null);

        ArrayList<TRDeviceName> deviceNames = new ArrayList<>();
        for(TRDeviceNameRecord d: deviceNameRecords)
        {
            TRDeviceName dn = new TRDeviceName(d, owner);
            deviceNames.add(dn);
        }

        return deviceNames;
    }

    void deleteDeviceNamesForOwner(long ownerId)
    {
        deleteWhere("tr_device_name", String.format(Locale.US, "%s = ?", "owner_id"), new String[] {String.valueOf(ownerId)});
    }

    /**
     * Empties the firmware, device name, device, and remote programming tables; owners, cookies
     * and config are left untouched.
     */
    void clearFirmwareTables()
    {
        clearTable("tr_firmware_image");
        clearTable("tr_firmware_set");
        clearTable("tr_device_name");
        clearTable("tr_device_entity");
        clearTable("tr_remote_programming_cookie");
        clearTable("tr_remote_programming_completion");
    }

    /**
     * Pages through legacy type-51 cookies and protobuf_type-5 cookies with auth type 54, ordered
     * by number, with metadata attached.
     */
    final ArrayList<TRCookie> getCookiesByAuthType54(long start, long limit)
    {
        String where = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)", "type", "protobuf_type", "protobuf_auth_type");
        String args[] = new String[]{String.valueOf(51), String.valueOf(5), String.valueOf(54)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", buildLimit(start, limit));
        attachCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Pages through the rows counted by getKeyCookieCount, ordered by number, with metadata
     * attached.
     */
    final ArrayList<TRCookie> getCookiesByAuthType53(long start, long limit)
    {
        String where = String.format(Locale.US, "%s = ? OR (%s = ? AND %s = ?)", "type", "protobuf_type", "protobuf_auth_type");
        String args[] = new String[]{String.valueOf(52), String.valueOf(5), String.valueOf(53)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", buildLimit(start, limit));
        attachCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<TRCookie> getCookiesBySerialAuth53(long serialNumber)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = %d AND %s = ?", "protobuf_type", 5, "protobuf_auth_type", 53, "serial_number");
        String args[] = new String[]{String.valueOf(serialNumber)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", null);
        attachCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<TRCookie> getCookiesBySystemCode54(long systemCode)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = %d AND %s = ?", "protobuf_type", 5, "protobuf_auth_type", 54, "system_code");
        String args[] = new String[]{String.valueOf(systemCode)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", null);
        attachCookieMetaData(cookies);
        return cookies;
    }

    final ArrayList<TRCookie> getCookiesBySystemCode51(long systemCode)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 51, "system_code");
        String args[] = new String[]{String.valueOf(systemCode)};
        ArrayList<TRCookie> cookies = select(TRCookie.class, where, args, "number", null);
        attachCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Returns null when no owner has that name; the record's photos are loaded before wrapping.
     */
    final TROwner getOwnerByName(String ownerName)
    {
        String where = String.format(Locale.US, "%s = ?", "name");
        String args[] = new String[]{ownerName};
        TROwnerRecord ownerRecord = selectOne(TROwnerRecord.class, where, args, null);
        if(ownerRecord != null)
        {
            loadOwnerDeviceEntities(ownerRecord);
            return new TROwner(ownerRecord);
        }
        return null;
    }

    private void loadOwnerDeviceEntities(TROwnerRecord ownerRecord)
    {
        String where = String.format(Locale.US, "%s = ?", "owner_id");
        String args[] = new String[]{String.valueOf(ownerRecord.getId())};
        ownerRecord.photos = select(TROwnerPhoto.class, where, args, "owner_id", null);
    }

    /**
     * The code is formatted as eight upper-case hex digits to match the owner table's text column,
     * e.g. 255 is looked up as "000000FF"; a null code or no match returns null.
     */
    final Long getOwnerIdBySystemCode(Long systemCode)
    {
        if(systemCode == null)
        {
            return null;
        }
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?", "id", "tr_owner_data", "system_code");
        String args[] = new String[]{String.format(Locale.US, "%08X", systemCode)};
        return queryLong(query, args, (Long) null);
    }

    /**
     * Reverses the hex form stored on owners: "000000FF" parses to 255; a missing row or a value
     * that does not parse as hex gives null.
     */
    final Long getOwnerSystemCodeByName(String ownerName)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?", "system_code", "tr_owner_data", "name");
        String systemCode = queryString(query, new String[]{ownerName}, (String) null);
        if(systemCode == null)
        {
            return null;
        }
        return StringUtil.parseLong(systemCode, 16, (Long) null);
    }

    /**
     * Follows serial number to key cookie, cookie to owner name, and name to owner system code;
     * any missing link returns null.
     */
    final Long getOwnerSystemCodeForSerial(Long serialNumber)
    {
        if(serialNumber == null)
        {
            return null;
        }
        TRCookie cookie = getKeyCookieBySerial(serialNumber.longValue());
        if(cookie == null)
        {
            return null;
        }
        String ownerName = cookie.getOwnerName();
        if(ownerName == null)
        {
            return null;
        }
        return getOwnerSystemCodeByName(ownerName);
    }

    /**
     * Setting last_logo_update to 0 marks the owner's logo as never updated.
     */
    final void resetOwnerLogoUpdate(long ownerId)
    {
        String query = String.format(Locale.US, "UPDATE %s SET %s = 0 WHERE %s = ?", "tr_owner_data", "last_logo_update", "id");
        execSqlWithArgs(query, new String[]{String.valueOf(ownerId)});
    }

    /**
     * Same reset for a single photo of the owner, chosen by name.
     */
    final void resetOwnerPhotoUpdate(long ownerId, String name)
    {
        String query = String.format(Locale.US, "UPDATE %s SET %s = 0 WHERE %s = ? AND %s = ?", "tr_owner_photo", "last_update", "owner_id", "name");
        execSqlWithArgs(query, new String[]{String.valueOf(ownerId), name});
    }

    /**
     * Returns every cookie that carries a device name, ordered by number and without metadata.
     */
    final ArrayList<TRCookie> getDeviceNames()
    {
        String where = String.format(Locale.US, "%s IS NOT NULL", "device_name");
        return select(TRCookie.class, where, null, "number", null);
    }

    /**
     * Keys come back exactly as stored, which setClientMetaData always lower-cases.
     */
    final HashMap<String, String> getClientMetaData()
    {
        HashMap<String, String> map = new HashMap<>();
        for(ClientMetaDataRecord r : select(ClientMetaDataRecord.class, null, null, null, null))
        {
            map.put(r.getKey(), r.getValue());
        }
        return map;
    }

    /**
     * The key is lower-cased so lookups match whatever case the caller used when setting it.
     */
    final String getClientMetaDataValue(String key)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?", "val", "tr_client_meta_data", "key");
        return queryString(query, new String[]{key.toLowerCase()}, (String) null);
    }

    /**
     * Keys are lower-cased before the upsert, so "Foo" and "foo" write the same row; keys rejected
     * by StringUtil.isNotEmpty are ignored.
     */
    final void setClientMetaData(String key, String value)
    {
        if(StringUtil.isNotEmpty(key))
        {
            ClientMetaDataRecord r = new ClientMetaDataRecord();
            r.setKey(key.toLowerCase());
            r.setValue(value);
            insertOrUpdate(ClientMetaDataRecord.class, r);
        }
    }

    /**
     * Lower-cases the key to match how setClientMetaData stored it.
     */
    final void deleteClientMetaData(String key)
    {
        String query = String.format(Locale.US, "DELETE FROM %s WHERE %s = ?", "tr_client_meta_data", "key");
        execSqlWithArgs(query, new String[]{key.toLowerCase()});
    }

    final void clearClientMetaData()
    {
        clearTable("tr_client_meta_data");
    }

    private boolean isDebugLoggingEnabled()
    {
        return getConfigBoolean("debug_logging_enabled");
    }

    final byte[] getEnvironmentKey(int version)
    {
        String query = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;",
                "data",
                "dk_environment_key",
                "environment_key_version",
                version);

        return queryBlob(query, (byte[])null);
    }

    /**
     * Writes the database value and the cache together so isDebugLoggingEnabledCached sees the
     * change at once.
     */
    final void setDebugLoggingEnabled(boolean enabled)
    {
        setConfigBoolean("debug_logging_enabled", enabled);
        debugLoggingEnabled = enabled;
    }

    /**
     * Reads the stored flag once and keeps it; later changes made only in the database are not
     * seen until setDebugLoggingEnabled is called.
     */
    final boolean isDebugLoggingEnabledCached()
    {
        if(debugLoggingEnabled == null)
        {
            debugLoggingEnabled = isDebugLoggingEnabled();
        }
        return debugLoggingEnabled;
    }

    /**
     * Replaces all cookies, cookie metadata and environment keys from one JSON object inside a
     * single transaction. If anything throws, the transaction is not marked successful, so
     * endTransaction rolls back the deletes as well and the old data stays. The change
     * notification is sent in every case, success or failure; a null reader does nothing.
     */
    final void bulkInsertCookiesFromJsonReader(JsonReader reader)
    {
        if(reader != null)
        {
            SQLiteDatabase database = null;
            try
            {
                database = getDatabase();
                database.beginTransaction();
                // The three tables are cleared before any parsing so the import is a full
                // replacement, not a merge.
                database.delete("tr_cookie", null, null);
                database.delete("tr_cookie_meta_data", null, null);
                database.delete("dk_environment_key", null, null);

                // One record object of each kind is reused for every entry, so each
                // fillFromJsonReader call must overwrite the fields of the previous entry.
                TRCookie cookie = new TRCookie();
                EnvironmentKeyRecord environmentKey = new EnvironmentKeyRecord();
                reader.beginObject();
                TRCookieMetaData metaData = new TRCookieMetaData();
                int legacyCount = 0;
                int protobufCount = 0;

                while(reader.hasNext())
                {
                    String name = reader.nextName();
                    // Only the member name chooses the target: EnvironmentPublicKeys go to the
                    // environment key table and all other members become cookies; the
                    // protobuf/legacy split only feeds the counts in the debug log.
                    boolean isProtobuf = name.equals("ProtoCredentials") || name.equals("EnvironmentPublicKeys") || name.equals("KeyDevicePermissionCredentials");
                    boolean isEnvironmentKey = name.equals("EnvironmentPublicKeys");

                    // A member may hold one object or an array of objects; any other value is
                    // skipped so unknown scalar members do not stop the import.
                    JsonToken token = reader.peek();
                    if(token == JsonToken.BEGIN_OBJECT)
                    {
                        if(isEnvironmentKey)
                        {
                            insertEnvironmentKey(database, environmentKey, reader);
                        }
                        else
                        {
                            insertCookie(database, cookie, metaData, reader);
                        }

                        if(isProtobuf)
                        {
                            protobufCount++;
                        }
                        else
                        {
                            legacyCount++;
                        }
                    }
                    else if(token == JsonToken.BEGIN_ARRAY)
                    {
                        reader.beginArray();
                        while(reader.hasNext())
                        {
                            if(isEnvironmentKey)
                            {
                                insertEnvironmentKey(database, environmentKey, reader);
                            }
                            else
                            {
                                insertCookie(database, cookie, metaData, reader);
                            }

                            if(isProtobuf)
                            {
                                protobufCount++;
                            }
                            else
                            {
                                legacyCount++;
                            }
                        }
                        reader.endArray();
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                Log2.debug(TRCoreDatabase.class, "bulkInsertCookiesFromJsonReader", "Processed " + (legacyCount + protobufCount) + " cookies from json (" + legacyCount + " legacy cookies, " + protobufCount + " protobuf cookies)");
                database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                handleException("bulkInsertCookiesFromJsonReader", e);
            }
            finally
            {
                endTransaction(database);
                SharedDatabase.getInstance().notifyCookiesChanged();
            }
        }
    }

    /**
     * The cookie is inserted first because SQLiteDatabase.insert returns the new row id, which
     * then links each metadata row to it; every metadata key/value pair becomes its own row.
     */
    private void insertCookie(SQLiteDatabase database, TRCookie cookie, TRCookieMetaData metaData, JsonReader reader)
    {
        cookie.fillFromJsonReader(reader);
        cookie.applyData(cookie.getData());
        metaData.setCookieNumber(Integer.valueOf((int) database.insert(cookie.getTableName(), null, cookie.toContentValues())));
        for(String key : cookie.getMetaData().keySet())
        {
            String value = cookie.getMetaData().get(key);
            metaData.setKey(key);
            metaData.setValue(value);
            database.insert(metaData.getTableName(), null, metaData.toContentValues());
        }
    }

    /**
     * Each environment key entry becomes one row through the shared transaction's database handle.
     */
    private void insertEnvironmentKey(SQLiteDatabase database, EnvironmentKeyRecord environmentKey, JsonReader reader)
    {
        environmentKey.fillFromJsonReader(reader);
        database.insert(environmentKey.getTableName(), null, environmentKey.toContentValues());
    }

    /**
     * Does nothing unless debug logging is enabled. The message is prefixed with app state, e.g.
     * "AppState: X, PhoneLocked: true, Battery: Y, " followed by the caller's text, and the key
     * serial number comes from the cached value.
     */
    public void logTrackingEvent(String category, String action, TRDebugLogV1.Level severity, long durationMillis, long deviceSerialNumber, String message, String otherContext)
    {
        if(isDebugLoggingEnabledCached())
        {
            TRDebugLogRecord d = new TRDebugLogRecord();
            d.setTimestamp(Long.valueOf(System.currentTimeMillis()));
            d.setSeverity(severity);
            d.setApp("TRFramework_Android");
            d.setCategory(category);
            d.setAction(action);
            d.setLogMessage(getAppStateInfo() + message);
            d.setOtherContext(otherContext);
            d.setMachineName(BatteryInfo.getDeviceName(getContext()));
            d.setActionDuration(Long.valueOf(durationMillis));
            d.setKeySerialNumber(Long.valueOf(getCachedSerialNumber()));
            d.setDeviceSerialNumber(Long.valueOf(deviceSerialNumber));
            d.prepareForSave();

            insert(TRDebugLogRecord.class, d);
        }
    }

    void logDebug(String category, String action, long durationMillis, long deviceSerialNumber, String message, String otherContext)
    {
        logTrackingEvent(category, action, TRDebugLogV1.Level.Debug, durationMillis, deviceSerialNumber, message, otherContext);
    }

    void logInfo(String category, String action, long durationMillis, long deviceSerialNumber, String message, String otherContext)
    {
        logTrackingEvent(category, action, TRDebugLogV1.Level.Info, durationMillis, deviceSerialNumber, message, otherContext);
    }

    void logWarning(String category, String action, long durationMillis, long deviceSerialNumber, String message, String otherContext)
    {
        logTrackingEvent(category, action, TRDebugLogV1.Level.Warning, durationMillis, deviceSerialNumber, message, otherContext);
    }

    void logError(String category, String action, long durationMillis, long deviceSerialNumber, String message, String otherContext)
    {
        logTrackingEvent(category, action, TRDebugLogV1.Level.Error, durationMillis, deviceSerialNumber, message, otherContext);
    }

    /**
     * Reads the serial number once and keeps it until setSerialNumber clears the cache; a missing
     * row caches 0.
     */
    private long getCachedSerialNumber()
    {
        if(serialNumberCache == null)
        {
            serialNumberCache = getSerialNumber();
        }
        return serialNumberCache;
    }

    /**
     * Builds the app-state prefix that logTrackingEvent puts in front of every log message.
     */
    private String getAppStateInfo()
    {
        String format = "AppState: %s, PhoneLocked: %s, Battery: %s, ";
        return String.format(Locale.US, format, TRAppLifecycleObserver.getAppState(), TRAppLifecycleObserver.isPhoneLocked(), BatteryInfo.getBatteryStatus(getContext()));
    }

    void addBeaconRecord(TRBeaconRecord record){
        insert(TRBeaconRecord.class, record);
    }

    public void clearBeacons(){
        clearTable("tr_beacon");
    }

    public int getBeaconCount(){ return countRows("tr_beacon", (String) null, (String[]) null); }

    /**
     * Newest first, with the range turned into a LIMIT clause by buildLimit.
     */
    public final ArrayList<TRBeaconRecord> getBeaconRecordsInRange(long start, long stop){
        String orderStatement = String.format(Locale.US, "%s DESC", "timestamp");
        return select(TRBeaconRecord.class, null, null, orderStatement, buildLimit(start, stop));
    }

    /**
     * Returns beacons strictly before the given time, oldest first and capped at limit, so
     * repeated calls with deletes in between walk the backlog.
     */
    final ArrayList<TRBeaconRecord> getBeaconsOlderThan(int limit, long utcMillis){
        String sort = String.format(Locale.US, "%s ASC", "timestamp");
        String whereArguments[] = new String[]{String.valueOf(utcMillis)};
        return select(TRBeaconRecord.class, "timestamp < ?", whereArguments, sort, String.valueOf(limit));
    }

    final ArrayList<TRDebugLogRecord> getDebugLogsInRange(long start, long stop)
    {
        String orderStatement = String.format(Locale.US, "%s DESC", "timestamp");
        return select(TRDebugLogRecord.class, null, null, orderStatement, buildLimit(start, stop));
    }

    /**
     * Stores a type-1 tracking record with duration from the session, then mirrors its JSON into
     * the debug log under the device id; the mirror is dropped when debug logging is off.
     */
    void trackTimeEvent(ConnectionInfo session, long duration)
    {
        TRTrackingRecord tracking = new TRTrackingRecord();
        tracking.fromSession(session);
        tracking.setType(Integer.valueOf(1));
        tracking.setKeySerialNumber(getSerialNumber());
        tracking.setDuration(Long.valueOf(duration));
        tracking.setHasTime(true);

        insert(TRTrackingRecord.class, tracking);

        String deviceId = tracking.getDeviceId();
        String trackingJson = tracking.toJson(false).toString();
        logDebug("TRTracking", deviceId, 0, session.lockSerialNumber, trackingJson, tracking.getLogContext());
    }

    /**
     * Same sequence as trackTimeEvent, but with tracking type 13.
     */
    void trackStatusEvent(ConnectionInfo session, long duration)
    {
        TRTrackingRecord tracking = new TRTrackingRecord();
        tracking.fromSession(session);
        tracking.setType(Integer.valueOf(13));
        tracking.setKeySerialNumber(getSerialNumber());
        tracking.setDuration(Long.valueOf(duration));
        tracking.setHasTime(true);

        insert(TRTrackingRecord.class, tracking);

        String deviceId = tracking.getDeviceId();
        String trackingJson = tracking.toJson(false).toString();
        logDebug("TRTracking", deviceId, 0, session.lockSerialNumber, trackingJson, tracking.getLogContext());
    }

    /**
     * Same sequence without a duration, using tracking type 3.
     */
    void trackExitEvent(ConnectionInfo session)
    {
        TRTrackingRecord tracking = new TRTrackingRecord();
        tracking.fromSession(session);
        tracking.setType(Integer.valueOf(3));
        tracking.setKeySerialNumber(getSerialNumber());

        insert(TRTrackingRecord.class, tracking);

        String deviceId = tracking.getDeviceId();
        String trackingJson = tracking.toJson(false).toString();
        logDebug("TRTracking", deviceId, 0, session.lockSerialNumber, trackingJson, tracking.getLogContext());
    }

    /**
     * The tracking type is derived from the session; -1 means no record applies, and then nothing
     * is stored or logged and null is returned.
     */
    TRTrackingRecord createTrackingRecord(ConnectionInfo session)
    {
        int type = TRTrackingRecord.getTrackingType(session);

        if(type != -1)
        {
            TRTrackingRecord tracking = new TRTrackingRecord();
            tracking.fromSession(session);
            tracking.setType(Integer.valueOf(type));
            tracking.setKeySerialNumber(getSerialNumber());

            insert(TRTrackingRecord.class, tracking);

            String deviceId = tracking.getDeviceId();
            String trackingJson = tracking.toJson(false).toString();
            logDebug("TRTracking", deviceId, 0, session.lockSerialNumber, trackingJson, tracking.getLogContext());

            return tracking;
        }

        return null;
    }

    /**
     * Every config entry is a TRConfig row whose id column holds the key name; a missing row gives
     * null, which each typed getter turns into its fallback.
     */
    private TRConfig getConfig(final String key)
    {
        String whereClause = String.format(Locale.US, "%s = ?", "id");
        String whereArgs[] = {key};
        return selectOne(TRConfig.class, whereClause, whereArgs, null);
    }

    @SuppressWarnings("SameParameterValue")
    private float getConfigFloatOrDefault(final String key, final float fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.getFloatValue() : fallback;
    }

    /**
     * Writes are upserts, so setting a key twice leaves one row with the latest value.
     */
    @SuppressWarnings("SameParameterValue")
    private void setConfigDouble(final String key, double value)
    {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    private long getConfigLong(final String key)
    {
        return getConfigLongOrDefault(key, 0L);
    }

    @SuppressWarnings("SameParameterValue")
    private long getConfigLongOrDefault(final String key, final long fallback) {
        TRConfig config = getConfig(key);
        return config != null ? config.getLongValue() : fallback;
    }

    @SuppressWarnings("SameParameterValue")
    private void setConfigLong(final String key, long value)
    {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    private boolean getConfigBoolean(final String key)
    {
        return getConfigBooleanOrDefault(key, false);
    }

    @SuppressWarnings("SameParameterValue")
    private boolean getConfigBooleanOrDefault(final String key, final boolean fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.isTrue() : fallback;
    }

    @SuppressWarnings("SameParameterValue")
    private void setConfigBoolean(final String key, boolean value)
    {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    /**
     * Unlike getConfigBooleanOrDefault, the result may be null, both from the fallback and from
     * whatever getBooleanValue returns for the stored row.
     */
    private Boolean getConfigBooleanObject(final String key, final Boolean fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.getBooleanValue() : fallback;
    }

    @SuppressWarnings("SameParameterValue")
    private String getConfigStringOrDefault(final String key, final String fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.getStringValue() : fallback;
    }

    private String getConfigString(final String key) {
        return getConfigStringOrDefault(key, (String) null);
    }

    private void setConfigValue(final String key, final String value) {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    @SuppressWarnings("SameParameterValue")
    private int getConfigIntOrDefault(final String key, final int fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.getIntValue() : fallback;
    }

    @SuppressWarnings("SameParameterValue")
    private void setConfigInt(final String key, int value)
    {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    private int getConfigInt(final String key)
    {
        return getConfigIntOrDefault(key, 0);
    }

    /**
     * deleteRecord is given a record that carries only the key, so the row is selected by its key.
     */
    public final void deleteConfig(String key)
    {
        deleteRecord(TRConfig.class, new TRConfig(key, ""));
    }

    @SuppressWarnings("SameParameterValue")
    private byte[] getConfigBytesOrDefault(final String key, final byte[] fallback)
    {
        TRConfig config = getConfig(key);
        return config != null ? config.getBlobValue() : fallback;
    }

    private byte[] getConfigBytes(final String key)
    {
        return getConfigBytesOrDefault(key, (byte[]) null);
    }

    @SuppressWarnings("SameParameterValue")
    private void setConfigBytes(final String key, byte[] value)
    {
        insertOrUpdate(TRConfig.class, new TRConfig(key, value));
    }

    /**
     * Describes the current schema; the version here must match getVersion and the highest step in
     * handleUpgrade.
     */
    @Override
    public Vector<DatabaseRecord> getTables()
    {
        return getTablesForVersion(17);
    }

    /**
     * Each case lists every table present at that schema version, cumulatively; versions 15 and up
     * also get the time-slot table, and an unknown version returns an empty list.
     */
    private Vector<DatabaseRecord> getTablesForVersion(int version)
    {
        Vector<DatabaseRecord> dbRecords = new Vector<>();

        switch (version)
        {
            case 1:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                break;
            case 2:
            case 3:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogV1());
                break;
            case 4:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                break;
            case 5:
            case 6:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                break;
            case 7:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                dbRecords.add(new TRCookieMetaData());
                break;
            case 8:
            case 9:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                dbRecords.add(new TRCookieMetaData());
                dbRecords.add(new ClientMetaDataRecord());
                dbRecords.add(new TROwnerPhoto());
                break;
            case 10:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                dbRecords.add(new TRCookieMetaData());
                dbRecords.add(new ClientMetaDataRecord());
                dbRecords.add(new TROwnerPhoto());
                dbRecords.add(new TRDeviceRecord());
                dbRecords.add(new TRDeviceNameRecord());
                dbRecords.add(new FirmwareImage());
                dbRecords.add(new FirmwareSetRecord());
                dbRecords.add(new RemoteProgrammingCookie());
                dbRecords.add(new RemoteProgrammingCompletion());
                break;
            case 11:
            case 12:
            case 13:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                dbRecords.add(new TRCookieMetaData());
                dbRecords.add(new ClientMetaDataRecord());
                dbRecords.add(new TROwnerPhoto());
                dbRecords.add(new TRDeviceRecord());
                dbRecords.add(new TRDeviceNameRecord());
                dbRecords.add(new FirmwareImage());
                dbRecords.add(new FirmwareSetRecord());
                dbRecords.add(new RemoteProgrammingCookie());
                dbRecords.add(new RemoteProgrammingCompletion());
                dbRecords.add(new TRBeaconRecord());
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                dbRecords.add(new TRCookie());
                dbRecords.add(new TRConfig());
                dbRecords.add(new TRTrackingRecord());
                dbRecords.add(new TRDebugLogRecord());
                dbRecords.add(new TROwnerRecord());
                dbRecords.add(new TRCookieMetaData());
                dbRecords.add(new ClientMetaDataRecord());
                dbRecords.add(new TROwnerPhoto());
                dbRecords.add(new TRDeviceRecord());
                dbRecords.add(new TRDeviceNameRecord());
                dbRecords.add(new FirmwareImage());
                dbRecords.add(new FirmwareSetRecord());
                dbRecords.add(new RemoteProgrammingCookie());
                dbRecords.add(new RemoteProgrammingCompletion());
                dbRecords.add(new TRBeaconRecord());
                dbRecords.add(new EnvironmentKeyRecord());
                break;
            default:
                break;
        }

        if(version >= 15)
        {
            dbRecords.add(new TimedAccessRecord());
        }

        return dbRecords;
    }

    /**
     * Runs a query for the cipher version each time the database is opened.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        queryCipherVersion(db);
    }

    private void queryCipherVersion(SQLiteDatabase db)
    {
        runQuery(db, "PRAGMA cipher_version;", null, null);
    }

    /**
     * Collects SQL for every version step crossed and runs it in one transaction. Upgrades apply
     * steps in ascending order and downgrades undo steps in descending order, e.g. 12 to 15 runs
     * add V13, V14, V15, while 16 to 14 runs drop V16 then drop V15. Only one of the two chains
     * can fire for a given pair.
     */
    @Override
    public void handleUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log2.debug(TRCoreDatabase.class, "handleUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);

        ArrayList<String> lines = new ArrayList<>();
        if(oldVersion < 2 && newVersion >= 2)
        {
            addSchemaV2(lines);
        }
        if(oldVersion < 3 && newVersion >= 3)
        {
            addSchemaV3(lines);
        }
        if(oldVersion < 4 && newVersion >= 4)
        {
            addSchemaV4(lines);
        }
        if(oldVersion < 5 && newVersion >= 5)
        {
            addSchemaV5(lines);
        }
        if(oldVersion < 6 && newVersion >= 6)
        {
            addSchemaV6(lines);
        }
        if(oldVersion < 7 && newVersion >= 7)
        {
            addSchemaV7(lines);
        }
        if(oldVersion < 8 && newVersion >= 8)
        {
            addSchemaV8(lines);
        }
        if(oldVersion < 9 && newVersion >= 9)
        {
            addSchemaV9(lines);
        }
        if(oldVersion < 10 && newVersion >= 10)
        {
            addSchemaV10(lines);
        }
        if(oldVersion < 11 && newVersion >= 11)
        {
            addSchemaV11(lines);
        }
        if(oldVersion < 12 && newVersion >= 12)
        {
            addSchemaV12(lines);
        }
        if(oldVersion < 13 && newVersion >= 13)
        {
            addSchemaV13(lines);
        }
        if(oldVersion < 14 && newVersion >= 14)
        {
            addSchemaV14(lines);
        }
        if(oldVersion < 15 && newVersion >= 15)
        {
            addSchemaV15(lines);
        }
        if(oldVersion < 16 && newVersion >= 16)
        {
            addSchemaV16(lines);
        }
        if(oldVersion < 17 && newVersion >= 17)
        {
            addSchemaV17(lines);
        }

        // Downgrade steps run newest first so each one starts from the schema the following newer
        // step left behind.
        if(newVersion < 17 && oldVersion >= 17)
        {
            dropSchemaV17(lines);
        }
        if(newVersion < 16 && oldVersion >= 16)
        {
            dropSchemaV16(lines);
        }
        if(newVersion < 15 && oldVersion >= 15)
        {
            dropSchemaV15(lines);
        }
        if(newVersion < 14 && oldVersion >= 14)
        {
            dropSchemaV14(lines);
        }
        if(newVersion < 13 && oldVersion >= 13)
        {
            dropSchemaV13(lines);
        }
        if(newVersion < 12 && oldVersion >= 12)
        {
            dropSchemaV12(lines);
        }
        if(newVersion < 11 && oldVersion >= 11)
        {
            dropSchemaV11(lines);
        }
        if(newVersion < 10 && oldVersion >= 10)
        {
            dropSchemaV10(lines);
        }
        if(newVersion < 9 && oldVersion >= 9)
        {
            dropSchemaV9(lines);
        }
        if(newVersion < 8 && oldVersion >= 8)
        {
            dropSchemaV8(lines);
        }
        if(newVersion < 7 && oldVersion >= 7)
        {
            dropSchemaV7(lines);
        }
        if(newVersion < 6 && oldVersion >= 6)
        {
            dropSchemaV6(lines);
        }
        if(newVersion < 5 && oldVersion >= 5)
        {
            dropSchemaV5(lines);
        }
        if(newVersion < 4 && oldVersion >= 4)
        {
            dropSchemaV4(lines);
        }
        if(newVersion < 3 && oldVersion >= 3)
        {
            dropSchemaV3(lines);
        }
        if(newVersion < 2 && oldVersion >= 2)
        {
            dropSchemaV2(lines);
        }

        // All statements share one transaction, so a failure in any step leaves the schema as it
        // was before the upgrade.
        execSqlLines(db, lines);
    }

    private void dropSchemaV17(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.downgradeFromV17Sql());
    }

    private void dropSchemaV16(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.downgradeFromV16Sql());
    }

    private void dropSchemaV15(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.downgradeFromV15Sql());
        lines.addAll(FirmwareImage.downgradeFromV15Sql());
        lines.addAll(FirmwareSetRecord.downgradeFromV15Sql());
        lines.addAll(TRBeaconRecord.downgradeFromV15Sql());
        lines.addAll(TRDeviceRecord.downgradeFromV15Sql());
    }

    /**
     * Undoes addSchemaV14: drops the environment key table and reverts the tracking and cookie
     * changes made at that version.
     */
    private void dropSchemaV14(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.dropTableSql("dk_environment_key"));
        lines.addAll(TRTrackingRecord.downgradeFromV14Sql());
        lines.addAll(TRCookie.downgradeFromV14Sql());
    }

    private void dropSchemaV13(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.downgradeFromV13Sql());
    }

    private void dropSchemaV12(ArrayList<String> lines)
    {
        lines.addAll(TROwnerRecord.downgradeFromV12Sql());
    }

    private void dropSchemaV11(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.dropTableSql("tr_beacon"));
    }

    /**
     * Undoes addSchemaV10 by dropping the six tables it created and reverting its tracking change.
     */
    private void dropSchemaV10(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.dropTableSql("tr_device_entity"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_device_name"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_firmware_image"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_firmware_set"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_remote_programming_cookie"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_remote_programming_completion"));
        lines.addAll(TRTrackingRecord.downgradeFromV10Sql());
    }

    private void addSchemaV16(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.upgradeToV16Sql());
    }

    private void addSchemaV17(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.upgradeToV17Sql());
    }

    private void addSchemaV15(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.upgradeToV15Sql());

        lines.addAll(FirmwareImage.upgradeToV15Sql());
        lines.addAll(FirmwareSetRecord.upgradeToV15Sql());

        lines.addAll(TRBeaconRecord.upgradeToV15Sql());

        lines.addAll(TRDeviceRecord.upgradeToV15Sql());
    }

    /**
     * Creates the environment key table and applies the tracking and cookie column changes for
     * version 14.
     */
    private void addSchemaV14(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.createTableSql(new EnvironmentKeyRecord()));

        lines.addAll(TRTrackingRecord.upgradeToV14Sql());

        lines.addAll(TRCookie.upgradeToV14Sql());
    }

    private void addSchemaV3(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.createIndexSql("tr_debug_log", "idx_tr_debug_log_timestamp", "timestamp"));
    }

    private void dropSchemaV3(ArrayList<String> lines)
    {
        String indexSql = SqlSchemaUtils.dropIndexSql("idx_tr_debug_log_timestamp");
        lines.add(indexSql);
    }

    /**
     * Version 2 introduces the debug log table and drops the two log tables that addTrackingTables
     * creates for version 1.
     */
    private void addSchemaV2(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.upgradeToV2Sql());
        lines.add(SqlSchemaUtils.createTableSql(new TRDebugLogV1()));
        lines.add(SqlSchemaUtils.dropTableSql("tr_keybox_log"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_server_log"));
    }

    private void dropSchemaV2(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.downgradeFromV2Sql());
        lines.add(SqlSchemaUtils.dropTableSql("tr_debug_log"));
    }

    private void addSchemaV4(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.addColumnSql("tr_debug_log", "upload_state", "INTEGER(4)"));
    }

    /**
     * Downgrading below version 4 rebuilds the debug log table from the older record definition,
     * which has no upload_state column.
     */
    private void dropSchemaV4(ArrayList<String> lines)
    {
        TRDebugLogV1 oldDebugLog = new TRDebugLogV1();
        SqlSchemaUtils.addRebuildTableSql(lines, oldDebugLog);
    }

    /**
     * Applies the cookie changes for version 5 and creates the owner table.
     */
    private void addSchemaV5(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.upgradeToV5Sql());
        lines.add(SqlSchemaUtils.createTableSql(new TROwnerRecord()));
    }

    private void dropSchemaV5(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.downgradeFromV5Sql());
        lines.add(SqlSchemaUtils.dropTableSql("tr_owner_data"));
    }

    private void addSchemaV6(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.upgradeToV6Sql());
    }

    private void dropSchemaV6(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.downgradeFromV6Sql());
    }

    /**
     * Version 7 adds the cookie metadata table that insertCookie and attachCookieMetaData rely on.
     */
    private void addSchemaV7(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.createTableSql(new TRCookieMetaData()));
    }

    private void dropSchemaV7(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.dropTableSql("tr_cookie_meta_data"));
    }

    /**
     * Version 8 changes the tracking, cookie and owner tables and creates the client metadata and
     * owner photo tables.
     */
    private void addSchemaV8(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.upgradeToV8Sql());
        lines.addAll(TRCookie.upgradeToV8Sql());
        lines.addAll(TROwnerRecord.upgradeToV8Sql());
        lines.add(SqlSchemaUtils.createTableSql(new ClientMetaDataRecord()));
        lines.add(SqlSchemaUtils.createTableSql(new TROwnerPhoto()));
    }

    private void dropSchemaV8(ArrayList<String> lines)
    {
        lines.addAll(TRTrackingRecord.downgradeFromV8Sql());
        lines.addAll(TRCookie.downgradeFromV8Sql());
        lines.addAll(TROwnerRecord.downgradeFromV8Sql());
        lines.add(SqlSchemaUtils.dropTableSql("tr_client_meta_data"));
        lines.add(SqlSchemaUtils.dropTableSql("tr_owner_photo"));
    }

    private void addSchemaV9(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.upgradeToV9Sql());
        lines.addAll(TRTrackingRecord.upgradeToV9Sql());
    }

    private void dropSchemaV9(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.downgradeFromV9Sql());
        lines.addAll(TRTrackingRecord.downgradeFromV9Sql());
    }

    /**
     * Version 10 creates the device, device name, firmware and remote programming tables and
     * changes the tracking table.
     */
    private void addSchemaV10(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.createTableSql(new TRDeviceRecord()));
        lines.add(SqlSchemaUtils.createTableSql(new TRDeviceNameRecord()));
        lines.add(SqlSchemaUtils.createTableSql(new FirmwareImage()));
        lines.add(SqlSchemaUtils.createTableSql(new FirmwareSetRecord()));
        lines.add(SqlSchemaUtils.createTableSql(new RemoteProgrammingCookie()));
        lines.add(SqlSchemaUtils.createTableSql(new RemoteProgrammingCompletion()));
        lines.addAll(TRTrackingRecord.upgradeToV10Sql());
    }

    /**
     * Calls addTrackingTables with version 17, which only adds the debug log timestamp index; the
     * version 1 branch is not taken.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        ArrayList<String> lines = new ArrayList<>();
        addTrackingTables(lines, 17);
        execSqlLines(db, lines);
    }

    /**
     * Version 1 creates the two original log tables and a v1 tracking table; versions 3 and up add
     * only the debug log timestamp index, and version 2 adds nothing.
     */
    private void addTrackingTables(ArrayList<String> lines, int version)
    {
        if(version == 1)
        {
            String kpinEventTable = "CREATE TABLE tr_keybox_log (id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER(8), end_time INTEGER(8), keybox_serial_number INTEGER(8), keybox_system_code INTEGER(8), keybox_timestamp INTEGER(8), action INTEGER(4), exit_code INTEGER(4), exit_state INTEGER(4), last_command_id INTEGER(4), battery_status TEXT);";
            lines.add(kpinEventTable);

            String serverEventTable = "CREATE TABLE tr_server_log (id INTEGER PRIMARY KEY, start_time INTEGER(8), end_time INTEGER(8), end_network_time INTEGER(8), endpoint TEXT, http_status_code INTEGER(4), http_method TEXT,app_error_code INTEGER(4), app_error_message TEXT, server_error_code TEXT, server_error_message TEXT);";
            lines.add(serverEventTable);

            lines.add(SqlSchemaUtils.createTableFromColumnsSql("tr_tracking", TRTrackingRecord.getV1Columns(), null));
        }

        if(version >= 3)
        {
            addSchemaV3(lines);
        }
    }

    private void addSchemaV11(ArrayList<String> lines)
    {
        lines.add(SqlSchemaUtils.createTableSql(new TRBeaconRecord()));
    }

    private void addSchemaV12(ArrayList<String> lines)
    {
        lines.addAll(TROwnerRecord.upgradeToV12Sql());
    }

    private void addSchemaV13(ArrayList<String> lines)
    {
        lines.addAll(TRCookie.upgradeToV13Sql());
    }

    /**
     * Each statement is logged before it runs. An exception is logged and not rethrown, so the
     * transaction is not marked successful and endTransaction rolls back everything in the batch.
     */
    private void execSqlLines(SQLiteDatabase db, ArrayList<String> lines)
    {
        try
        {
            db.beginTransaction();

            for(String sql: lines)
            {
                logSql(sql);
                db.execSQL(sql);
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log2.error(TRCoreDatabase.class, "execSqlLines", e);
        }
        finally
        {
            endTransaction(db);
        }
    }

    @Override
    public String getName()
    {
        return "trframework_db";
    }

    @Override
    public int getVersion()
    {
        // Bumping this requires a matching addSchemaV and dropSchemaV step in handleUpgrade and a
        // case in getTablesForVersion.
        return 17;
    }

    /**
     * Gets the singleton instance of this database.
     * @return The singleton instance of this database
     */
    public static TRCoreDatabase getInstance()
    {
        // The cast expects the shared instance to have been created for this class, as initialize
        // and initializeWithPassword request.
        return (TRCoreDatabase)TRBaseDatabase.sharedInstance;
    }
}
