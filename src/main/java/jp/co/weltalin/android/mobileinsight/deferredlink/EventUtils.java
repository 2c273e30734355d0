/*
 * Static helpers for event handling: an expiry test against the current time, getters and setters
 * that delegate directly to PreferenceStore for session start and end times, the first-event flag
 * and the skip-sending flag, and the reversal of the previous-event array used by
 * EventJsonBuilder.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class EventUtils {

    private static final List<String> SPECIAL_EVENT_NAMES = Arrays.asList(
            "referrer",
            "deeplink_open"
    );


    /**
     * Both arguments must be in the same unit that TimeUtil.currentTime returns.
     */
    public static boolean isExpired(long startTime, int expirationTime) {
        // Returns true once startTime + expirationTime is not later than the current time. For
        // example, 1000 + 300 checked at time 1200 gives false, and at time 1300 true.
        return startTime + expirationTime <= TimeUtil.currentTime();
    }

    // Session start time
    public static long getSessionStartTime(Context context) {
        return PreferenceStore.getSessionStartTime(context);
    }

    public static void setSessionStartTime(Context context, long sessionStartTime) {
        PreferenceStore.setSessionStartTime(context, sessionStartTime);
    }

    // Session end time
    public static long getSessionEndTime(Context context) {
        return PreferenceStore.getSessionEndTime(context);
    }

    public static void setSessionEndTime(Context context, long sessionEndTime) {
        PreferenceStore.setSessionEndTime(context, sessionEndTime);
    }

    // Set First Event
    public static boolean isFirstEvent(Context context) {
        // EventJsonBuilder reads this flag and clears it once it has been used.
        return PreferenceStore.isFirstEvent(context);
    }

    public static void setFirstEvent(Context context, boolean isFirstEvent) {
        PreferenceStore.setFirstEvent(context, isFirstEvent);
    }

    // Skip Sending
    public static boolean isSkipSending(Context context) {
        // The value persists in preferences between calls until setSkipSending changes it.
        return PreferenceStore.isSkipSending(context);
    }

    public static void setSkipSending(Context context, boolean isSkipSending) {
        PreferenceStore.setSkipSending(context, isSkipSending);
    }

    // Previous Event
    public static JSONArray reversePreviousEvents(JSONArray previousEvents) {
        try {
            // Reverse event id order
            JSONArray previousEventsReversed = new JSONArray();
            // Walks from the last index down to 0, so [3, 7, 9] becomes [9, 7, 3]; the input array
            // is not changed.
            for(int index = previousEvents.length() - 1; index >= 0; index--) {
                previousEventsReversed.put(previousEvents.get(index));
            }
            return previousEventsReversed;
        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
        }
        // Reached only when reading an element fails; the caller then gets null instead of a
        // partial array.
        return null;

    }

}
