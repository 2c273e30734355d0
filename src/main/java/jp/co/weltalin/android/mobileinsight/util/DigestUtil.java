/*
 * Signs a request by hashing the URL, the query params and the body with SHA-256, then adds the
 * hex result to the params as digest.
 */
package jp.co.weltalin.android.mobileinsight.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class DigestUtil {

    /**
     * Puts "digest": the hex SHA-256 over the url, then the params sorted by name as name=value
     * joined by &amp;, then the body.
     */
    public static void putDigest(String url, Map<String, String> queryParams, byte[] body) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rewrapped so callers handle only IOException.
            throw new IOException(e);
        }
        StringBuilder params = new StringBuilder();
        // TreeMap sorts by name, so {key=abc, gzip=1} hashes as gzip=1&key=abc whatever the map's
        // own order.
        for (Map.Entry<String, String> param : new TreeMap<>(queryParams).entrySet()) {
            params.append(params.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        digest.update(url.getBytes(StandardCharsets.UTF_8));
        digest.update(params.toString().getBytes(StandardCharsets.UTF_8));
        digest.update(body);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two hex digits per byte, 64 characters for the 32-byte hash.
            hex.append(String.format("%02x", b));
        }
        // Added only after hashing, so it is not part of its own hash.
        queryParams.put("digest", hex.toString());
    }

}
