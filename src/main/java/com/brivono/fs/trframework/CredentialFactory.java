/*
 * Turns a stored cookie into a typed credential message: the cookie's type number selects which
 * generated protobuf parser reads its bytes, and anything that cannot be read yields null instead
 * of an exception, so callers only test the result and its class.
 */
package com.brivono.fs.trframework;

import com.google.protobuf.InvalidProtocolBufferException;

/** Parses a protobuf cookie's data into the message of its credential type. */
final class CredentialFactory {
    private CredentialFactory() { }

    /** The parsed credential, or null for a legacy cookie, an unknown type or unreadable data. */
    static Object parse(TRCookie cookie) {
        Integer type = cookie.getCookieType();
        byte[] data = cookie.getData();
        // Without both a type and bytes there is nothing to parse.
        if (type == null || data == null) return null;
        try {
            // forNumber returns null for a number with no enum constant, and a switch on null
            // throws NullPointerException, which the catch below turns into a null result just
            // like unreadable bytes.
            switch (NextGenCredential.CredentialType.forNumber(type)) {
                case KeyIdentity:
                    return NextGenCredential.KeyIdentityCredential.parseFrom(data);
                case KeyConfiguration:
                    return NextGenCredential.KeyConfigurationCredential.parseFrom(data);
                case KeyAuthorization:
                    return NextGenCredential.KeyAuthorizationCredential.parseFrom(data);
                case KeyAuthorizationWithSignature:
                    return NextGenCredential.KeyAuthorizationCredentialWithSignature.parseFrom(data);
                default:
                    return null;
            }
        } catch (InvalidProtocolBufferException | NullPointerException e) {
            return null;
        }
    }
}
