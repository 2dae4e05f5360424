/*
 * Stand-in for the Weibo API, for the tests and the example: a small HTTP server on loopback serving
 * the plug-in's four calls. It signs nobody in: /oauth2/authorize redirects at once with a fresh code
 * for the known client_id. It keeps what /2/statuses/share.json received.
 */
package weiboapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WeiboApiStub {

    public static final String UID = "1900000001";

    /** The statuses that statuses/share received, and the size of each one's pic (-1: none). */
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    public final List<Integer> picSizes = new CopyOnWriteArrayList<>();

    private final String clientId, clientSecret, screenName;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public WeiboApiStub(String clientId, String clientSecret, String screenName) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.screenName = screenName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        int picSize = -1;
        if (type.startsWith("multipart/form-data")) {
            picSize = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            params.putAll(parse(body));
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/2/") && !tokens.contains(params.get("access_token"))) {
            answer(exchange, 401, Map.of("error", "invalid_access_token", "error_code", 21332));
        } else if (path.equals("/oauth2/authorize") && clientId.equals(params.get("client_id"))) {
            String code = UUID.randomUUID().toString();
            codes.add(code);
            exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (path.equals("/oauth2/access_token") && clientId.equals(params.get("client_id"))
            && clientSecret.equals(params.get("client_secret")) && "authorization_code".equals(params.get("grant_type"))
            && codes.remove(params.get("code"))) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // The token never expires here, whatever expires_in says, unlike the Weibo API.
            answer(exchange, 200, Map.of("access_token", token, "expires_in", 157679999, "uid", UID));
        } else if (path.equals("/2/users/show.json")) {
            // Answers the fixed id and name whatever uid is asked, whereas the Weibo API returns
            // the user the uid names.
            answer(exchange, 200, Map.of("id", Long.parseLong(UID), "screen_name", screenName));
        } else if (path.equals("/2/statuses/share.json")) {
            statuses.add(params.get("status"));
            picSizes.add(picSize);
            answer(exchange, 200, Map.of("id", statuses.size(), "text", params.get("status")));
        } else {
            answer(exchange, 400, Map.of("error", "invalid_request", "error_code", 21323));
        }
    }

    private static void answer(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        byte[] body = new JSONObject(json).toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] field = pair.split("=", 2);
            params.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
        }
        return params;
    }

    /** Puts the text parts into params; answers the size of the pic part, -1 when there is none. */
    private static int parseMultipart(String body, String boundary, Map<String, String> params) {
        int picSize = -1;
        for (String part : body.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n"), nameStart = part.indexOf("name=\"") + 6;
            String content = headEnd < 0 ? "" : part.substring(headEnd + 4, part.length() - 2);
            if (part.startsWith("pic\"", nameStart)) {
                picSize = content.length();
            } else if (headEnd > 0) {
                params.put(part.substring(nameStart, part.indexOf('"', nameStart)), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return picSize;
    }
}
