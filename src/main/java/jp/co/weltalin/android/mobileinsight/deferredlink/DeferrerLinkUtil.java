/*
 * Reads the "deferrer_link" field of a server response object through JsonUtil.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import jp.co.weltalin.android.mobileinsight.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeferrerLinkUtil {

    public static String getDeferrerLink(JSONObject jsonObject) throws JSONException {
        return JsonUtil.getString(jsonObject, "deferrer_link");
    }

}
