/*
 * Loads the app's manifest meta-data, hands the app key to AppInfo and keeps the endpoint in a
 * shared Config. loadConfig must run before getConfig returns anything but null.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the SDK's settings from the app manifest's meta-data: the server's endpoint and the app
 * key.
 */
public class ConfigManager {

    public static final String ENDPOINT = "jp.co.weltalin.android.mobileinsight.ENDPOINT";
    public static final String APP_KEY = "jp.co.weltalin.android.mobileinsight.APP_KEY";

    public static class Config {

        private final String endpoint;

        Config(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getEndpoint() {
            return endpoint;
        }

    }

    /**
     * Volatile, so a config loaded on one thread is seen by the others.
     */
    private static volatile Config config;

    /** Null until loadConfig has run. */
    public static Config getConfig() {
        return config;
    }

    public static void loadConfig(Context context) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // AppInfo is filled before config is set, so once getConfig is non-null the app key and
        // device id are there too.
        AppInfo.load(context, metaData.getString(APP_KEY));
        config = new Config(metaData.getString(ENDPOINT));
    }

}
