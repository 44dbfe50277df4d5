package co.ralbevio.mobile.push.sdk.installreferrer;

/** Install referrer access; this SDK reads no referrer, so it has no members. */
public interface InstallReferrerMCEClient {
}
