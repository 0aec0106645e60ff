// Stand-in for the offers API and the geo lookup (api.appoffers.example, geo.appoffers.example),
// which cannot be reached from here: a small HTTP server on this machine that answers from
// stubs/server/offers.json, serves the thumbnails in stubs/server/thumbs and answers the
// impression tracking URLs. The tests and the README's start command start it and point the app
// at it through the system properties appoffers.api.url and appoffers.geo.url.
package offersserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class OffersServer {

    private static final File DIR = new File("stubs/server");
    private final HttpServer server;
    private final JsonObject data;
    private final String apiKey;
    private final String base;
    /** The query of each impression tracking hit, in order. */
    public final List<String> tracked = new CopyOnWriteArrayList<>();

    /** Answers offers only to requests carrying apiKey. */
    public OffersServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(DIR, "offers.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        server.createContext("/appOffers/v1/", this::offers);
        server.createContext("/ipgeocoder", this::geo);
        server.createContext("/thumbs/", this::thumbnail);
        server.createContext("/track", this::track);
        server.start();
    }

    /** Starts a server and points the app's offers and geo settings at it. */
    public static OffersServer startForApp(String apiKey) throws IOException {
        OffersServer server = new OffersServer(apiKey);
        System.setProperty("appoffers.api.url", server.base + "/appOffers/v1/");
        System.setProperty("appoffers.geo.url", server.base + "/ipgeocoder");
        return server;
    }

    public String url(String path) {
        return base + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The offers meant for the request's country, for a request with the right API key. */
    private void offers(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject body = new JsonObject();
        if (!apiKey.equals(query.get("apiKey"))) {
            body.addProperty("statusCode", "401");
            body.addProperty("statusDescription", "Invalid API key");
            send(exchange, 401, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        JsonArray apps = new JsonArray();
        for (JsonElement app : data.getAsJsonArray("apps")) {
            for (JsonElement country : app.getAsJsonObject().getAsJsonArray("countries")) {
                if (country.getAsString().equalsIgnoreCase(query.get("country"))) {
                    apps.add(app);
                    break;
                }
            }
        }
        body.addProperty("statusCode", "200");
        body.addProperty("statusDescription", "OK");
        body.add("apps", apps);
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The country of the caller's address, from the data file's table. */
    private void geo(HttpExchange exchange) throws IOException {
        JsonElement country = data.getAsJsonObject("geo").get(exchange.getRemoteAddress().getAddress().getHostAddress());
        if (country == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("country_short", country);
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        File file = new File(new File(DIR, "thumbs"), new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "image/png");
    }

    private void track(HttpExchange exchange) throws IOException {
        tracked.add(exchange.getRequestURI().getRawQuery());
        System.out.println("[offers server] impression " + exchange.getRequestURI().getRawQuery());
        send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** Gzips the body when the request accepts gzip. */
    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
