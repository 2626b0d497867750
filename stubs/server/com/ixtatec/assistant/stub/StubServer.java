// Stand-in for the app's server: serves the /box/... endpoints from data.json beside this folder,
// keeps the orders it makes in memory, and serves the placeholder images under /img/.
package com.ixtatec.assistant.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private static final Path DIR = Paths.get("stubs", "server");

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    /** Starts on the port (0: any free one) of this machine's loopback address. */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String text = new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{server}", url())).getAsJsonObject();
        server.createContext("/box/", this::handleApi);
        server.createContext("/img/", this::handleImage);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The order made under this id, with the request that made it; null if none. */
    public JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (exchange.getRequestURI().getPath()) {
            case "/box/spread/list": {
                JsonObject list = new JsonObject();
                list.add("spreadList", data.get("spreadList"));
                answer.add("data", list);
                break;
            }
            case "/box/game/msg":
                answer.add("data", data.get("gameMsg"));
                break;
            case "/box/video/parse": {
                JsonObject videos = data.getAsJsonObject("videos");
                String tag = request.has("tag") ? request.get("tag").getAsString() : "";
                if (videos.has(tag)) {
                    answer.add("url", videos.get(tag));
                } else {
                    answer.addProperty("rc", 1);
                    answer.addProperty("msg", "unknown video " + tag);
                }
                break;
            }
            case "/box/charge/create_order":
                if (!request.has("amount") || request.get("amount").getAsDouble() <= 0) {
                    answer.addProperty("rc", 1);
                    answer.addProperty("msg", "no amount");
                } else {
                    String orderId = "order" + nextOrder.getAndIncrement();
                    orders.put(orderId, request);
                    JsonObject order = new JsonObject();
                    order.addProperty("orderId", orderId);
                    order.addProperty("tokenId", UUID.randomUUID().toString());
                    answer.add("data", order);
                }
                break;
            case "/box/charge/verify":
                if (!request.has("orderId") || !orders.containsKey(request.get("orderId").getAsString())) {
                    answer.addProperty("rc", 1);
                    answer.addProperty("msg", "unknown order");
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        if (!answer.has("rc")) {
            answer.addProperty("rc", 0);
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, "image/png", Files.readAllBytes(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.url());
    }
}
