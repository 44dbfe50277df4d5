/*
 * Builds a fully populated ECC-mode authorize-with-PIN command, serialises it to protobuf bytes
 * and parses it back. It checks that nested messages, signed scalar fields and the byte-string
 * system code survive unchanged. It also pins two enum wire numbers, so a renumbering in the
 * message definitions fails here.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

public class NextGenProtocolTest {
    @Test
    public void authorizeCommandSurvivesSerialisation() throws Exception {
        NextGenCredential.KeyAuthorizationCredentialWithSignature authorization =
                NextGenCredential.KeyAuthorizationCredentialWithSignature.newBuilder()
                        .setCredential(ByteString.copyFrom(new byte[]{1, 2, 3}))
                        .setSignature(ByteString.copyFrom(new byte[64])).build();
        NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode command =
                NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.newBuilder()
                        .setIdentity(NextGenCredential.KeyIdentityCredential.newBuilder()
                                .setSystemCode(ByteString.copyFrom(new byte[]{0x12, 0x34, 0x56, 0x78})))
                        .setConfiguration(NextGenCredential.KeyConfigurationCredential.newBuilder()
                                .setOptions(NextGenCredential.KeyConfigurationOptions.newBuilder().setAllowPINReleaseShackle(true)))
                        .setAuthorization(authorization)
                        .setEncryptedPINByKUserDeviceSecretKeyMethodECB(ByteString.copyFrom(new byte[]{9, 8, 7}))
                        .setAccessCode(1234567)
                        .setClockAjustment(-90)
                        .build();

        NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parsed =
                NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.parseFrom(command.toByteArray());

        assertEquals(command, parsed);
        // The negative value -90 must come back as -90, not as a large unsigned number.
        assertEquals(-90, parsed.getClockAjustment());
        assertEquals(1234567, parsed.getAccessCode());
        // The four system code bytes 12 34 56 78 are read most significant first, so
        // ByteUtils2.toLong must yield 0x12345678.
        assertEquals(0x12345678L, ByteUtils2.toLong(parsed.getIdentity().getSystemCode()));
        assertTrue(parsed.getConfiguration().getOptions().getAllowPINReleaseShackle());
        assertEquals(authorization, parsed.getAuthorization());
        // Number 5 must map to KeyAuthorizationWithSignature and 54 to Systemwide; the database
        // test sends ProtobufType 5 for signed authorization entries.
        assertEquals(NextGenCredential.CredentialType.KeyAuthorizationWithSignature, NextGenCredential.CredentialType.forNumber(5));
        assertEquals(NextGenCredential.AuthorizationType.Systemwide, NextGenCredential.AuthorizationType.forNumber(54));
    }
}
