/*
 * Builds the parts of an event post: the endpoint from the loaded config, and the query parameters
 * from a PostEventRequest.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.util.ConfigManager;

import org.json.JSONObject;

public class RequestHelper {

    /** The loaded config's endpoint; the body is always posted gzipped. */
    public static RequestInfo createRequestInfo(JSONObject body) {
        // Needs ConfigManager.loadConfig to have run, since getConfig returns null before it.
        return new RequestInfo(ConfigManager.getConfig().getEndpoint(), true);
    }

    /** The request's values as query params, leaving nulls out. */
    public static HashMap<String, String> createQueryParams(PostEventRequest request) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", request.getKey());
        params.put("gzip", request.isGzipped() ? "1" : "0");
        params.put("device_id", request.getDeviceId());
        params.put("sdk_version", request.getSdkVersion());
        params.put("app_key", request.getAppKey());
        params.put("label", request.getLabel());
        // Drops missing values, because HttpClient URL-encodes every value and a null would fail
        // there.
        params.values().removeIf(value -> value == null);
        return params;
    }

}
