package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The saved session logs: event records from EventJsonBuilder, kept as a JSON array. */
public class SessionLogStore {

    public static synchronized void saveLog(Context context, JSONObject record) {
        JSONArray logs = loadLogs(context);
        logs.put(record);
        PreferenceStore.setSavedLogs(context, logs.toString());
    }

    public static String getSavedLogs(Context context) {
        return PreferenceStore.getSavedLogs(context);
    }

    /** Removes exactly the sent records, so that records saved while they were posted stay. */
    public static synchronized void removeLogs(Context context, JSONArray sent) {
        if (sent == null) {
            return;
        }
        List<String> sentRecords = new ArrayList<>();
        for (int index = 0; index < sent.length(); index++) {
            sentRecords.add(String.valueOf(sent.opt(index)));
        }
        JSONArray logs = loadLogs(context);
        JSONArray kept = new JSONArray();
        for (int index = 0; index < logs.length(); index++) {
            if (!sentRecords.remove(String.valueOf(logs.opt(index)))) {
                kept.put(logs.opt(index));
            }
        }
        PreferenceStore.setSavedLogs(context, kept.toString());
    }

    public static boolean shouldSkip(Context context) {
        return EventUtils.isSkipSending(context);
    }

    private static JSONArray loadLogs(Context context) {
        return parseLogs(getSavedLogs(context));
    }

    /** The saved logs in the text, or an empty array where the text is empty or does not parse. */
    static JSONArray parseLogs(String savedText) {
        if (TextUtils.isEmpty(savedText)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(savedText);
        } catch (JSONException e) {
            Logger.error("Failed to read saved logs: " + savedText);
            return new JSONArray();
        }
    }

}
