/*
 * Stand-in for the weather backend and the subscription (Adjust) server, which can't be had here: a small
 * HTTP server on this machine. Every answer is computed from the request over the data file it is given
 * (places with their weather, alerts, storms, lightning strikes, overlay frame steps) or from the
 * subscriptions posted to it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public final JSONArray subscriptions = new JSONArray();
    private final JSONObject data;
    private final HttpServer server;

    public BackendServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(exchange);
        } catch (Exception e) {
            code = 400;
            body = JSONObject.quote(String.valueOf(e));
        }
        if (body == null) {
            code = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws IOException, JSONException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        if (path.equals("/subscriptions")) {
            if (exchange.getRequestMethod().equals("POST")) {
                String posted = new String(readAll(exchange), StandardCharsets.UTF_8);
                synchronized (subscriptions) {
                    subscriptions.put(new JSONObject(posted));
                }
                return "{\"stored\":true}";
            }
            synchronized (subscriptions) {
                return subscriptions.toString();
            }
        }
        switch (path) {
            case "/weather":
                return nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))).toString();
            case "/places":
            case "/storms":
            case "/alerts":
            case "/lightnings":
                return inBox(path.substring(1), query).toString();
            case "/frames":
                return frames(query.get("type")).toString();
            default:
                return null;
        }
    }

    private JSONObject nearest(double lat, double lon) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double dLat = place.getDouble("lat") - lat;
            double dLon = (place.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** Items whose point (or any polygon vertex) lies in bbox=south,west,north,east; alerts also by groups. */
    private JSONArray inBox(String kind, Map<String, String> query) throws JSONException {
        String[] box = query.get("bbox").split(",");
        double south = Double.parseDouble(box[0]), west = Double.parseDouble(box[1]);
        double north = Double.parseDouble(box[2]), east = Double.parseDouble(box[3]);
        List<String> groups = query.containsKey("groups") ? java.util.Arrays.asList(query.get("groups").split(",")) : null;
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : Long.MIN_VALUE;
        JSONArray items = data.getJSONArray(kind), result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (groups != null && !groups.contains(item.getString("group"))) continue;
            if (item.has("minutes_ago")) {
                long time = System.currentTimeMillis() - item.getLong("minutes_ago") * 60000L;
                if (time < since) continue;
                item = new JSONObject(item.toString()).put("time", time);
            }
            JSONArray points = item.has("polygon") ? item.getJSONArray("polygon")
                    : new JSONArray().put(new JSONArray().put(item.getDouble("lat")).put(item.getDouble("lon")));
            for (int p = 0; p < points.length(); p++) {
                double lat = points.getJSONArray(p).getDouble(0), lon = points.getJSONArray(p).getDouble(1);
                if (lat >= south && lat <= north && lon >= west && lon <= east) {
                    result.put(item);
                    break;
                }
            }
        }
        return result;
    }

    /** The last frames of an overlay type, one each step_minutes up to now, oldest first. */
    private JSONArray frames(String type) throws JSONException {
        JSONObject overlay = data.getJSONObject("overlays").getJSONObject(type);
        long step = overlay.getLong("step_minutes") * 60000L;
        long last = System.currentTimeMillis() / step * step;
        JSONArray frames = new JSONArray();
        for (int i = overlay.getInt("frames") - 1; i >= 0; i--) {
            long time = last - i * step;
            frames.put(new JSONObject().put("time", time).put("url", "/tiles/" + type + "/" + time + "/{z}/{x}/{y}.png"));
        }
        return frames;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
