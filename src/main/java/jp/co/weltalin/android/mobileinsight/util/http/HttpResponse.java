/*
 * Holds the answer body text of a successful post, decoded as UTF-8.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

public class HttpResponse {

    private final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

}
