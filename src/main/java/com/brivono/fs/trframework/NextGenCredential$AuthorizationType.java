package com.brivono.fs.trframework;

import com.google.protobuf.Internal;

/**
 * Protobuf lite enum for authorization types; the wire numbers 0, 53 and 54 must not change, since
 * encoded credentials store them.
 */
public enum NextGenCredential$AuthorizationType
    implements Internal.EnumLite {
  /**
   * <code>ReservedAuthorizationType = 0;</code>
   */
  ReservedAuthorizationType(0),
  /**
   * <code>SingleLock = 53;</code>
   */
  SingleLock(53),
  /**
   * <code>Systemwide = 54;</code>
   */
  Systemwide(54),
  /**
   * Stands for a wire number this enum does not know; it has no number of its own.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>ReservedAuthorizationType = 0;</code>
   */
  public static final int ReservedAuthorizationType_VALUE = 0;
  /**
   * <code>SingleLock = 53;</code>
   */
  public static final int SingleLock_VALUE = 53;
  /**
   * <code>Systemwide = 54;</code>
   */
  public static final int Systemwide_VALUE = 54;


  public final int getNumber() {
    // UNRECOGNIZED holds -1, which is not a real wire value, so asking for it throws.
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
  public static NextGenCredential$AuthorizationType valueOf(int value) {
    return forNumber(value);
  }

  public static NextGenCredential$AuthorizationType forNumber(int value) {
    switch (value) {
      case 0: return ReservedAuthorizationType;
      case 53: return SingleLock;
      case 54: return Systemwide;
      // Unknown numbers give null, not UNRECOGNIZED; callers must handle null.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<NextGenCredential$AuthorizationType>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final Internal.EnumLiteMap<
      NextGenCredential$AuthorizationType> internalValueMap =
        new Internal.EnumLiteMap<NextGenCredential$AuthorizationType>() {
          public NextGenCredential$AuthorizationType findValueByNumber(int number) {
            return NextGenCredential$AuthorizationType.forNumber(number);
          }
        };

  public static Internal.EnumVerifier 
      internalGetVerifier() {
    return AuthorizationTypeVerifier.INSTANCE;
  }

  private static final class AuthorizationTypeVerifier implements 
       Internal.EnumVerifier { 
          static final Internal.EnumVerifier INSTANCE = new AuthorizationTypeVerifier();
          @java.lang.Override
          public boolean isInRange(int number) {
            // A number is in range only if forNumber maps it, so 1 through 52 are rejected.
            return NextGenCredential$AuthorizationType.forNumber(number) != null;
          }
        };

  private final int value;

  private NextGenCredential$AuthorizationType(int value) {
    this.value = value;
  }
}
