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

public  final class NextGenCredential$DeviceAccessHours extends
    GeneratedMessageLite<
        NextGenCredential$DeviceAccessHours, NextGenCredential$DeviceAccessHours.Builder> implements
    NextGenCredential$DeviceAccessHoursOrBuilder {
  private NextGenCredential$DeviceAccessHours() {
  }
  public static final int STARTTIMEINMINUTEINCREMENTSFROMMIDNIGHT_FIELD_NUMBER = 1;
  private int startTimeInMinuteIncrementsFromMidnight_;
  /**
   * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
   */
  @java.lang.Override
  public int getStartTimeInMinuteIncrementsFromMidnight() {
    return startTimeInMinuteIncrementsFromMidnight_;
  }
  /**
   * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
   */
  private void setStartTimeInMinuteIncrementsFromMidnight(int value) {
    
    startTimeInMinuteIncrementsFromMidnight_ = value;
  }
  /**
   * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
   */
  private void clearStartTimeInMinuteIncrementsFromMidnight() {
    
    startTimeInMinuteIncrementsFromMidnight_ = 0;
  }

  public static final int ENDTIMEINMINUTEINCREMENTSFROMMIDNIGHT_FIELD_NUMBER = 2;
  private int endTimeInMinuteIncrementsFromMidnight_;
  /**
   * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
   */
  @java.lang.Override
  public int getEndTimeInMinuteIncrementsFromMidnight() {
    return endTimeInMinuteIncrementsFromMidnight_;
  }
  /**
   * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
   */
  private void setEndTimeInMinuteIncrementsFromMidnight(int value) {
    
    endTimeInMinuteIncrementsFromMidnight_ = value;
  }
  /**
   * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
   */
  private void clearEndTimeInMinuteIncrementsFromMidnight() {
    
    endTimeInMinuteIncrementsFromMidnight_ = 0;
  }

  public static final int MONDAYENABLED_FIELD_NUMBER = 3;
  private boolean mondayEnabled_;
  /**
   * <code>bool MondayEnabled = 3;</code>
   */
  @java.lang.Override
  public boolean getMondayEnabled() {
    return mondayEnabled_;
  }
  /**
   * <code>bool MondayEnabled = 3;</code>
   */
  private void setMondayEnabled(boolean value) {
    
    mondayEnabled_ = value;
  }
  /**
   * <code>bool MondayEnabled = 3;</code>
   */
  private void clearMondayEnabled() {
    
    mondayEnabled_ = false;
  }

  public static final int TUESDAYENABLED_FIELD_NUMBER = 4;
  private boolean tuesdayEnabled_;
  /**
   * <code>bool TuesdayEnabled = 4;</code>
   */
  @java.lang.Override
  public boolean getTuesdayEnabled() {
    return tuesdayEnabled_;
  }
  /**
   * <code>bool TuesdayEnabled = 4;</code>
   */
  private void setTuesdayEnabled(boolean value) {
    
    tuesdayEnabled_ = value;
  }
  /**
   * <code>bool TuesdayEnabled = 4;</code>
   */
  private void clearTuesdayEnabled() {
    
    tuesdayEnabled_ = false;
  }

  public static final int WEDNESDAYENABLED_FIELD_NUMBER = 5;
  private boolean wednesdayEnabled_;
  /**
   * <code>bool WednesdayEnabled = 5;</code>
   */
  @java.lang.Override
  public boolean getWednesdayEnabled() {
    return wednesdayEnabled_;
  }
  /**
   * <code>bool WednesdayEnabled = 5;</code>
   */
  private void setWednesdayEnabled(boolean value) {
    
    wednesdayEnabled_ = value;
  }
  /**
   * <code>bool WednesdayEnabled = 5;</code>
   */
  private void clearWednesdayEnabled() {
    
    wednesdayEnabled_ = false;
  }

  public static final int THURSDAYENABLED_FIELD_NUMBER = 6;
  private boolean thursdayEnabled_;
  /**
   * <code>bool ThursdayEnabled = 6;</code>
   */
  @java.lang.Override
  public boolean getThursdayEnabled() {
    return thursdayEnabled_;
  }
  /**
   * <code>bool ThursdayEnabled = 6;</code>
   */
  private void setThursdayEnabled(boolean value) {
    
    thursdayEnabled_ = value;
  }
  /**
   * <code>bool ThursdayEnabled = 6;</code>
   */
  private void clearThursdayEnabled() {
    
    thursdayEnabled_ = false;
  }

  public static final int FRIDAYENABLED_FIELD_NUMBER = 7;
  private boolean fridayEnabled_;
  /**
   * <code>bool FridayEnabled = 7;</code>
   */
  @java.lang.Override
  public boolean getFridayEnabled() {
    return fridayEnabled_;
  }
  /**
   * <code>bool FridayEnabled = 7;</code>
   */
  private void setFridayEnabled(boolean value) {
    
    fridayEnabled_ = value;
  }
  /**
   * <code>bool FridayEnabled = 7;</code>
   */
  private void clearFridayEnabled() {
    
    fridayEnabled_ = false;
  }

  public static final int SATURDAYENABLED_FIELD_NUMBER = 8;
  private boolean saturdayEnabled_;
  /**
   * <code>bool SaturdayEnabled = 8;</code>
   */
  @java.lang.Override
  public boolean getSaturdayEnabled() {
    return saturdayEnabled_;
  }
  /**
   * <code>bool SaturdayEnabled = 8;</code>
   */
  private void setSaturdayEnabled(boolean value) {
    
    saturdayEnabled_ = value;
  }
  /**
   * <code>bool SaturdayEnabled = 8;</code>
   */
  private void clearSaturdayEnabled() {
    
    saturdayEnabled_ = false;
  }

  public static final int SUNDAYENABLED_FIELD_NUMBER = 9;
  private boolean sundayEnabled_;
  /**
   * <code>bool SundayEnabled = 9;</code>
   */
  @java.lang.Override
  public boolean getSundayEnabled() {
    return sundayEnabled_;
  }
  /**
   * <code>bool SundayEnabled = 9;</code>
   */
  private void setSundayEnabled(boolean value) {
    
    sundayEnabled_ = value;
  }
  /**
   * <code>bool SundayEnabled = 9;</code>
   */
  private void clearSundayEnabled() {
    
    sundayEnabled_ = false;
  }

  public static NextGenCredential$DeviceAccessHours parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NextGenCredential$DeviceAccessHours parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NextGenCredential$DeviceAccessHours parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static NextGenCredential$DeviceAccessHours parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NextGenCredential$DeviceAccessHours prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        NextGenCredential$DeviceAccessHours, Builder> implements
      NextGenCredential$DeviceAccessHoursOrBuilder {
    // Construct using com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
     */
    @java.lang.Override
    public int getStartTimeInMinuteIncrementsFromMidnight() {
      return instance.getStartTimeInMinuteIncrementsFromMidnight();
    }
    /**
     * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
     */
    public Builder setStartTimeInMinuteIncrementsFromMidnight(int value) {
      copyOnWrite();
      instance.setStartTimeInMinuteIncrementsFromMidnight(value);
      return this;
    }
    /**
     * <code>uint32 StartTimeInMinuteIncrementsFromMidnight = 1;</code>
     */
    public Builder clearStartTimeInMinuteIncrementsFromMidnight() {
      copyOnWrite();
      instance.clearStartTimeInMinuteIncrementsFromMidnight();
      return this;
    }

    /**
     * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
     */
    @java.lang.Override
    public int getEndTimeInMinuteIncrementsFromMidnight() {
      return instance.getEndTimeInMinuteIncrementsFromMidnight();
    }
    /**
     * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
     */
    public Builder setEndTimeInMinuteIncrementsFromMidnight(int value) {
      copyOnWrite();
      instance.setEndTimeInMinuteIncrementsFromMidnight(value);
      return this;
    }
    /**
     * <code>uint32 EndTimeInMinuteIncrementsFromMidnight = 2;</code>
     */
    public Builder clearEndTimeInMinuteIncrementsFromMidnight() {
      copyOnWrite();
      instance.clearEndTimeInMinuteIncrementsFromMidnight();
      return this;
    }

    /**
     * <code>bool MondayEnabled = 3;</code>
     */
    @java.lang.Override
    public boolean getMondayEnabled() {
      return instance.getMondayEnabled();
    }
    /**
     * <code>bool MondayEnabled = 3;</code>
     */
    public Builder setMondayEnabled(boolean value) {
      copyOnWrite();
      instance.setMondayEnabled(value);
      return this;
    }
    /**
     * <code>bool MondayEnabled = 3;</code>
     */
    public Builder clearMondayEnabled() {
      copyOnWrite();
      instance.clearMondayEnabled();
      return this;
    }

    /**
     * <code>bool TuesdayEnabled = 4;</code>
     */
    @java.lang.Override
    public boolean getTuesdayEnabled() {
      return instance.getTuesdayEnabled();
    }
    /**
     * <code>bool TuesdayEnabled = 4;</code>
     */
    public Builder setTuesdayEnabled(boolean value) {
      copyOnWrite();
      instance.setTuesdayEnabled(value);
      return this;
    }
    /**
     * <code>bool TuesdayEnabled = 4;</code>
     */
    public Builder clearTuesdayEnabled() {
      copyOnWrite();
      instance.clearTuesdayEnabled();
      return this;
    }

    /**
     * <code>bool WednesdayEnabled = 5;</code>
     */
    @java.lang.Override
    public boolean getWednesdayEnabled() {
      return instance.getWednesdayEnabled();
    }
    /**
     * <code>bool WednesdayEnabled = 5;</code>
     */
    public Builder setWednesdayEnabled(boolean value) {
      copyOnWrite();
      instance.setWednesdayEnabled(value);
      return this;
    }
    /**
     * <code>bool WednesdayEnabled = 5;</code>
     */
    public Builder clearWednesdayEnabled() {
      copyOnWrite();
      instance.clearWednesdayEnabled();
      return this;
    }

    /**
     * <code>bool ThursdayEnabled = 6;</code>
     */
    @java.lang.Override
    public boolean getThursdayEnabled() {
      return instance.getThursdayEnabled();
    }
    /**
     * <code>bool ThursdayEnabled = 6;</code>
     */
    public Builder setThursdayEnabled(boolean value) {
      copyOnWrite();
      instance.setThursdayEnabled(value);
      return this;
    }
    /**
     * <code>bool ThursdayEnabled = 6;</code>
     */
    public Builder clearThursdayEnabled() {
      copyOnWrite();
      instance.clearThursdayEnabled();
      return this;
    }

    /**
     * <code>bool FridayEnabled = 7;</code>
     */
    @java.lang.Override
    public boolean getFridayEnabled() {
      return instance.getFridayEnabled();
    }
    /**
     * <code>bool FridayEnabled = 7;</code>
     */
    public Builder setFridayEnabled(boolean value) {
      copyOnWrite();
      instance.setFridayEnabled(value);
      return this;
    }
    /**
     * <code>bool FridayEnabled = 7;</code>
     */
    public Builder clearFridayEnabled() {
      copyOnWrite();
      instance.clearFridayEnabled();
      return this;
    }

    /**
     * <code>bool SaturdayEnabled = 8;</code>
     */
    @java.lang.Override
    public boolean getSaturdayEnabled() {
      return instance.getSaturdayEnabled();
    }
    /**
     * <code>bool SaturdayEnabled = 8;</code>
     */
    public Builder setSaturdayEnabled(boolean value) {
      copyOnWrite();
      instance.setSaturdayEnabled(value);
      return this;
    }
    /**
     * <code>bool SaturdayEnabled = 8;</code>
     */
    public Builder clearSaturdayEnabled() {
      copyOnWrite();
      instance.clearSaturdayEnabled();
      return this;
    }

    /**
     * <code>bool SundayEnabled = 9;</code>
     */
    @java.lang.Override
    public boolean getSundayEnabled() {
      return instance.getSundayEnabled();
    }
    /**
     * <code>bool SundayEnabled = 9;</code>
     */
    public Builder setSundayEnabled(boolean value) {
      copyOnWrite();
      instance.setSundayEnabled(value);
      return this;
    }
    /**
     * <code>bool SundayEnabled = 9;</code>
     */
    public Builder clearSundayEnabled() {
      copyOnWrite();
      instance.clearSundayEnabled();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] { 
            "startTimeInMinuteIncrementsFromMidnight_",
            "endTimeInMinuteIncrementsFromMidnight_",
            "mondayEnabled_",
            "tuesdayEnabled_",
            "wednesdayEnabled_",
            "thursdayEnabled_",
            "fridayEnabled_",
            "saturdayEnabled_",
            "sundayEnabled_",
          };
          String info =
              "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u000b\u0002\u000b\u0003" +
              "\u0007\u0004\u0007\u0005\u0007\u0006\u0007\u0007\u0007\b\u0007\t\u0007";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours> parser = PARSER;
        if (parser == null) {
          synchronized (com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours();
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours.class, DEFAULT_INSTANCE);
  }

  public static com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours> PARSER;

  public static com.google.protobuf.Parser<com.brivono.fs.trframework.NextGenCredential$DeviceAccessHours> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
