package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBodyBuilder {

    /** The post body: key, url, the session times and the recent events, newest first. */
    public static JSONObject build(Context context, String key, String url) throws MobileInsightException {
        try {
            return new JSONObject()
                    .put("key", key)
                    .put("url", url)
                    .put("start_time", EventUtils.getSessionStartTime(context))
                    .put("p_session_end", EventUtils.getSessionEndTime(context))
                    .put("previous_event", EventUtils.reversePreviousEvents(RecentEventLog.loadRecentEvents(context)));
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to build post body", e);
        }
    }

    /** Puts the saved logs as "sessions", or an empty array where the text is empty or does not parse. */
    public static void putSessions(JSONObject body, String savedText) throws MobileInsightException {
        try {
            body.put("sessions", SessionLogStore.parseLogs(savedText));
        } catch (JSONException e) {
            throw new MobileInsightException("Failed to put sessions", e);
        }
    }

}
