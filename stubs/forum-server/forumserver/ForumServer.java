// Stand-in for the forum server, which can't be had here: a small HTTP server on this machine that answers the
// app's forum requests from its data file (forum.json beside it) and its live sessions.
// Start: java -cp <test class path> forumserver.ForumServer PORT [DATA_FILE]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    /** A guest counts as online this long after its last request. */
    private static final long GUEST_ONLINE_MILLIS = 5 * 60 * 1000;
    private final JSONObject data;
    private final HttpServer server;
    /** Session id to signed-in member. */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** Address of a guest to the time of its last request. */
    private final Map<String, Long> guests = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/forum-server/forum.json");
        System.out.println("Forum server stand-in on port " + args[0]);
    }

    public static ForumServer start(int port, String dataFile) throws IOException, JSONException {
        return new ForumServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    private ForumServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange) throws IOException {
        String session = exchange.getRequestHeaders().getFirst("X-Forum-Session");
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject();
        int status = 200;
        try {
            try {
                body.put("success", true).put("data", answer(exchange.getRequestURI().getPath().substring(1), session, address, form));
            } catch (IllegalStateException refusal) {
                status = 403;
                body = new JSONObject().put("success", false).put("message", refusal.getMessage());
            }
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data of a request; throws IllegalStateException with the message for the app when it is refused. */
    private JSONObject answer(String path, String session, String address, String form) throws JSONException {
        JSONObject member = session == null ? null : sessions.get(session);
        if (session != null && member == null) {
            throw new IllegalStateException("Your session has ended, please sign in again");
        }
        if (member == null) {
            guests.put(address, System.currentTimeMillis());
        } else {
            guests.remove(address);
        }
        switch (path) {
            case "config":
                return data.getJSONObject("config");
            case "signin":
                Map<String, String> fields = new HashMap<>();
                for (String field : form.split("&")) {
                    String[] pair = field.split("=", 2);
                    fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                }
                JSONArray members = data.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject candidate = members.getJSONObject(i);
                    if (candidate.getString("userName").equals(fields.get("userName")) && candidate.getString("password").equals(fields.get("password"))) {
                        String id = UUID.randomUUID().toString();
                        sessions.put(id, candidate);
                        guests.remove(address);
                        return new JSONObject().put("session", id);
                    }
                }
                throw new IllegalStateException("Wrong user name or password");
            case "profile":
                if (member == null) {
                    throw new IllegalStateException("You are not signed in");
                }
                return new JSONObject().put("userId", member.getLong("userId")).put("userName", member.getString("userName"))
                        .put("avatarUrl", member.getString("avatarUrl"));
            case "signout":
                if (member == null) {
                    throw new IllegalStateException("You are not signed in");
                }
                sessions.remove(session);
                return new JSONObject();
            case "statistics":
                return statistics();
            default:
                throw new IllegalStateException("Unknown request: " + path);
        }
    }

    private JSONObject statistics() throws JSONException {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<Long> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++) {
                authors.add(threadPosts.getJSONObject(j).getLong("author"));
            }
        }
        Set<Long> online = new HashSet<>();
        for (JSONObject member : sessions.values()) {
            online.add(member.getLong("userId"));
        }
        long now = System.currentTimeMillis();
        int guestsOnline = 0;
        for (long lastSeen : guests.values()) {
            guestsOnline += now - lastSeen < GUEST_ONLINE_MILLIS ? 1 : 0;
        }
        return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", online.size()).put("guestOnline", guestsOnline);
    }
}
