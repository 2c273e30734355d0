/*
 * Keeps the SDK's persistent values, each under its own key in one private SharedPreferences file,
 * and holds no state of its own. Every getter opens the file through preferences and returns a
 * fixed default when its key is absent. Every setter writes with apply, which updates the
 * in-memory values at once and saves to disk in the background. Callers share the stored values by
 * passing any Context of the app.
 */
package jp.co.weltalin.android.mobileinsight.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in one SharedPreferences file. */
public class PreferenceStore {

    private static final String FILE = "jp.co.weltalin.android.mobileinsight";
    private static final String RECENT_EVENTS = "recent_events";
    private static final String SESSION_START_TIME = "session_start_time";
    private static final String SESSION_END_TIME = "session_end_time";
    private static final String FIRST_EVENT = "first_event";
    private static final String SKIP_SENDING = "skip_sending";
    private static final String LAST_SEND_TIME = "last_send_time";
    private static final String DEVICE_ID = "device_id";
    private static final String SAVED_LOGS = "saved_logs";

    /**
     * Opened on each call; MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getRecentEvents(Context context) {
        // Null when nothing was stored yet or after clearRecentEvents.
        return preferences(context).getString(RECENT_EVENTS, null);
    }

    public static void setRecentEvents(Context context, String recentEvents) {
        preferences(context).edit().putString(RECENT_EVENTS, recentEvents).apply();
    }

    public static void clearRecentEvents(Context context) {
        preferences(context).edit().remove(RECENT_EVENTS).apply();
    }

    public static long getSessionStartTime(Context context) {
        // Returns 0 when unset or after resetSendState.
        return preferences(context).getLong(SESSION_START_TIME, 0);
    }

    public static void setSessionStartTime(Context context, long sessionStartTime) {
        preferences(context).edit().putLong(SESSION_START_TIME, sessionStartTime).apply();
    }

    public static long getSessionEndTime(Context context) {
        return preferences(context).getLong(SESSION_END_TIME, 0);
    }

    public static void setSessionEndTime(Context context, long sessionEndTime) {
        preferences(context).edit().putLong(SESSION_END_TIME, sessionEndTime).apply();
    }

    /** Sets the session start and end times back to 0 once they were sent. */
    public static void resetSendState(Context context) {
        // Both longs go through one editor, so a single apply changes them together.
        preferences(context).edit().putLong(SESSION_START_TIME, 0).putLong(SESSION_END_TIME, 0).apply();
    }

    public static boolean isFirstEvent(Context context) {
        // Defaults to true, so the flag reads true on a fresh file until setFirstEvent stores
        // false.
        return preferences(context).getBoolean(FIRST_EVENT, true);
    }

    public static void setFirstEvent(Context context, boolean isFirstEvent) {
        preferences(context).edit().putBoolean(FIRST_EVENT, isFirstEvent).apply();
    }

    public static boolean isSkipSending(Context context) {
        // Defaults to false, so sending goes ahead unless setSkipSending(true) was stored.
        return preferences(context).getBoolean(SKIP_SENDING, false);
    }

    public static void setSkipSending(Context context, boolean isSkipSending) {
        preferences(context).edit().putBoolean(SKIP_SENDING, isSkipSending).apply();
    }

    public static void setLastSendTime(Context context, long lastSendTime) {
        preferences(context).edit().putLong(LAST_SEND_TIME, lastSendTime).apply();
    }

    public static String getDeviceId(Context context) {
        // Null until AppInfo.load stores a generated UUID here.
        return preferences(context).getString(DEVICE_ID, null);
    }

    public static void setDeviceId(Context context, String deviceId) {
        preferences(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static String getSavedLogs(Context context) {
        // Defaults to the empty JSON array text, so SessionLogStore.parseLogs gets parseable text
        // on a fresh file.
        return preferences(context).getString(SAVED_LOGS, "[]");
    }

    public static void setSavedLogs(Context context, String savedLogs) {
        preferences(context).edit().putString(SAVED_LOGS, savedLogs).apply();
    }

}
