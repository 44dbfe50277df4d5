package com.brivono.fs.trframework;

import com.google.protobuf.Internal;

/**
 * Protobuf lite enum for credential types, numbered 0 through 8 on the wire. These numbers must
 * stay fixed, because encoded data refers to them by number and not by name.
 */
public enum NextGenCredential$CredentialType
    implements Internal.EnumLite {
  /**
   * <code>ReservedCredentialType = 0;</code>
   */
  ReservedCredentialType(0),
  /**
   * <code>KeyIdentity = 1;</code>
   */
  KeyIdentity(1),
  /**
   * <code>KeyConfiguration = 2;</code>
   */
  KeyConfiguration(2),
  /**
   * <code>KeyIdentityConfigurationSignature = 3;</code>
   */
  KeyIdentityConfigurationSignature(3),
  /**
   * <code>KeyAuthorization = 4;</code>
   */
  KeyAuthorization(4),
  /**
   * <code>KeyAuthorizationWithSignature = 5;</code>
   */
  KeyAuthorizationWithSignature(5),
  /**
   * <code>KeyEnvironmentPublicKeyUpdate = 6;</code>
   */
  KeyEnvironmentPublicKeyUpdate(6),
  /**
   * <code>KeyEnvironmentPublicKeyUpdateWithSignature = 7;</code>
   */
  KeyEnvironmentPublicKeyUpdateWithSignature(7),
  /**
   * <code>RemoteMCSDevicePayload = 8;</code>
   */
  RemoteMCSDevicePayload(8),
  /**
   * Marks a value read from the wire that matches no constant. Its -1 is never written out.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>ReservedCredentialType = 0;</code>
   */
  public static final int ReservedCredentialType_VALUE = 0;
  /**
   * <code>KeyIdentity = 1;</code>
   */
  public static final int KeyIdentity_VALUE = 1;
  /**
   * <code>KeyConfiguration = 2;</code>
   */
  public static final int KeyConfiguration_VALUE = 2;
  /**
   * <code>KeyIdentityConfigurationSignature = 3;</code>
   */
  public static final int KeyIdentityConfigurationSignature_VALUE = 3;
  /**
   * <code>KeyAuthorization = 4;</code>
   */
  public static final int KeyAuthorization_VALUE = 4;
  /**
   * <code>KeyAuthorizationWithSignature = 5;</code>
   */
  public static final int KeyAuthorizationWithSignature_VALUE = 5;
  /**
   * <code>KeyEnvironmentPublicKeyUpdate = 6;</code>
   */
  public static final int KeyEnvironmentPublicKeyUpdate_VALUE = 6;
  /**
   * <code>KeyEnvironmentPublicKeyUpdateWithSignature = 7;</code>
   */
  public static final int KeyEnvironmentPublicKeyUpdateWithSignature_VALUE = 7;
  /**
   * <code>RemoteMCSDevicePayload = 8;</code>
   */
  public static final int RemoteMCSDevicePayload_VALUE = 8;


  public final int getNumber() {
    // Throws so that the -1 placeholder can never be encoded as if it were a real credential type.
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static NextGenCredential$CredentialType valueOf(int value) {
    return forNumber(value);
  }

  /**
   * This switch must list every constant except UNRECOGNIZED. A constant added without a case here
   * would be reported as out of range by the verifier and could not be looked up by number.
   */
  public static NextGenCredential$CredentialType forNumber(int value) {
    switch (value) {
      case 0: return ReservedCredentialType;
      case 1: return KeyIdentity;
      case 2: return KeyConfiguration;
      case 3: return KeyIdentityConfigurationSignature;
      case 4: return KeyAuthorization;
      case 5: return KeyAuthorizationWithSignature;
      case 6: return KeyEnvironmentPublicKeyUpdate;
      case 7: return KeyEnvironmentPublicKeyUpdateWithSignature;
      case 8: return RemoteMCSDevicePayload;
      // Returns null for any other number, such as 9 or -1. Callers get null here, not
      // UNRECOGNIZED.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<NextGenCredential$CredentialType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Kept as a single static instance so the protobuf runtime always resolves numbers through
   * forNumber.
   */
  private static final Internal.EnumLiteMap<
      NextGenCredential$CredentialType> internalValueMap =
        new Internal.EnumLiteMap<NextGenCredential$CredentialType>() {
          public NextGenCredential$CredentialType findValueByNumber(int number) {
            return NextGenCredential$CredentialType.forNumber(number);
          }
        };

  public static Internal.EnumVerifier 
      internalGetVerifier() {
    return CredentialTypeVerifier.INSTANCE;
  }

  private static final class CredentialTypeVerifier implements 
       Internal.EnumVerifier { 
          static final Internal.EnumVerifier INSTANCE = new CredentialTypeVerifier();
          @java.lang.Override
          public boolean isInRange(int number) {
            // The same switch decides validity, so the verifier and forNumber always agree. For
            // example, 8 is accepted and 9 is not.
            return NextGenCredential$CredentialType.forNumber(number) != null;
          }
        };

  private final int value;

  private NextGenCredential$CredentialType(int value) {
    this.value = value;
  }
}
