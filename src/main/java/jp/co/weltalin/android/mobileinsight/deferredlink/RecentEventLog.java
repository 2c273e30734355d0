/*
 * Keeps a capped list of recent event ids as a JSON array string in PreferenceStore.
 * addRecentEvent loads the list, drops the oldest entries when it is at the cap, appends the new
 * id and saves it back. loadRecentEvents returns an empty array when nothing is stored or the text
 * does not parse. EventJsonBuilder reads the list for previous_event, and DeferredLinkSender
 * clears it after a successful post.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentEventLog {

    /**
     * The cap, 5 by default, is kept between 0 and 10 by setMaxRecentEvents and read by
     * addRecentEvent, isFull, hasRoom and trimRecentEvents.
     */
    public static int MAX_RECENT_EVENTS = 5;

    /**
     * Clamps the value, so -3 gives 0, 12 gives 10 and 7 stays 7.
     */
    public static synchronized void setMaxRecentEvents(int size) {
        if (size < 0) {
            MAX_RECENT_EVENTS = 0;
        } else if (size > 10) {
            MAX_RECENT_EVENTS = 10;
        } else {
            MAX_RECENT_EVENTS = size;
        }
    }

    public static void addRecentEvent(Context context, int eventId) {

        // With a cap of 0 the stored list is replaced by an empty array and the id is not
        // recorded.
        if (MAX_RECENT_EVENTS == 0) {
            saveRecentEvents(context, new JSONArray());
            return;
        }

        JSONArray recentEvents = loadRecentEvents(context);

        if (recentEvents == null) {
            return;
        }

        // With cap 5 and stored [1,2,3,4,5], trimming keeps [2,3,4,5], and the append below gives
        // [2,3,4,5,6].
        if (isFull(recentEvents)) {
            recentEvents = trimRecentEvents(recentEvents);

            if (recentEvents == null) {
                return;
            }

        }

        // Add eventId to end of Array
        if (hasRoom(recentEvents)) {
            // After trimming, the length is at most cap - 1, so there is always room here.
            recentEvents.put(eventId);
            Logger.debug("Add RecentEventLog: " + Integer.toString(eventId));
        }

        // Save recentEvents
        saveRecentEvents(context, recentEvents);

        Logger.debug(buildSavedMessage(recentEvents.toString(), recentEvents.length()));

    }

    /**
     * Never returns null: an empty or unparsable stored string yields a new empty array.
     */
    public static JSONArray loadRecentEvents(Context context) {

        String recentEventsString = loadRecentEventsJson(context);
        if (TextUtils.isEmpty(recentEventsString)) {
            return new JSONArray();
        }

        JSONArray recentEvents = null;

        try {
            recentEvents = new JSONArray(recentEventsString);
        } catch (JSONException e) {
            Logger.error("Failed to create JSONArray from: " + recentEventsString);
            recentEvents = new JSONArray();
        }

        return recentEvents;
    }

    private static String loadRecentEventsJson(Context context) {
        // Load recentEvents
        return PreferenceStore.getRecentEvents(context);
    }

    private static void saveRecentEvents(Context context, JSONArray recentEvents) {
        PreferenceStore.setRecentEvents(context, recentEvents.toString());
    }

    private static boolean isFull(JSONArray recentEvents) {
        return recentEvents.length() >= MAX_RECENT_EVENTS;
    }

    private static boolean hasRoom(JSONArray recentEvents) {
        return MAX_RECENT_EVENTS > recentEvents.length();
    }

    // Even if the length of the original JSONArray is longer than MAX_RECENT_EVENTS,
    // remove old records so that recentEvents length = MAX_RECENT_EVENTS - 1
    private static JSONArray trimRecentEvents(JSONArray recentEvents) {
        JSONArray trimmedRecentEvents = new JSONArray();
        // The start index is length - cap + 1, so 8 stored ids with cap 5 start at index 4 and
        // keep the last 4 ids. Entries that are not ints are skipped, so the result can be
        // shorter.
        for (int index = recentEvents.length() - MAX_RECENT_EVENTS + 1; index < recentEvents.length(); index++) {

            int eventId = 0;
            try {
                eventId = recentEvents.getInt(index);
            } catch (JSONException e) {
                Logger.debug("Failed to get int from JSONArray: " + recentEvents.toString());
                continue;
            }
            trimmedRecentEvents.put(eventId);
        }
        return trimmedRecentEvents;
    }

    private static String buildSavedMessage(String recentEventsString, int recentEventsCount) {

        // Adds "s" only when the count is above 1, as in "Saved 1 RecentEventLog: [6]".
        StringBuilder sb = new StringBuilder()
                .append("Saved ")
                .append(recentEventsCount)
                .append(" RecentEventLog")
                .append(recentEventsCount > 1 ? "s" : "")
                .append(": ")
                .append(recentEventsString);
        return sb.toString();

    }

}
