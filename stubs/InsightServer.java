/*
 * Stand-in for the SDK's server, which is not ours: a small local server for trying the
 * deferred-link post. Start it with `java stubs/InsightServer.java [port]` (8080 by default); it
 * listens on 127.0.0.1 only.
 *
 * GET  /click?key=K&link=L  records link L for key K, as a campaign click before the install would.
 * POST /events              gunzips the body where gzip=1, checks the digest as DigestUtil makes it
 *                           (400 where it differs), prints what came and answers
 *                           {"deferrer_link": L} once for the request's key, or {}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class InsightServer {

    private static final Map<String, String> LINKS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/click", exchange -> {
            Map<String, String> query = query(exchange);
            LINKS.put(query.get("key"), query.get("link"));
            System.out.println("click: key=" + query.get("key") + " link=" + query.get("link"));
            answer(exchange, 200, "{}");
        });
        server.createContext("/events", exchange -> {
            try {
                events(exchange);
            } catch (RuntimeException | IOException | NoSuchAlgorithmException e) {
                System.out.println("bad request: " + e);
                answer(exchange, 400, "{}");
            }
        });
        server.start();
        System.out.println("InsightServer listening on http://127.0.0.1:" + port);
    }

    @SuppressWarnings("unchecked")
    private static void events(HttpExchange exchange) throws IOException, NoSuchAlgorithmException {
        Map<String, String> query = query(exchange);
        byte[] posted = exchange.getRequestBody().readAllBytes();
        byte[] json = "1".equals(query.get("gzip"))
                ? new GZIPInputStream(new ByteArrayInputStream(posted)).readAllBytes() : posted;
        Map<String, Object> body = (Map<String, Object>) new Json(new String(json, UTF_8)).value();
        String digest = query.remove("digest");
        StringJoiner params = new StringJoiner("&");
        query.forEach((name, value) -> params.add(name + "=" + value));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update((body.get("url") + params.toString()).getBytes(UTF_8));
        if (!String.format("%064x", new BigInteger(1, sha256.digest(posted))).equals(digest)) {
            System.out.println("digest differs: " + digest);
            answer(exchange, 400, "{}");
            return;
        }
        String key = query.get("key");
        System.out.println("events: key=" + key + " sessions=" + ((List<?>) body.get("sessions")).size()
                + " previous_event=" + body.get("previous_event"));
        String link = LINKS.remove(key);
        answer(exchange, 200, link == null ? "{}"
                : "{\"deferrer_link\":\"" + link.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    /** The query params, decoded and sorted by name. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads JSON text into maps, lists, strings, numbers, booleans and null. */
    private static final class Json {

        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        private char peek() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at);
        }

        Object value() {
            char first = peek();
            if (first == '{' || first == '[') {
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                for (at++; peek() != (first == '{' ? '}' : ']'); ) {
                    if (first == '{') {
                        String name = (String) value();
                        peek();
                        at++;
                        object.put(name, value());
                    } else {
                        array.add(value());
                    }
                    if (peek() == ',') {
                        at++;
                    }
                }
                at++;
                return first == '{' ? object : array;
            }
            if (first == '"') {
                StringBuilder string = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char c = text.charAt(at);
                    if (c == '\\') {
                        c = text.charAt(++at);
                        switch (c) {
                            case 'b': c = '\b'; break;
                            case 'f': c = '\f'; break;
                            case 'n': c = '\n'; break;
                            case 'r': c = '\r'; break;
                            case 't': c = '\t'; break;
                            case 'u': c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16); at += 4; break;
                            default: break;
                        }
                    }
                    string.append(c);
                }
                at++;
                return string.toString();
            }
            int start = at;
            while (at < text.length() && ",:}] \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null
                    : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : new BigDecimal(word);
        }

    }

}
