/*
 * Builds the JSON record for one default event: id, time, type, name, the first-event flag, the
 * recent event ids newest first, and the default event's id and params. Any failure returns null
 * instead of throwing.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.defaultevent.DefaultEventParams;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonBuilder {

    /**
     * Builds one event record. Returns null when the default event is null, a JSON put fails or
     * the default-event params raise MobileInsightException.
     */
    public static JSONObject buildEventJson(Context context, long eventId, long time, String category, String name, MIDefaultEvent defaultEvent) {
        JSONObject eventJson = new JSONObject();

        try {

            eventJson.put("id", eventId);
            eventJson.put("time", time);
            // This builder always writes zero for both session fields.
            eventJson.put("start_time", 0);
            eventJson.put("p_session_end", 0);
            eventJson.put("type", category);

            // Set First Event Flag
            boolean isFirstEvent = EventUtils.isFirstEvent(context);
            // The flag is cleared in preferences the first time it is read as true, even if the
            // method later returns null, so only one record ever carries true.
            eventJson.put("first", EventUtils.isFirstEvent(context));
            if (isFirstEvent) {
                Logger.info("is first from default event");
                EventUtils.setFirstEvent(context, false);
            }

            // Set Event Name
            String validName = TextUtils.isEmpty(name) ? "" : name;
            // A null or empty name becomes "".
            eventJson.put("event", validName);

            // Set Previous Event
            JSONArray previousEvents = RecentEventLog.loadRecentEvents(context);
            // Recent ids are stored oldest first; reversing puts the newest first.
            eventJson.put("previous_event", EventUtils.reversePreviousEvents(previousEvents));

            // Set Event Params
            if(defaultEvent == null) {
                // The null check comes after the first-event flag has already been cleared.
                return null;
            }
            eventJson.put("default_event_id", defaultEvent.getEventId());
            JSONObject defaultEventParamsJson = DefaultEventParams.toJson(defaultEvent);
            if(defaultEventParamsJson == null) {
                return null;
            }
            eventJson.put("default_event_params", defaultEventParamsJson);

        } catch (JSONException e) {
            return null;
        } catch (MobileInsightException e) {
            return null;
        }

        return eventJson;
    }

}
