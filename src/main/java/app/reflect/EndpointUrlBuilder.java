/*
 * Joins the trimmed base and the Seos id around "/endpoints/", so base B and id 42 give
 * B/endpoints/42.
 */
package app.reflect;

/** The URL of one endpoint on the key server's direct-download service. */
public final class EndpointUrlBuilder {
    private EndpointUrlBuilder() {
    }

    public static String buildDownloadUrl(String directDownloadUrl, String seosId) {
        return UrlFormatter.trim(directDownloadUrl) + "/endpoints/" + seosId;
    }
}
