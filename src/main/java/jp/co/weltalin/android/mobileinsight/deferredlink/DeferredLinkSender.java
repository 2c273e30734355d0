/*
 * Sends the saved session logs together with a new event to the server and, if the response
 * carries a deferred link, passes it to a registered listener. postEvent runs the send directly
 * when a config is already loaded; otherwise it loads the config in a background task and then
 * schedules the send with TaskRunner.post. Every send, from any instance, runs under one static
 * lock. After a successful post the sent logs are removed, the send state is reset and the
 * recent-event list is cleared, and only then is the response read for the link.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.core.storage.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.AppInfo;
import jp.co.weltalin.android.mobileinsight.util.Compressor;
import jp.co.weltalin.android.mobileinsight.util.ConfigManager;
import jp.co.weltalin.android.mobileinsight.util.DigestUtil;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TaskRunner;
import jp.co.weltalin.android.mobileinsight.util.TimeUtil;
import jp.co.weltalin.android.mobileinsight.util.http.HttpClient;
import jp.co.weltalin.android.mobileinsight.util.http.HttpException;
import jp.co.weltalin.android.mobileinsight.util.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeferredLinkSender {

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    /**
     * Static, so sends from every instance are serialized: one send's read of the saved logs and
     * its later removal of them cannot interleave with another send.
     */
    private static final Object LOCK = new Object();

    /**
     * May be null; it is read only when a response arrives, so it can be set at any time before
     * that.
     */
    private DeepLinkListener deepLinkListener;

    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    /**
     * On the deferred path, exceptions from loading the config or sending are printed and not
     * thrown to the caller; only the direct path propagates MobileInsightException.
     */
    public void postEvent(final Context context, String key, String url) throws MobileInsightException {
        Logger.debug("trying to post event data");

        if (ConfigManager.getConfig() == null) {
            TaskRunner.execute(new ContextTask(context, new Runnable() {
                @Override
                public void run() {

                    try {
                        ConfigManager.loadConfig(context);

                        // The send is scheduled as a separate task once loadConfig returns, so it
                        // never starts before the config exists.
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    postEventSynchronized(context, key, url);
                                } catch (MobileInsightException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }));
        } else {
            postEventSynchronized(context, key, url);
        }

    }

    private void postEventSynchronized(Context context, String key, String url) throws MobileInsightException {
        synchronized (LOCK) {
            sendPostEvent(context, key, url);
        }
    }


    private void sendPostEvent(Context context, String key, String url) throws MobileInsightException {
        // The skip check comes first, so a skipped call builds nothing and leaves the stored logs
        // and state untouched.
        if (SessionLogStore.shouldSkip(context)) {
            Logger.debug("Skip sending log data.");
            return;
        }
        Logger.info("sending post event");
        JSONObject postBodyJson = PostBodyBuilder.build(context, key, url);

        // The raw string is kept so that, after the post, exactly the logs that were sent can be
        // removed.
        String savedSessionsString = SessionLogStore.getSavedLogs(context);

        PostBodyBuilder.putSessions(postBodyJson, savedSessionsString);

        Logger.debug("Sending Data: " + JsonUtil.format(postBodyJson));

        byte[] compressedBody = null;
        try {
            compressedBody = Compressor.compress(postBodyJson.toString());
        } catch (IOException e) {
            throw new MobileInsightException("Failed to compress log", e);
        }

        // The endpoint and the gzipped flag are both derived from the assembled body.
        RequestInfo info = RequestHelper.createRequestInfo(postBodyJson);

        String endpoint = info.getEndpoint();

        PostEventRequest data = new PostEventRequest();
        data.setKey(key);
        data.setGzipped(info.isGzipped());
        data.setDeviceId(AppInfo.getDeviceId());
        data.setSdkVersion("3.7.5");
        data.setAppKey(AppInfo.getAppKey());
        // The label is the current time as a decimal string.
        data.setLabel(String.valueOf(TimeUtil.currentTime()));

        HashMap<String, String> queryParams = RequestHelper.createQueryParams(data);

        try {
            // The digest is computed from the url, the query parameters and the compressed bytes,
            // so it must follow every change to queryParams and precede the post.
            DigestUtil.putDigest(url, queryParams, compressedBody);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + endpoint, e);
        }


        HttpResponse response = null;
        try {
            // If the post fails, the method stops here and the saved logs and state stay in place
            // for the next send.
            response = HttpClient.post(endpoint, compressedBody, queryParams);
        } catch (HttpException e) {
            throw new MobileInsightException(e.getMessage(), e);
        }

        PreferenceStore.setLastSendTime(context, TimeUtil.currentTime());


        JSONArray lastSessionLogData = null;

        // If the saved string cannot be parsed, null is passed on to removeLogs.
        try {
            lastSessionLogData = new JSONArray(savedSessionsString);
        } catch (JSONException e) {
            Logger.error("Failed to create JSON array");
            e.printStackTrace();
        }

        SessionLogStore.removeLogs(context, lastSessionLogData);


        PreferenceStore.resetSendState(context);

        PreferenceStore.clearRecentEvents(context);

        String responseBody = response.getBody();

        String location = null;

        // An empty body means no link. A body that is not valid JSON throws only after the logs
        // have been removed and state reset, so those logs are not sent again.
        if (!TextUtils.isEmpty(responseBody)) {

            try {
                JSONObject responseBodyJson = new JSONObject(responseBody);
                if (responseBodyJson != null) {
                    location = DeferrerLinkUtil.getDeferrerLink(responseBodyJson);
                }
            } catch (JSONException e) {
                throw new MobileInsightException("Failed to parse JSON : " + responseBody, e);
            }

        } else {
            Logger.debug("ResponseBody is nothing");
        }

        if (location != null) {

            if (deepLinkListener != null) {
                // Called on the thread running the send, while LOCK is still held.
                deepLinkListener.onDeepLink(Uri.parse(location));
            } else {
                Logger.debug("DeepLinkListener is null");
            }

        } else {
            Logger.debug("Deferred DeepLink location is null");
        }
    }


}
