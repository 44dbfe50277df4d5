/*
 * Exercises the password-opened database on a fresh Robolectric application, opening it before
 * each test and closing it after. Tests cover the authorization state kept in tr_config, importing
 * a credential sync from streamed JSON and querying cookies by serial and system code, importing a
 * side-loaded firmware file from a content URI, and upgrading a database written at schema 16. The
 * helpers build protobuf credentials and Base64 entries in the shape the sync importer reads.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.JsonReader;

import com.google.protobuf.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TRCoreDatabaseTest {
    private Application app;
    private TRCoreDatabase db;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // A null return means initialisation succeeded; any error object fails the test here.
        assertNull(TRCoreDatabase.initializeWithPassword(app, "secret"));
        db = TRCoreDatabase.getInstance();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void authorizedOnlyWithServerKeysAndKpinToken() {
        byte[] token = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        assertFalse(db.isAuthorized());
        db.setDns("127.0.0.1");
        db.setAuthorizationId(new byte[]{7, 7});
        db.setKpinToken(token);
        // DNS, authorization id and token are not enough on their own; the state turns authorized
        // only once the encryption key is also stored.
        assertFalse(db.isAuthorized());
        db.setEncryptionKey(new byte[]{5, 5, 5});
        assertTrue(db.isAuthorized());

        assertEquals("127.0.0.1", db.getDns());
        assertArrayEquals(new byte[]{7, 7}, db.getAuthorizationId());
        assertArrayEquals(new byte[]{5, 5, 5}, db.getEncryptionKey());
        assertArrayEquals(token, db.getKpinToken());
        try (Cursor c = db.getDatabase().rawQuery("SELECT val FROM tr_config WHERE id = ?", new String[]{"kpin_token"})) {
            assertTrue(c.moveToFirst());
            // Reads the raw row behind the getter. The stored blob must differ from the token that
            // getKpinToken returns, so the value is transformed before it reaches tr_config.
            assertFalse(java.util.Arrays.equals(token, c.getBlob(0)));
        }
        // a 12-byte token is padded with the serial in front
        db.setSerialNumber(0x01020304L);
        // With serial 0x01020304, the serial bytes 1 2 3 4 come first and the 12 token bytes
        // follow, giving 16 bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, db.getPaddedKpinToken(db.getSerialNumber()));
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Wraps a KeyAuthorizationCredential in a signed envelope with a 64-byte signature field and
     * returns a sync entry tagged ProtobufType 5; ByteBuffer packs the system code as four
     * big-endian bytes.
     */
    private static JSONObject authorization(int cookieNumber, NextGenCredential.AuthorizationType type, int serial, int systemCode) throws Exception {
        NextGenCredential.KeyAuthorizationCredential credential = NextGenCredential.KeyAuthorizationCredential.newBuilder()
                .setAuthorizationType(type).setSerialNumber(serial)
                .setSystemCode(ByteString.copyFrom(ByteBuffer.allocate(4).putInt(systemCode).array())).build();
        byte[] data = NextGenCredential.KeyAuthorizationCredentialWithSignature.newBuilder()
                .setCredential(credential.toByteString()).setSignature(ByteString.copyFrom(new byte[64])).build().toByteArray();
        return new JSONObject().put("CookieNum", cookieNumber).put("ProtobufType", 5).put("Data", b64(data));
    }

    @Test
    public void importsCredentialSyncAndFindsCookiesBySerialAndSystemCode() throws Exception {
        int systemCode = 0x00A1B2C3;
        byte[] identity = NextGenCredential.KeyIdentityCredential.newBuilder()
                .setSystemCode(ByteString.copyFrom(ByteBuffer.allocate(4).putInt(systemCode).array())).build().toByteArray();
        byte[] configuration = NextGenCredential.KeyConfigurationCredential.newBuilder()
                .setOptions(NextGenCredential.KeyConfigurationOptions.newBuilder().setAllowPINReleaseShackle(true)).build().toByteArray();
        byte[] environmentKey = new byte[64];
        environmentKey[0] = 4;
        // ProtoCredentials carries identity (type 1) and configuration (type 2).
        // KeyDevicePermissionCredentials carries cookie 3 for serial 4242 and cookie 4, which is
        // systemwide with serial 0. EnvironmentPublicKeys carries version 1.
        JSONObject sync = new JSONObject()
                // a member that holds no cookies (null, a string) is passed over
                .put("Notice", JSONObject.NULL).put("ServerVersion", "2")
                .put("ProtoCredentials", new JSONArray()
                        .put(new JSONObject().put("CookieNum", 1).put("ProtobufType", 1).put("Data", b64(identity)))
                        .put(new JSONObject().put("CookieNum", 2).put("ProtobufType", 2).put("Data", b64(configuration))))
                .put("KeyDevicePermissionCredentials", new JSONArray()
                        .put(authorization(3, NextGenCredential.AuthorizationType.SingleLock, 4242, systemCode)
                                .put("DeviceName", "Room 101").put("MetaData", new JSONObject().put("floor", "1")))
                        .put(authorization(4, NextGenCredential.AuthorizationType.Systemwide, 0, systemCode)))
                .put("EnvironmentPublicKeys", new JSONArray().put(new JSONObject().put("Version", 1).put("Data", b64(environmentKey))));

        db.bulkInsertCookiesFromJsonReader(new JsonReader(new StringReader(sync.toString())));

        assertEquals("Room 101", db.getKeyCookieBySerial(4242).getDeviceName());
        // Only cookie 3 names serial 4242, and its MetaData object comes back as a map keyed by
        // the JSON member names.
        ArrayList<TRCookie> bySerial = db.getCookiesBySerialAuth53(4242);
        assertEquals(1, bySerial.size());
        assertEquals("1", bySerial.get(0).getMetaData().get("floor"));
        // Querying by system code returns only the systemwide cookie 4, not the single-lock cookie
        // 3 that shares the same code.
        ArrayList<TRCookie> bySystem = db.getCookiesBySystemCode54(systemCode);
        assertEquals(1, bySystem.size());
        assertEquals(Integer.valueOf(4), bySystem.get(0).getNumber());
        assertNull(db.getKeyCookieBySerial(4243));
        assertEquals(1, db.getKeyCookieCount());
        // The identity's system code is rendered as eight upper-case hex digits, with the leading
        // zero kept.
        assertEquals("00A1B2C3", db.getSystemCodeHex());
        assertTrue(db.isPinReleaseShackleAllowed());
        assertArrayEquals(environmentKey, db.getEnvironmentKey(1));

        // a second sync replaces the first
        db.bulkInsertCookiesFromJsonReader(new JsonReader(new StringReader(new JSONObject().put("ProtoCredentials", new JSONArray()).toString())));
        assertNull(db.getKeyCookieBySerial(4242));
        // Environment keys are cleared too, although the second payload has no
        // EnvironmentPublicKeys member at all.
        assertNull(db.getEnvironmentKey(1));
    }

    @Test
    public void importsFirmwareSetFromContentUri() {
        // Builds a 200-byte little-endian header: a short, an ASCII name, then at offset 34 the
        // bytes 0 0 4 7, from which the set reports version "4.7".
        ByteBuffer header = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        header.putShort((short) 1).put("LOCK-X".getBytes()).position(34);
        header.put((byte) 0).put((byte) 0).put((byte) 4).put((byte) 7);
        byte[] file = header.array();
        Uri uri = Uri.parse("content://firmware.test/files/lock-fw.bin");
        // The shadow content resolver serves these bytes for the URI, so importFromUri reads them
        // as if from a provider; the set name is taken from the last path segment.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));

        FirmwareSetRecord record = FirmwareSetRecord.importFromUri(app, uri);
        db.saveFirmwareSet(record);

        ArrayList<TRFirmwareSet> sets = db.getFirmwareSets(null);
        assertEquals(1, sets.size());
        TRFirmwareSet set = sets.get(0);
        assertEquals("lock-fw.bin", set.getName());
        assertEquals("4.7", set.getVersion());
        assertEquals("SideLoad", set.getSource());
        assertEquals(1, set.getImages().size());
        assertEquals("FW: 4.7", set.getFirmwareVersionSummary());
        assertArrayEquals(file, db.getFirmwareImageData(set.getImages().get(0)).get(0));
        assertTrue(db.hasFirmwareSet("lock-fw.bin"));
    }

    private HashSet<String> trackingColumns() {
        HashSet<String> names = new HashSet<>();
        try (Cursor c = db.getDatabase().rawQuery("PRAGMA table_info(tr_tracking)", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        }
        return names;
    }

    @Test
    public void databaseWrittenAtSchema16OpensAt17() {
        ConnectionInfo session = new ConnectionInfo();
        session.lockSerialNumber = 4242;
        session.exitCode = 0x21;
        db.createTrackingRecord(session);
        // Writing a record before downgrading proves that the upgrade keeps existing rows, not
        // just the schema.
        for (String sql : TRTrackingRecord.downgradeFromV17Sql()) db.getDatabase().execSQL(sql);
        db.getDatabase().setVersion(16);
        assertFalse(trackingColumns().contains("latitude"));
        db.close();

        // Reopening with the version set to 16 makes the open path run the upgrade to 17, which
        // adds latitude back.
        assertNull(TRCoreDatabase.initializeWithPassword(app, "secret"));
        // The field is reassigned so that the @After close acts on the reopened instance.
        db = TRCoreDatabase.getInstance();

        assertEquals(17, db.getDatabase().getVersion());
        assertTrue(trackingColumns().contains("latitude"));
        ArrayList<TRTrackingRecord> records = db.getTrackingRecords(10);
        assertEquals(1, records.size());
        assertEquals("4242", records.get(0).getDeviceId());
    }
}
