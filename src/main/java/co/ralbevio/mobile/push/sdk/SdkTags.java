/*
 * Holds log tag strings as interface constants; DB is the only one.
 */
package co.ralbevio.mobile.push.sdk;

/**
 * Log tag groups the SDK's classes pass to Logger.
 */
public interface SdkTags {
    String DB = "DB";
}
