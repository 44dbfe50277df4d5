// Protobuf-lite lock commands (protoc 3.25.5, lite).

package com.brivono.fs.trframework;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NextGenProtocol {
  private NextGenProtocol() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public interface AuthorizeWithUserPinCodeCommandInEccModeOrBuilder extends
      // @@protoc_insertion_point(interface_extends:trframework.AuthorizeWithUserPinCodeCommandInEccMode)
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>.trframework.KeyIdentityCredential identity = 1;</code>
     * @return Whether the identity field is set.
     */
    boolean hasIdentity();
    /**
     * <code>.trframework.KeyIdentityCredential identity = 1;</code>
     * @return The identity.
     */
    com.brivono.fs.trframework.NextGenCredential.KeyIdentityCredential getIdentity();

    /**
     * <code>.trframework.KeyConfigurationCredential configuration = 2;</code>
     * @return Whether the configuration field is set.
     */
    boolean hasConfiguration();
    /**
     * <code>.trframework.KeyConfigurationCredential configuration = 2;</code>
     * @return The configuration.
     */
    com.brivono.fs.trframework.NextGenCredential.KeyConfigurationCredential getConfiguration();

    /**
     * <code>.trframework.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     * @return Whether the authorization field is set.
     */
    boolean hasAuthorization();
    /**
     * <code>.trframework.KeyAuthorizationCredentialWithSignature authorization = 3;</code>
     * @return The authorization.
     */
    com.brivono.fs.trframework.NextGenCredential.KeyAuthorizationCredentialWithSignature getAuthorization();

    /**
     * <code>bytes encryptedPINByKUserDeviceSecretKeyMethodECB = 4;</code>
     * @return The encryptedPINByKUserDeviceSecretKeyMethodECB.
     */
    com.google.protobuf.ByteString getEncryptedPINByKUserDeviceSecretKeyMethodECB();

    /**
     * <code>uint32 accessCode = 5;</code>
     * @return The accessCode.
     */
    int getAccessCode();

    /**
     * <code>sint32 clockAjustment = 6;</code>
     * @return The clockAjustment.
     */
    int getClockAjustment();
  }
  public final static class AuthorizeWithUserPinCodeCommandInEccMode extends GeneratedMessageLite<NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode, NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.Builder> implements NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccModeOrBuilder {
      public static final int ACCESSCODE_FIELD_NUMBER = 5;
      public static final int AUTHORIZATION_FIELD_NUMBER = 3;
      public static final int CLOCKAJUSTMENT_FIELD_NUMBER = 6;
      public static final int CONFIGURATION_FIELD_NUMBER = 2;
      private static final NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode DEFAULT_INSTANCE = new NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode();
      public static final int ENCRYPTEDPINBYKUSERDEVICESECRETKEYMETHODECB_FIELD_NUMBER = 4;
      public static final int IDENTITY_FIELD_NUMBER = 1;
      private static volatile Parser<NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode> PARSER;
      private int accessCode_;
      private NextGenCredential.KeyAuthorizationCredentialWithSignature authorization_;
      private int clockAjustment_;
      private NextGenCredential.KeyConfigurationCredential configuration_;
      private NextGenCredential.KeyIdentityCredential identity_;
      private ByteString encryptedPINByKUserDeviceSecretKeyMethodECB_ = ByteString.EMPTY;

      public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode, Builder> implements NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccModeOrBuilder {
          public Builder clearAccessCode() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearAccessCode();
              return this;
          }

          public Builder clearAuthorization() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearAuthorization();
              return this;
          }

          public Builder clearClockAjustment() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearClockAjustment();
              return this;
          }

          public Builder clearConfiguration() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearConfiguration();
              return this;
          }

          public Builder clearEncryptedPINByKUserDeviceSecretKeyMethodECB() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearEncryptedPINByKUserDeviceSecretKeyMethodECB();
              return this;
          }

          public Builder clearIdentity() {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).clearIdentity();
              return this;
          }

          @Override
          public int getAccessCode() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getAccessCode();
          }

          @Override
          public NextGenCredential.KeyAuthorizationCredentialWithSignature getAuthorization() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getAuthorization();
          }

          @Override
          public int getClockAjustment() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getClockAjustment();
          }

          @Override
          public NextGenCredential.KeyConfigurationCredential getConfiguration() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getConfiguration();
          }

          @Override
          public ByteString getEncryptedPINByKUserDeviceSecretKeyMethodECB() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getEncryptedPINByKUserDeviceSecretKeyMethodECB();
          }

          @Override
          public NextGenCredential.KeyIdentityCredential getIdentity() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).getIdentity();
          }

          @Override
          public boolean hasAuthorization() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).hasAuthorization();
          }

          @Override
          public boolean hasConfiguration() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).hasConfiguration();
          }

          @Override
          public boolean hasIdentity() {
              return ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).hasIdentity();
          }

          public Builder mergeAuthorization(NextGenCredential.KeyAuthorizationCredentialWithSignature value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).mergeAuthorization(value);
              return this;
          }

          public Builder mergeConfiguration(NextGenCredential.KeyConfigurationCredential value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).mergeConfiguration(value);
              return this;
          }

          public Builder mergeIdentity(NextGenCredential.KeyIdentityCredential value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).mergeIdentity(value);
              return this;
          }

          public Builder setAccessCode(int value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setAccessCode(value);
              return this;
          }

          public Builder setAuthorization(NextGenCredential.KeyAuthorizationCredentialWithSignature.Builder builderForValue) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setAuthorization(builderForValue.build());
              return this;
          }

          public Builder setAuthorization(NextGenCredential.KeyAuthorizationCredentialWithSignature value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setAuthorization(value);
              return this;
          }

          public Builder setClockAjustment(int value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setClockAjustment(value);
              return this;
          }

          public Builder setConfiguration(NextGenCredential.KeyConfigurationCredential.Builder builderForValue) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setConfiguration(builderForValue.build());
              return this;
          }

          public Builder setConfiguration(NextGenCredential.KeyConfigurationCredential value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setConfiguration(value);
              return this;
          }

          public Builder setEncryptedPINByKUserDeviceSecretKeyMethodECB(ByteString value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setEncryptedPINByKUserDeviceSecretKeyMethodECB(value);
              return this;
          }

          public Builder setIdentity(NextGenCredential.KeyIdentityCredential.Builder builderForValue) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setIdentity(builderForValue.build());
              return this;
          }

          public Builder setIdentity(NextGenCredential.KeyIdentityCredential value) {
              copyOnWrite();
              ((NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode) this.instance).setIdentity(value);
              return this;
          }

          private Builder() {
              super(NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.DEFAULT_INSTANCE);
          }
      }

      static {
          GeneratedMessageLite.registerDefaultInstance(NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.class, DEFAULT_INSTANCE);
      }

      private AuthorizeWithUserPinCodeCommandInEccMode() {
      }

      private void clearAccessCode() {
          this.accessCode_ = 0;
      }

      private void clearAuthorization() {
          this.authorization_ = null;
      }

      private void clearClockAjustment() {
          this.clockAjustment_ = 0;
      }

      private void clearConfiguration() {
          this.configuration_ = null;
      }

      private void clearEncryptedPINByKUserDeviceSecretKeyMethodECB() {
          this.encryptedPINByKUserDeviceSecretKeyMethodECB_ = getDefaultInstance().getEncryptedPINByKUserDeviceSecretKeyMethodECB();
      }

      private void clearIdentity() {
          this.identity_ = null;
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode getDefaultInstance() {
          return DEFAULT_INSTANCE;
      }

      private void mergeAuthorization(NextGenCredential.KeyAuthorizationCredentialWithSignature value) {
          if (value == null) {
              throw new NullPointerException();
          } else if (this.authorization_ == null || this.authorization_ == NextGenCredential.KeyAuthorizationCredentialWithSignature.getDefaultInstance()) {
              this.authorization_ = value;
          } else {
              this.authorization_ = NextGenCredential.KeyAuthorizationCredentialWithSignature.newBuilder(this.authorization_).mergeFrom(value).buildPartial();
          }
      }

      private void mergeConfiguration(NextGenCredential.KeyConfigurationCredential value) {
          if (value == null) {
              throw new NullPointerException();
          } else if (this.configuration_ == null || this.configuration_ == NextGenCredential.KeyConfigurationCredential.getDefaultInstance()) {
              this.configuration_ = value;
          } else {
              this.configuration_ = NextGenCredential.KeyConfigurationCredential.newBuilder(this.configuration_).mergeFrom(value).buildPartial();
          }
      }

      private void mergeIdentity(NextGenCredential.KeyIdentityCredential value) {
          if (value == null) {
              throw new NullPointerException();
          } else if (this.identity_ == null || this.identity_ == NextGenCredential.KeyIdentityCredential.getDefaultInstance()) {
              this.identity_ = value;
          } else {
              this.identity_ = NextGenCredential.KeyIdentityCredential.newBuilder(this.identity_).mergeFrom(value).buildPartial();
          }
      }

      public static Builder newBuilder() {
          return (Builder) DEFAULT_INSTANCE.createBuilder();
      }

      public static Builder newBuilder(NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode prototype) {
          return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseDelimitedFrom(InputStream input) throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteString data) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(CodedInputStream input) throws IOException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(InputStream input) throws IOException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(byte[] data) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }

      public static NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static Parser<NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode> parser() {
          return DEFAULT_INSTANCE.getParserForType();
      }

      private void setAccessCode(int value) {
          this.accessCode_ = value;
      }

      private void setAuthorization(NextGenCredential.KeyAuthorizationCredentialWithSignature value) {
          if (value == null) {
              throw new NullPointerException();
          }
          this.authorization_ = value;
      }

      private void setClockAjustment(int value) {
          this.clockAjustment_ = value;
      }

      private void setConfiguration(NextGenCredential.KeyConfigurationCredential value) {
          if (value == null) {
              throw new NullPointerException();
          }
          this.configuration_ = value;
      }

      private void setEncryptedPINByKUserDeviceSecretKeyMethodECB(ByteString value) {
          if (value == null) {
              throw new NullPointerException();
          }
          this.encryptedPINByKUserDeviceSecretKeyMethodECB_ = value;
      }

      private void setIdentity(NextGenCredential.KeyIdentityCredential value) {
          if (value == null) {
              throw new NullPointerException();
          }
          this.identity_ = value;
      }

      @Override
      public int getAccessCode() {
          return this.accessCode_;
      }

      @Override
      public NextGenCredential.KeyAuthorizationCredentialWithSignature getAuthorization() {
          return this.authorization_ == null ? NextGenCredential.KeyAuthorizationCredentialWithSignature.getDefaultInstance() : this.authorization_;
      }

      @Override
      public int getClockAjustment() {
          return this.clockAjustment_;
      }

      @Override
      public NextGenCredential.KeyConfigurationCredential getConfiguration() {
          return this.configuration_ == null ? NextGenCredential.KeyConfigurationCredential.getDefaultInstance() : this.configuration_;
      }

      @Override
      public ByteString getEncryptedPINByKUserDeviceSecretKeyMethodECB() {
          return this.encryptedPINByKUserDeviceSecretKeyMethodECB_;
      }

      @Override
      public NextGenCredential.KeyIdentityCredential getIdentity() {
          return this.identity_ == null ? NextGenCredential.KeyIdentityCredential.getDefaultInstance() : this.identity_;
      }

      @Override
      public boolean hasAuthorization() {
          return this.authorization_ != null;
      }

      @Override
      public boolean hasConfiguration() {
          return this.configuration_ != null;
      }

      @Override
      public boolean hasIdentity() {
          return this.identity_ != null;
      }

      @Override
      protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
          switch (method) {
              case NEW_MUTABLE_INSTANCE:
                  return new NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode();
              case NEW_BUILDER:
                  return new Builder();
              case BUILD_MESSAGE_INFO:
                  Object[] fieldNames = {"identity_", "configuration_", "authorization_",
                          "encryptedPINByKUserDeviceSecretKeyMethodECB_", "accessCode_", "clockAjustment_"};
                  return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                          "\0\u0006\0\0\u0001\u0006\u0006\0\0\0\u0001\t\u0002\t\u0003\t\u0004\n\u0005\u000b\u0006\u000f",
                          fieldNames);
              case GET_DEFAULT_INSTANCE:
                  return DEFAULT_INSTANCE;
              case GET_PARSER:
                  if (PARSER == null) {
                      synchronized (NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.class) {
                          if (PARSER == null) {
                              PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                          }
                      }
                  }
                  return PARSER;
              case GET_MEMOIZED_IS_INITIALIZED:
                  return (byte) 1;
              case SET_MEMOIZED_IS_INITIALIZED:
                  return null;
              default:
                  throw new UnsupportedOperationException();
          }
      }
  }


  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
