/*
 * Runs a DeferredLinkSender against a local MockWebServer under Robolectric, after setting
 * manifest meta-data, saved records, recent events and session times. The first post checks the
 * gzipped body, the query params and the digest, which the test recomputes as DigestUtil does, and
 * that success clears saved logs, recent events and session times. Later steps check that a 500
 * keeps the records, skip-sending posts nothing, an answer without deferrer_link calls no
 * listener, and removeLogs drops only the records it was given.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.ConfigManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeferredLinkSenderTest {

    /**
     * Robolectric's application context, whose preferences the code under test reads and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The listener fills this queue, so the test can wait for a link delivered off the test
     * thread.
     */
    private final BlockingQueue<Uri> links = new LinkedBlockingQueue<>();

    @After
    public void stopServer() throws Exception {
        // Shuts the server down after the test so its port is released.
        server.shutdown();
    }

    private void saveRecord(long eventId) {
        // Each record carries the given id, which the last check reads back.
        SessionLogStore.saveLog(context, EventJsonBuilder.buildEventJson(context, eventId, 100, "default", "open", new MIDefaultEvent(0)));
    }

    @Test
    public void postsSavedLogsAndHandsTheDeferredLinkToTheListener() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(ConfigManager.ENDPOINT, server.url("/events").toString());
        metaData.putString(ConfigManager.APP_KEY, "app-1");
        // The shadow puts the meta-data into the package's ApplicationInfo, where
        // ConfigManager.loadConfig reads it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        saveRecord(1);
        saveRecord(2);
        // A limit of 5 keeps both events, which the body lists newest first as [2,1].
        RecentEventLog.setMaxRecentEvents(5);
        RecentEventLog.addRecentEvent(context, 1);
        RecentEventLog.addRecentEvent(context, 2);
        EventUtils.setSessionStartTime(context, 100);
        // An end of 90 before a start of 100 shows the values are posted as stored.
        EventUtils.setSessionEndTime(context, 90);
        DeferredLinkSender sender = new DeferredLinkSender();
        sender.setDeepLinkListener(links::add);
        // MockWebServer answers requests in enqueue order, one response each.
        server.enqueue(new MockResponse().setBody("{\"deferrer_link\":\"app://item/7\"}"));

        // No config is loaded yet, so the post runs through TaskRunner.
        assertNull(ConfigManager.getConfig());
        sender.postEvent(context, "abc", "https://shop.test/landing");
        // Waits up to 10 seconds, since the post and the listener run on the background thread.
        assertEquals(Uri.parse("app://item/7"), links.poll(10, TimeUnit.SECONDS));

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        byte[] posted = request.getBody().readByteArray();
        // The body is un-gzipped before it is parsed.
        JSONObject body = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(posted)).readAllBytes(), UTF_8));
        assertEquals("abc", body.getString("key"));
        assertEquals(100, body.getLong("start_time"));
        assertEquals(90, body.getLong("p_session_end"));
        assertEquals("[2,1]", body.getJSONArray("previous_event").toString());
        assertEquals(2, body.getJSONArray("sessions").length());
        HttpUrl url = request.getRequestUrl();
        assertEquals("abc", url.queryParameter("key"));
        assertEquals("1", url.queryParameter("gzip"));
        assertEquals("app-1", url.queryParameter("app_key"));
        assertEquals("3.7.5", url.queryParameter("sdk_version"));
        assertNotNull(url.queryParameter("device_id"));
        assertNotNull(url.queryParameter("label"));
        // Rebuilds the signed params string: names sorted, digest left out, joined by &.
        StringJoiner params = new StringJoiner("&");
        for (String name : new TreeSet<>(url.queryParameterNames())) {
            if (!name.equals("digest")) {
                params.add(name + "=" + url.queryParameter(name));
            }
        }
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // One update of url plus params feeds SHA-256 the same bytes as DigestUtil's separate
        // updates, so the hashes match.
        sha256.update(("https://shop.test/landing" + params).getBytes(UTF_8));
        // %064x pads the positive BigInteger to 64 hex digits, matching two digits per byte even
        // with leading zero bytes.
        assertEquals(String.format("%064x", new BigInteger(1, sha256.digest(posted))), url.queryParameter("digest"));
        // A successful send leaves the empty array text.
        assertEquals("[]", SessionLogStore.getSavedLogs(context));
        assertEquals(0, RecentEventLog.loadRecentEvents(context).length());
        assertEquals(0, EventUtils.getSessionStartTime(context));
        assertEquals(0, EventUtils.getSessionEndTime(context));

        // A failed post keeps the records and calls no listener.
        saveRecord(3);
        server.enqueue(new MockResponse().setResponseCode(500));
        // The 500 reaches the caller as MobileInsightException.
        assertThrows(MobileInsightException.class, () -> sender.postEvent(context, "abc", "u"));
        // Only record 3 is left, since records 1 and 2 went with the first send.
        assertEquals(1, new JSONArray(SessionLogStore.getSavedLogs(context)).length());

        // Skip-sending posts nothing.
        EventUtils.setSkipSending(context, true);
        sender.postEvent(context, "abc", "u");
        // Still only the two earlier requests.
        assertEquals(2, server.getRequestCount());
        EventUtils.setSkipSending(context, false);

        // An answer without deferrer_link calls no listener.
        server.enqueue(new MockResponse().setBody("{}"));
        sender.postEvent(context, "abc", "u");
        // Record 3 is removed even though the answer has no link.
        assertEquals("[]", SessionLogStore.getSavedLogs(context));
        assertNull(links.poll());

        // Only the records that were sent are removed.
        saveRecord(4);
        // Snapshot taken before record 5 exists, standing for the batch being posted.
        JSONArray sent = new JSONArray(SessionLogStore.getSavedLogs(context));
        saveRecord(5);
        SessionLogStore.removeLogs(context, sent);
        // Record 4 was in the sent batch and is removed, so record 5 is now first.
        assertEquals(5, new JSONArray(SessionLogStore.getSavedLogs(context)).getJSONObject(0).getLong("id"));
    }

}
