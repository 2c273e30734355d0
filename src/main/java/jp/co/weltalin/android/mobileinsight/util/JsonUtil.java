package jp.co.weltalin.android.mobileinsight.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** Indented text of the JSON, for the log. */
    public static String format(JSONObject json) {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /** The string of the field, or null where it is absent or JSON null. */
    public static String getString(JSONObject json, String name) throws JSONException {
        return json.isNull(name) ? null : json.getString(name);
    }

}
