/*
 * Keeps the app key and a device id in static fields that ConfigManager.loadConfig fills through
 * load; both getters return null until then.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import java.util.UUID;

import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;

/** The app key and the device id, filled by ConfigManager.loadConfig. */
public class AppInfo {

    private static volatile String appKey;
    private static volatile String deviceId;

    static void load(Context context, String key) {
        appKey = key;
        String id = PreferenceStore.getDeviceId(context);
        // The id is generated once and stored, so later loads reuse the same value across
        // launches.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.setDeviceId(context, id);
        }
        deviceId = id;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getDeviceId() {
        return deviceId;
    }

}
