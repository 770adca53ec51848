package app.email.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the email-list server, which can't be had here. A small HTTP server on this machine
 * (loopback) that takes the app's {@code POST /api/v2/list/{listId}/subscribe} with a
 * {@code SubscriberBatch} body, keeps the subscribers of each list, and answers 200 with the list's
 * subscribers as a JSON array; a body without subscribers, or a subscriber without an email, gets 400.
 * It prints each request it receives. Start it with
 * {@code mvn -q -o exec:java -Dexec.mainClass=app.email.stub.EmailListServer -Dexec.args=8765}
 * and point the app at it with {@code -Demailcapture.baseUrl=http://localhost:8765/}.
 */
public final class EmailListServer {

    private static final Pattern SUBSCRIBE = Pattern.compile("/api/v2/list/([^/]+)/subscribe");

    private final HttpServer server;
    private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();

    public EmailListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The subscribers the list holds so far. */
    public List<JsonObject> subscribers(String listId) {
        return lists.getOrDefault(listId, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        System.out.println("email-list server: " + exchange.getRequestMethod() + " " + path + " " + body);
        Matcher matcher = SUBSCRIBE.matcher(path);
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            reply(exchange, 404, "{\"detail\":\"not found\"}");
            return;
        }
        JsonArray batch;
        try {
            JsonElement subscribers = new JsonParser().parse(body).getAsJsonObject().get("subscribers");
            batch = subscribers == null ? new JsonArray() : subscribers.getAsJsonArray();
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"detail\":\"malformed body\"}");
            return;
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : batch) {
            JsonObject subscriber = element.getAsJsonObject();
            if (!subscriber.has("email") || subscriber.get("email").getAsString().isEmpty()) {
                reply(exchange, 400, "{\"detail\":\"a subscriber has no email\"}");
                return;
            }
            added.add(subscriber);
        }
        if (added.isEmpty()) {
            reply(exchange, 400, "{\"detail\":\"no subscribers\"}");
            return;
        }
        List<JsonObject> list = lists.computeIfAbsent(matcher.group(1), id -> new ArrayList<>());
        synchronized (list) {
            list.addAll(added);
            reply(exchange, 200, new Gson().toJson(list));
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        EmailListServer server = new EmailListServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("email-list server listening on http://localhost:" + server.getPort() + "/");
    }
}
