/*
 * Immutable pair of the endpoint URL and whether the body is gzipped, as created by
 * RequestHelper.createRequestInfo.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

public class RequestInfo {

    private final String endpoint;
    private final boolean gzipped;

    public RequestInfo(String endpoint, boolean gzipped) {
        this.endpoint = endpoint;
        this.gzipped = gzipped;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isGzipped() {
        return gzipped;
    }

}
