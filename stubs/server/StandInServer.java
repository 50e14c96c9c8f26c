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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's servers, which are outside this project, on a free loopback port:
 * the online-config server serves the params and OSS files it is given; the sensitive-word server
 * checks a text or image name against the word list it is given; the pay server is a plain
 * billing stand-in that creates orders, keeps them, and answers every one unpaid.
 */
public class StandInServer {
    private final HttpServer server;

    /** The online params to serve, and the OSS files (key to content) named among them. */
    public final Map<String, String> configParams = new ConcurrentHashMap<>();
    public final Map<String, String> ossFiles = new ConcurrentHashMap<>();
    /** The pay server's orders by number, each with what it was sent; none is ever paid. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** The words the sensitive-word server flags. */
    public final List<String> sensitiveWords = new CopyOnWriteArrayList<>();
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
        route("/sensitive/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, sensitiveCheck(body(exchange)));
            }
        });
        route("/PayServer/api/v3/order/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring("/PayServer/api/v3/order/".length());
                reply(exchange, 200, pay(path, JsonParser.parseString(body(exchange)).getAsJsonObject()).toString());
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
    /**
     * A sensitive-word check: the form's ENCODE_DATA is the URL-encoded, Base64-encoded JSON of
     * the request; the text ("text", or "img" for an image) is checked against the word list.
     */
    private String sensitiveCheck(String form) throws IOException {
        String encoded = null;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "ENCODE_DATA".equals(URLDecoder.decode(kv[0], "UTF-8"))) {
                encoded = URLDecoder.decode(URLDecoder.decode(kv[1], "UTF-8"), "UTF-8");
            }
        }
        JsonObject request = JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject();
        String text = request.has("text") ? request.get("text").getAsString() : request.get("img").getAsString();
        JsonArray found = new JsonArray();
        for (String word : sensitiveWords) {
            if (text.contains(word)) found.add(word);
        }
        JsonObject data = new JsonObject();
        data.addProperty("levelFlag", found.size() > 0);
        data.add("words", found);
        data.addProperty("requestId", UUID.randomUUID().toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.addProperty("msg", "success");
        reply.add("data", data);
        return reply.toString();
    }

    private JsonObject pay(String route, JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0000");
        reply.addProperty("msg", "success");
        JsonObject data = new JsonObject();
        if (route.equals("preOrder")) {
            String orderNo = "SO" + (orders.size() + 1) + System.nanoTime();
            request.addProperty("payStatus", 0);
            orders.put(orderNo, request);
            data.addProperty("orderNo", orderNo);
        } else if (route.equals("verifyOrder") || route.equals("purchaseOrder")) {
            String orderNo = request.get("orderNo").getAsString();
            if (!orders.containsKey(orderNo)) {
                request.addProperty("payStatus", 0);
                orders.put(orderNo, request);
            }
            reply.addProperty("msg", "unpaid");
            data.addProperty("orderNo", orderNo);
        } else if (route.equals("updateShipStatus") || route.equals("payResult")) {
            JsonObject order = orders.get(request.get("orderNo").getAsString());
            if (order == null) {
                reply.addProperty("code", "4004");
                reply.addProperty("msg", "order not found");
                return reply;
            }
            for (String key : new String[]{"shipStatus", "failResult", "failCode"}) {
                if (request.has(key)) order.add(key, request.get(key));
            }
        } else if (route.equals("list/queryOrderInfoListByOrderNos") || route.equals("list/pending")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : orders.entrySet()) {
                boolean named = request.has("orderNos") && request.get("orderNos").toString().contains("\"" + e.getKey() + "\"");
                boolean cancelled = e.getValue().has("shipStatus") && e.getValue().get("shipStatus").getAsInt() == 12;
                boolean pending = request.has("userId") && request.get("userId").equals(e.getValue().get("userId")) && !cancelled;
                if (named || pending) {
                    JsonObject item = new JsonObject();
                    item.addProperty("orderNo", e.getKey());
                    item.add("prodId", e.getValue().get("prodId"));
                    item.addProperty("payStatus", 0);
                    list.add(item);
                }
            }
            data.add("orders", list);
        } else {
            reply.addProperty("code", "4040");
            reply.addProperty("msg", "no such route");
        }
        reply.add("data", data);
        return reply;
    }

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
