/*
 * Stand-in for the app's PHP back end, which these machines lack: a small HTTP server on this
 * machine that answers the three calls the app makes, from the data files in stubs/data.
 *   GET  /api2/api.php?app_id=N          the site config of the app id it knows, [] for another
 *   POST /api/login.php                  checks member_mobile and member_password
 *   POST /api/update_last_login.php      records last_login for member_id
 * base_url_1 and base_url_2 point back at this server, under 127.0.0.1 and localhost.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStub {

    private final HttpServer server;
    private final JSONObject config;
    private final JSONArray members;

    /** Each request as "METHOD path", in the order received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** member_id to the last_login date recorded for it. */
    public final Map<String, String> lastLogins = new ConcurrentHashMap<>();

    private BackendStub(Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String port = String.valueOf(server.getAddress().getPort());
        try {
            config = new JSONObject(Files.readString(dataDir.resolve("config.json")).replace("{port}", port));
            members = new JSONArray(Files.readString(dataDir.resolve("members.json")));
        } catch (Exception e) {
            throw new IOException("Bad data in " + dataDir, e);
        }
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free local port, with the data files in dataDir. */
    public static BackendStub start(Path dataDir) throws IOException {
        BackendStub stub = new BackendStub(dataDir);
        stub.server.start();
        return stub;
    }

    /** The config URL, for the settings api_url and backup_api_url. */
    public String configUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api2/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        try {
            if (method.equals("GET") && path.equals("/api2/api.php")) {
                String query = exchange.getRequestURI().getQuery();
                JSONArray answer = new JSONArray();
                if (query != null && query.equals("app_id=" + config.getInt("app_id"))) {
                    answer.put(config);
                }
                send(exchange, 200, answer.toString());
            } else if (method.equals("POST") && path.equals("/api/login.php")) {
                login(exchange, readJson(exchange));
            } else if (method.equals("POST") && path.equals("/api/update_last_login.php")) {
                JSONObject body = readJson(exchange);
                if (findMember("member_id", body.optString("member_id")) == null) {
                    send(exchange, 404, error("Unknown member"));
                    return;
                }
                lastLogins.put(body.getString("member_id"), body.getString("last_login"));
                send(exchange, 200, new JSONObject().put("status", "success").toString());
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (Exception e) {
            send(exchange, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, JSONObject body) throws Exception {
        JSONObject member = findMember("member_mobile", body.optString("member_mobile"));
        if (member == null || !member.getString("member_password").equals(body.optString("member_password"))) {
            send(exchange, 401, error("Invalid mobile number or password"));
            return;
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"member_id", "member_name", "member_mobile", "uuid"}) {
            data.put(key, member.getString(key));
        }
        send(exchange, 200, new JSONObject().put("status", "success").put("message", "Login successful")
                .put("data", data).toString());
    }

    private JSONObject findMember(String key, String value) {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member.optString(key).equals(value)) {
                return member;
            }
        }
        return null;
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject readJson(HttpExchange exchange) throws Exception {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
