/*
 * Empty implementation of InstallReferrerMCEClient, which itself declares no members.
 */
package co.ralbevio.mobile.push.sdk.installreferrer;

public class InstallReferrerMCEClientImpl implements InstallReferrerMCEClient {
}
