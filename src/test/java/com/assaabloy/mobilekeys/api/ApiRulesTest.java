/*
 * Checks the public API's input rules and error mapping. MobileKeysException reports an internal
 * error code under its public code, and HTTP status codes map to internal codes. The
 * ApiConfiguration, EndpointSetupConfiguration and ScanConfiguration builders refuse missing,
 * blank, null or out-of-range values. Invitation codes are checked for format and decoded to an
 * environment number. Each test builds its own objects and shares no state, so the tests can run
 * in any order.
 */
package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import org.junit.Test;

public class ApiRulesTest {

    @Test
    public void internalErrorsAreReportedUnderTheirPublicCode() {
        // getErrorCode returns the public code mapped from the internal one given to the
        // constructor, so DATA_STORAGE_DECRYPTION_FAILED reads as VAULT_CORRUPT. A null cause and
        // a null message leave the mapping unchanged.
        assertEquals(MobileKeysApiErrorCode.VAULT_CORRUPT,
                new MobileKeysException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, null, "x").getErrorCode());
        assertEquals(MobileKeysApiErrorCode.SERVER_UNREACHABLE,
                new MobileKeysException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, null, null).getErrorCode());
        assertEquals(MobileKeysApiErrorCode.INTERNAL_ERROR,
                new MobileKeysException(InternalErrorCode.UNKNOWN_ERROR, null, null).getErrorCode());
    }

    @Test
    public void httpStatusesMapToInternalCodes() {
        assertEquals(InternalErrorCode.UNKNOWN_INVITATION_CODE, InternalErrorCode.fromStatusCode(404));
        // Both 404 and 400 land on UNKNOWN_INVITATION_CODE, so the two statuses cannot be told
        // apart afterwards.
        assertEquals(InternalErrorCode.UNKNOWN_INVITATION_CODE, InternalErrorCode.fromStatusCode(400));
        assertEquals(InternalErrorCode.ENDPOINT_ERROR, InternalErrorCode.fromStatusCode(403));
        assertEquals(InternalErrorCode.SERVER_COMMUNICATION_FAILED, InternalErrorCode.fromStatusCode(503));
        // A status with no mapping of its own, here 418, falls back to UNKNOWN_ERROR.
        assertEquals(InternalErrorCode.UNKNOWN_ERROR, InternalErrorCode.fromStatusCode(418));
    }

    @Test
    public void apiConfigurationNeedsIdAndDescription() {
        // A missing application id is refused, and a description of only whitespace counts as
        // missing as well.
        assertThrows(IllegalArgumentException.class, () -> new ApiConfiguration.Builder().setApplicationDescription("d").build());
        assertThrows(IllegalArgumentException.class, () -> new ApiConfiguration.Builder().setApplicationId("id").setApplicationDescription(" ").build());
        assertEquals("id", new ApiConfiguration.Builder().setApplicationId("id").setApplicationDescription("d").build().appIdForNotification());
    }

    @Test
    public void endpointSetupConfigurationRefusesNullProperties() {
        assertThrows(IllegalArgumentException.class,
                () -> new EndpointSetupConfiguration.Builder().setApplicationProperties((ApplicationProperty) null));
        assertThrows(IllegalArgumentException.class, () -> new ApplicationProperty(ApplicationProperty.Key.PUSH_ID, null));
    }

    @Test
    public void scanConfigurationRefusesBadLockServiceCodes() {
        // A code of 70000 is refused. So are a null code and a null entry in the trigger array.
        assertThrows(IllegalArgumentException.class, () -> new ScanConfiguration.Builder(new OpeningTrigger[0], 70000));
        assertThrows(IllegalArgumentException.class, () -> new ScanConfiguration.Builder(new OpeningTrigger[0], (Integer) null));
        assertThrows(IllegalArgumentException.class, () -> new ScanConfiguration.Builder(new OpeningTrigger[] {null}, 1));
        ScanConfiguration configuration = new ScanConfiguration.Builder(new OpeningTrigger[0], 1, 2).build();
        // A negative code makes the setter throw, and the configuration keeps the two codes it was
        // built with.
        assertThrows(IllegalArgumentException.class, () -> configuration.setLockServiceCodes(new int[] {-1}));
        assertEquals(2, configuration.getLockServiceCodes().length);
        // Codes 1 and 2 each get their own service UUID, so two locks with different codes are
        // scanned under different UUIDs.
        assertFalse(configuration.lockServiceCodeUuids().get(1).serviceUuid.equals(configuration.lockServiceCodeUuids().get(2).serviceUuid));
    }

    @Test
    public void invitationCodeNamesItsEnvironment() {
        // A valid code has four hyphen-separated groups of four characters. Three groups fail, and
        // so does a leading Z.
        assertTrue(InvitationCode.validateCodeFormat("6ABC-1234-WXYZ-0000"));
        assertFalse(InvitationCode.validateCodeFormat("6ABC-1234-WXYZ"));
        assertFalse(InvitationCode.validateCodeFormat("ZABC-1234-WXYZ-0000"));
        // The environment is the first character read as a hexadecimal digit: '6' gives 6 and 'F'
        // gives 15. A malformed code throws rather than returning a default.
        assertEquals(6, InvitationCode.environmentFromCode("6ABC-1234-WXYZ-0000"));
        assertEquals(15, InvitationCode.environmentFromCode("FABC-1234-WXYZ-0000"));
        assertThrows(IllegalArgumentException.class, () -> InvitationCode.environmentFromCode("bad"));
    }
}
