/*
 * Holds an HTTP status code and body, with checks for a success status and a non-empty body.
 */
package app.reflect;

import java.net.HttpURLConnection;

public class HttpResponse
{
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body)
    {
        this.statusCode = statusCode;
        this.body = body;
    }

    public static boolean isSuccessStatus(int statusCode)
    {
        // Only 200, 201, 202 and 204 count as success; for example, 301 or 304 return false.
        return statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == 202 || statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    public String getBody()
    {
        return this.body;
    }

    public int getStatusCode()
    {
        return this.statusCode;
    }

    public boolean isSuccessful()
    {
        return isSuccessStatus(this.statusCode);
    }

    public boolean hasBody()
    {
        // A null body and an empty string both count as no body.
        return this.body != null && !this.body.isEmpty();
    }
}
