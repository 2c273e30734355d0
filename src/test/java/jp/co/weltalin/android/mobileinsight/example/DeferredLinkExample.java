/*
 * Drives the deferred-link post against a running endpoint: it sets the app's meta-data, saves two
 * event records and logs their ids, then has DeferredLinkSender post them and waits up to five
 * seconds for a link. The listener hands each URI to the test thread through a blocking queue, and
 * the test ends by printing how many saved records are left.
 */
package jp.co.weltalin.android.mobileinsight.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.deferredlink.DeferredLinkSender;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventJsonBuilder;
import jp.co.weltalin.android.mobileinsight.deferredlink.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.deferredlink.SessionLogStore;
import jp.co.weltalin.android.mobileinsight.util.ConfigManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays an app that posts its saved events and waits for a deferred deep link. Run it with
 * mvn -q test -Dtest=DeferredLinkExample -Dendpoint=http://127.0.0.1:8080/events -Dkey=K
 */
@RunWith(RobolectricTestRunner.class)
public class DeferredLinkExample {

    @Test
    public void postEvent() throws Exception {
        // Sends Robolectric's android.util.Log output to the console so any SDK logging is
        // visible.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(ConfigManager.ENDPOINT, System.getProperty("endpoint", "http://127.0.0.1:8080/events"));
        metaData.putString(ConfigManager.APP_KEY, "example-app");
        // The meta-data goes on the Robolectric package info, where code reading the application's
        // manifest meta-data will find the endpoint and app key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;

        // Timestamps are in seconds. Each record's id is added to RecentEventLog after the record
        // is saved, so the purchase record is built after id 1 is logged.
        SessionLogStore.saveLog(context, EventJsonBuilder.buildEventJson(context, 1, System.currentTimeMillis() / 1000,
                "default", "app_open", new MIDefaultEvent(0)));
        RecentEventLog.addRecentEvent(context, 1);
        MIDefaultEvent purchase = new MIDefaultEvent(3).put("currency", new MICurrency("gem", true))
                .put("items", Arrays.asList(new MIEventItems("sword", 120, 1)));
        SessionLogStore.saveLog(context, EventJsonBuilder.buildEventJson(context, 2, System.currentTimeMillis() / 1000,
                "default", "purchase", purchase));
        RecentEventLog.addRecentEvent(context, 2);

        BlockingQueue<Uri> links = new LinkedBlockingQueue<>();
        DeferredLinkSender sender = new DeferredLinkSender();
        sender.setDeepLinkListener(uri -> {
            System.out.println("Deferred link: " + uri);
            links.add(uri);
        });
        // With InsightServer, a link comes back only if /click was first called with this same
        // key, and only once.
        sender.postEvent(context, System.getProperty("key", "abc"), "https://example.com/campaign");
        // poll returns null when no link arrives within five seconds.
        if (links.poll(5, TimeUnit.SECONDS) == null) {
            System.out.println("No deferred link");
        }
        System.out.println("Saved records left: " + new JSONArray(SessionLogStore.getSavedLogs(context)).length());
    }

}
