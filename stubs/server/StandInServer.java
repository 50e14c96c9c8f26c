package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's servers, which are outside this project, on a free loopback port:
 * the online-config server serves the params and OSS files it is given.
 */
public class StandInServer {
    private final HttpServer server;

    /** The online params to serve, and the OSS files (key to content) named among them. */
    public final Map<String, String> configParams = new ConcurrentHashMap<>();
    public final Map<String, String> ossFiles = new ConcurrentHashMap<>();
    /** The path of each request received, in order, and the last config reply. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile String lastConfigReply;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        route("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lastConfigReply = config(JsonParser.parseString(body(exchange)).getAsJsonObject());
                reply(exchange, 200, lastConfigReply);
            }
        });
        route("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String content = ossFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
                reply(exchange, content == null ? 404 : 200, content == null ? "" : content);
            }
        });
    }

    /** Starts on a free port. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    protected void route(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().getPath());
                try {
                    handler.handle(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 500, String.valueOf(e));
                }
            }
        });
    }

    /** The reply to a config request: the params, or "same" when the client's cache_code is current. */
    private String config(JsonObject request) {
        Map<String, String> params = new TreeMap<>(configParams);
        for (String key : ossFiles.keySet()) params.put(key, url("/files/" + key));
        String hash = Integer.toHexString((params + "|" + new TreeMap<>(ossFiles)).hashCode());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0000");
        reply.addProperty("unixTimeStamp", System.currentTimeMillis() / 1000L);
        reply.addProperty("zoneTime", "+00:00");
        reply.addProperty("resultHashCode", hash);
        JsonObject values = new JsonObject();
        if (request.has("cache_code") && hash.equals(request.get("cache_code").getAsString())) {
            values.addProperty("resultCache", "same");
        } else {
            for (Map.Entry<String, String> e : params.entrySet()) values.addProperty(e.getKey(), e.getValue());
            if (!ossFiles.isEmpty()) {
                JsonArray keys = new JsonArray();
                for (String key : ossFiles.keySet()) keys.add(key);
                reply.add("ossUrlParam", keys);
            }
        }
        reply.add("paramValueMap", values);
        return reply.toString();
    }

    protected static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    protected static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
