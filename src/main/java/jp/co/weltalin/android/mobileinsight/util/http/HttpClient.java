/*
 * Sends one POST with HttpURLConnection: the params go in the URL's query string, the bytes in the
 * body with JSON and gzip headers, and the answer comes back as UTF-8 text in an HttpResponse. I/O
 * errors and error statuses both end as HttpException, and an opened connection is disconnected on
 * every path.
 */
package jp.co.weltalin.android.mobileinsight.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

    /**
     * Posts the gzipped body with the params in the query string. An I/O error or a status of 400
     * or more throws HttpException.
     */
    public static HttpResponse post(String url, byte[] body, Map<String, String> queryParams) throws HttpException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            // Each name and value is URL-encoded and joined in the map's iteration order; {gzip=1,
            // key=abc} becomes ?gzip=1&key=abc.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Encoding", "gzip");
            // Closing the output ends the body before getResponseCode waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                // Not an IOException, so it passes the catch below unchanged, with a null cause.
                throw new HttpException("HTTP status " + status + " from " + url, null);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Read only for statuses under 400, so the body is the server's success answer.
                in.transferTo(answer);
            }
            return new HttpResponse(answer.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new HttpException("Failed to post to " + url, e);
        } finally {
            // Null only when opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
